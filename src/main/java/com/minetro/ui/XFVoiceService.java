/*
 * Receives voice commands from the voice assistant through AppService callbacks and turns them
 * into actions in this app. Channel commands take one of two routes, chosen by the static
 * liveFlag. When it is set, the command is rebroadcast inside this package. When it is clear, the
 * requested channel name or number is written to Prefs under cname and cnum, and the app's launch
 * activity is started. On initialization, the full channel list from ChannelManager is sent to the
 * assistant.
 */
package com.minetro.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.iflytek.xiri.AppService;
import com.iflytek.xiri.video.channel.ChannelItem;
import com.minetro.channel.Channel;
import com.minetro.channel.ChannelManager;
import com.minetro.common.AppConfig;
import com.minetro.util.Logger;
import com.minetro.util.Prefs;

import java.util.ArrayList;

/**<p>讯飞语音服务 </p>
 *  
 */
public class XFVoiceService extends AppService {

    /**
     * Window id from the most recent name-based channel command. It stays null until one arrives,
     * and notifyLiveStatus does nothing while it is null.
     */
    public static String liveWindowId = null;
    /**
     * When true, channel commands are rebroadcast to the running app instead of relaunching it;
     * nothing in this class sets it.
     */
    public static boolean liveFlag = false;

    
    
    /**
     * Reads AppConfig.currentContext, so a context must already be published by BaseActivity or by
     * onCreate below. Errors from the call are only logged.
     */
    public static void notifyLiveStatus(boolean flag) {
        try {
            if (liveWindowId != null) {
                Logger.log("notifyStatus " + liveWindowId + ",flag:" + flag);
                AppService.notifyTVLiveStatus(AppConfig.currentContext, liveWindowId, flag);
            }
        }catch(Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }
    
    /**
     * Fills each AppConfig context only when it is empty, so a service started while an activity
     * is alive keeps the activity's values. Listeners are registered after the contexts exist,
     * because every callback reads AppConfig.currentContext.
     */
    @Override
    public void onCreate() {
        try {
            super.onCreate();
            if(AppConfig.currentContext == null ) AppConfig.currentContext = this;
            if(AppConfig.appContext == null ) AppConfig.appContext = getApplication();
            if(AppConfig.context == null ) AppConfig.context = this;
            warmUp(this);
            
            // 设置监听器
            setTVLiveListener(tvLiveListener);
            setAppListener(appListener);
        } catch(Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each launching branch resets or records cname and cnum first, so the launch activity can
     * read the requested channel from Prefs as well as from any intent extras.
     */
    private ITVLiveListener tvLiveListener = new ITVLiveListener() {

        // 启动、打开阶段的操作
        @Override
        public void onOpen(int mode) {
            Logger.log("onOpen");
            try {
                // 重置名称状态
                Prefs.getInstance().putString("cname", "*");
                Prefs.getInstance().putInt("cnum", 0);

                // 1.组装意图
                Intent appStartIntent = AppConfig.currentContext.getPackageManager().getLaunchIntentForPackage(AppConfig.currentContext.getPackageName());
                // CLEAR_TOP with SINGLE_TOP brings an existing launch activity to the front
                // instead of stacking a new one. NEW_TASK is required because a service is not an
                // activity context.
                appStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // 2.开启应用
                startActivity(appStartIntent);

            } catch(Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

        }

        // 上一个台
        @Override
        public void onPrevChannel(int info) {
            Logger.log("onPrevChannel,mLiveFlag " + liveFlag);
            try {
                // 如果点播启动，通知
                if (liveFlag) {
                    
                    // The broadcast is limited to this package and carries no extra, so the
                    // receiver must work out the neighbouring channel itself.
                    Intent intent = new Intent();
                    intent.setPackage(AppConfig.currentContext.getPackageName());
                    intent.setAction("com.xf.VoiceControl.prev");
                    sendBroadcast(intent);
                } else {
                    // 重置名称状态
                    Prefs.getInstance().putString("cname", "*");
                    Prefs.getInstance().putInt("cnum", 0);

                    // 1.组装意图
                    Intent appStartIntent = AppConfig.currentContext.getPackageManager().getLaunchIntentForPackage(AppConfig.currentContext.getPackageName());
                    appStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 2.开启应用
                    startActivity(appStartIntent);
                }

            } catch(Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }

        // 下一个台
        @Override
        public void onNextChannel(int info) {

            Logger.log("onNextChannel ,mLiveFlag " + liveFlag);
            try {
                // Takes the same two routes as onPrevChannel, with a different broadcast action.
                // The relaunch branch carries no channel and opens the app with the selection
                // cleared.
                if (liveFlag) {
                    // 如果点播启动，通知
                    Intent intent = new Intent();
                    intent.setPackage(AppConfig.currentContext.getPackageName());
                    intent.setAction("com.xf.VoiceControl_next");
                    sendBroadcast(intent);

                } else {

                    // 重置名称状态
                    Prefs.getInstance().putString("cname", "*");
                    Prefs.getInstance().putInt("cnum", 0);

                    // 1.组装意图
                    Intent appStartIntent = AppConfig.currentContext.getPackageManager().getLaunchIntentForPackage(AppConfig.currentContext.getPackageName());
                    
                    appStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 2.开启应用
                    startActivity(appStartIntent);
                }

            } catch(Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

        }

        // 直接到某个台,info为名字信息
        @Override
        public void onChangeChannel(String info, String windowId, int extra) {

            Logger.log("onChangeChannel name:" + info + ",windowid " + windowId
                    + ",mLiveFlag " + liveFlag);
            // Recorded before the branch, so notifyLiveStatus uses this window on both the
            // rebroadcast and relaunch routes.
            liveWindowId = windowId;
            try {
                if (liveFlag) {
                    // 如果点播启动，通知
                    Intent intent = new Intent();
                    intent.setPackage(AppConfig.currentContext.getPackageName());
                    intent.setAction("com.xf.VoiceControl_name");
                    intent.putExtra("cname", info);
                    sendBroadcast(intent);
                } else {

                    // 记录名称状态
                    Prefs.getInstance().putString("cname", info);
                    // A name selection clears the number to 0, just as a number selection clears
                    // the name to *, so at most one of the two is set at a time.
                    Prefs.getInstance().putInt("cnum", 0);

                    // 1.组装意图
                    Intent appStartIntent = AppConfig.currentContext.getPackageManager().getLaunchIntentForPackage(AppConfig.currentContext.getPackageName());
                    // The name also goes on the launch intent, so the started activity can read it
                    // from its intent as well as from Prefs.
                    appStartIntent.putExtra("cname", info);
                    appStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 2.开启应用
                    startActivity(appStartIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }

        // 直接到某个台,info为数字信息
        @Override
        public void onChangeChannel(int info, int extra) {

            Logger.log("onChangeChannel num:" + info + ",mLiveFlag "
                    + liveFlag);
            try {
                if (liveFlag) {
                    // 如果点播启动，通知
                    Intent intent = new Intent();
                    intent.setPackage(AppConfig.currentContext.getPackageName());

                    intent.setAction("com.xf.VoiceControl_num");
                    intent.putExtra("cnum", info);
                    sendBroadcast(intent);

                    
                } else {

                    // 记录台号状态
                    Prefs.getInstance().putString("cname", "*");
                    // Stores the spoken channel number with cname reset to *; the same number is
                    // also put on the launch intent below.
                    Prefs.getInstance().putInt("cnum", info);

                    // 1.组装意图
                    Intent appStartIntent = AppConfig.currentContext.getPackageManager().getLaunchIntentForPackage(AppConfig.currentContext.getPackageName());
                    appStartIntent.putExtra("cnum", info);
                    appStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 2.开启应用
                    startActivity(appStartIntent);

                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }

    };

    /**
     * Both callbacks act only when the _command extra is key1. Calling equals on the literal makes
     * a missing extra a plain mismatch instead of an error. A match clears the selection and opens
     * the app the same way the channel handlers do.
     */
    private AppService.IAppListener appListener = new AppService.IAppListener() {
        @Override
        public void onTextFilter(Intent intent) {
            Logger.log("onTextFilter " + Uri.decode(intent.toURI()));
            try {
                if ("key1".equals(intent.getStringExtra("_command"))) {
                // 重置名称状态
                Prefs.getInstance().putString("cname", "*");
                Prefs.getInstance().putInt("cnum", 0);

                // 1.组装意图
                Intent appStartIntent = AppConfig.currentContext.getPackageManager().getLaunchIntentForPackage(AppConfig.currentContext.getPackageName());
                appStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // 2.开启应用
                startActivity(appStartIntent);
            }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }

        @Override
        public void onExecute(Intent intent) {
            Logger.log("onExecute " + Uri.decode(intent.toURI()));
            try {
            if ("key1".equals(intent.getStringExtra("_command"))) {
                // 重置名称状态
                Prefs.getInstance().putString("cname", "*");
                Prefs.getInstance().putInt("cnum", 0);

                // 1.组装意图
                Intent appStartIntent = AppConfig.currentContext.getPackageManager().getLaunchIntentForPackage(AppConfig.currentContext.getPackageName());
                appStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // 2.开启应用
                startActivity(appStartIntent);
            }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }
    };

    /**
     * Sends the catalogue built by buildChannelItems to the assistant. A failure to build or send
     * it is logged, and the service keeps running.
     */
    @Override
    protected void onInit() {
        try {
            Toast.makeText(this,"哈哈，我被初始化了",Toast.LENGTH_LONG).show();
            Logger.log("onInit ");
            
            AppService.updateTVChannel(this, buildChannelItems());
        } catch(Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

    }

    /**
     * Calls loadChannelData(true) only when the list is null or empty. It then copies the name and
     * number of each channel into a ChannelItem with cachehours 0. The result has one item per
     * channel, in ChannelManager's order.
     */
    public ArrayList<ChannelItem> buildChannelItems() {
        ArrayList<ChannelItem> retList = new ArrayList<ChannelItem>();

        if (ChannelManager.getInstance().getAllChannels() == null
                || ChannelManager.getInstance().getAllChannels().size() == 0) {
            ChannelManager.getInstance().loadChannelData(true);
        }
        for (Channel channel : ChannelManager.getInstance().getAllChannels()) {
            ChannelItem item = new ChannelItem();
            item.name = channel.getName();
            item.number = channel.getNumber();
            item.cachehours = 0;
            retList.add(item);
        }
        return retList;
    }

    /**
     * 预热语音（当前不执行任何操作）
     * @param context
     */
    public static void warmUp(Context context) {
    }
}
