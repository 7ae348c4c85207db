/*
 * Stand-in for the voice assistant's SDK service, which is not served anywhere this project can
 * reach. It is not the real SDK: it only keeps what the app hands it so that the assistant's side
 * (here, a test or a run) can act on it.
 *
 * The assistant connects by binding to the service: onBind calls onInit. The assistant's commands
 * reach the app through the listeners kept here (getTVLiveListener, getAppListener). What the app
 * publishes is recorded: the channel list of the last updateTVChannel, and the window id and flag
 * of the last notifyTVLiveStatus.
 */
package com.iflytek.xiri;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.iflytek.xiri.video.channel.ChannelItem;

import java.util.ArrayList;

public abstract class AppService extends Service {

    public interface ITVLiveListener {
        void onOpen(int mode);

        void onPrevChannel(int info);

        void onNextChannel(int info);

        void onChangeChannel(String info, String windowId, int extra);

        void onChangeChannel(int info, int extra);
    }

    public interface IAppListener {
        void onTextFilter(Intent intent);

        void onExecute(Intent intent);
    }

    public static ArrayList<ChannelItem> publishedChannels;
    public static String liveWindowId;
    public static Boolean liveStatus;

    private ITVLiveListener tvLiveListener;
    private IAppListener appListener;

    public static void notifyTVLiveStatus(Context context, String windowId, boolean flag) {
        liveWindowId = windowId;
        liveStatus = flag;
    }

    public static void updateTVChannel(Context context, ArrayList<ChannelItem> channels) {
        publishedChannels = channels;
    }

    public void setTVLiveListener(ITVLiveListener listener) {
        tvLiveListener = listener;
    }

    public void setAppListener(IAppListener listener) {
        appListener = listener;
    }

    public ITVLiveListener getTVLiveListener() {
        return tvLiveListener;
    }

    public IAppListener getAppListener() {
        return appListener;
    }

    protected abstract void onInit();

    @Override
    public IBinder onBind(Intent intent) {
        onInit();
        return new Binder();
    }
}
