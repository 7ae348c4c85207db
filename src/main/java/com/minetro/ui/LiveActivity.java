/*
 * Main live-TV screen. onCreate wires up the player, the list adapters, the popups, the voice
 * receiver and the network listener, then starts the payment SDK, checks for updates and plays the
 * selected channel. ChannelManager owns the selection state: the category, channel and source page
 * indices. Each user action changes those indices, then calls refreshLists to bring the two list
 * views in line and play to start the selected source. Messages to the main-looper handler drive
 * finishing, list reloads, source switching and late web addresses, while onStop and onRestart
 * stop and restart playback as the screen hides and returns.
 */
package com.minetro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.minetro.applib.R;
import com.minetro.channel.Channel;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.ChannelRecorder;
import com.minetro.common.AppConfig;
import com.minetro.player.FFPlayer;
import com.minetro.player.PlayerManager;
import com.minetro.player.media.MediaSettings;
import com.minetro.ui.adapter.CycleChannelAdapter;
import com.minetro.ui.adapter.CycleTitleAdapter;
import com.minetro.ui.view.SeekPopup;
import com.minetro.ui.view.SettingsMenuPopup;
import com.minetro.up.UpdateManager;
import com.minetro.util.Logger;
import com.priritro.huanxiang_3jidisdk.inf.InitLiveInterface;
import com.priritro.huanxiang_3jidisdk.inf.VideoLiveInterface;
import com.priritro.huanxiang_3jidisdk.mir.PriritroLive;

import java.util.List;

/**
 * 直播界面：播放器、分类与频道列表、菜单、退出、进度条、网页播放与支付 SDK 的精选频道
 */
public class LiveActivity extends BaseActivity {
    /**
     * Code handed to the web player manager for reporting a found address; the handler plays it
     * only if the current channel is still a web channel.
     */
    private static final int WEB_URL_FOUND = 4000;

    private ChannelManager channelManager;
    private FFPlayer player;
    private ListView categoryList, channelList;
    private CycleTitleAdapter titleAdapter;
    private CycleChannelAdapter channelAdapter;
    private SettingsMenuPopup menu;
    private SeekPopup seekPopup;
    private String configJson;  // SDK 配置的回复，重新加载列表后再次加入精选频道

    /**
     * Bound to the main looper, so every case below runs on the UI thread whatever thread sent the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    finish();
                    break;
                // Reapplies SDK channels and saved favorites before redrawing, so a reloaded list
                // keeps both.
                case 2002:
                    restoreChannels();
                    refreshLists();
                    play();
                    break;
                // 5 moves to the next source and 6 to the previous one, wrapping at both ends.
                case 5:
                case 6:
                    List<String> sources = channelManager.getCurrentChannelSources();
                    if (sources != null && sources.size() > 0) {
                        // Stepping by size-1 goes back one place without a negative result: with 3
                        // sources at page 0, message 6 gives (0+2)%3=2.
                        int step = msg.what == 5 ? 1 : sources.size() - 1;
                        channelManager.setPageIndex((channelManager.getPageIndex() + step) % sources.size());
                        play();
                    }
                    break;
                // Replays the current source from the current indices.
                case 0:
                    play();
                    break;
                case 3000:
                    // 进度条关闭，按键回到播放器，上下左右重新切换频道与分类
                    player.requestFocus();
                    break;
                case 3001:
                    menu.toggle(player, Gravity.LEFT);
                    break;
                case WEB_URL_FOUND:
                    // 当前频道已不是网页频道时，网页迟到的地址不再播放
                    Channel current = channelManager.getCurrentChannel();
                    // The address can arrive after the user has switched channels; checking the
                    // play option keeps it from replacing a stream channel's playback.
                    if (current != null && isWebChannel(current)) {
                        // Hides the web view container so the video player shows.
                        findViewById(R.id.live_web_container).setVisibility(View.GONE);
                        // The address is read from the message data under the key "date", so the
                        // sender must use that same key.
                        playUrl(msg.getData().getString("date"));
                    }
                    break;
            }
        }
    };

    // 语音助手的广播：上一台、下一台、按名称、按台号
    private final BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action strings must match the filter in onCreate exactly. Actions other than prev
            // and next reach selectRequested, which reads cname or cnum.
            String action = intent.getAction();
            if ("com.xf.VoiceControl.prev".equals(action)) {
                moveChannel(-1);
            } else if ("com.xf.VoiceControl_next".equals(action)) {
                moveChannel(1);
            } else {
                selectRequested(intent);
            }
        }
    };

    /**
     * Payment SDK callbacks: video plays the address it is given, and videoPay only shows a toast,
     * with 0 meaning paid.
     */
    private final VideoLiveInterface liveListener = new VideoLiveInterface() {
        @Override
        public void video(String url) {
            playUrl(url);
        }

        @Override
        public void videoPay(int payResult) {
            Toast.makeText(LiveActivity.this, payResult == 0 ? "支付成功" : "未支付，无法观看", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        player = (FFPlayer) findViewById(R.id.live_player);
        // Applies the saved scaling mode before anything plays.
        player.setVideoScalingMode(MediaSettings.getInstance().getScalingMode());
        // Registering the player here lets PlaybackController stop it.
        PlayerManager.getInstance().player = player;
        // Stores the player in the inherited playerCallback field.
        playerCallback = player;

        ImageCacheLoader.getInstance().setTopView((ImageView) findViewById(R.id.live_top_image));
        ImageCacheLoader.getInstance().setOverlayView((ImageView) findViewById(R.id.live_overlay));
        WebPlayerManager.getInstance().initWebView(this, R.id.live_web, R.id.live_web_container);

        channelManager = ChannelManager.getInstance();
        // init must run before any index or list is read below; it receives the requested channel
        // name and the handler.
        channelManager.init(getIntent().getStringExtra("cname"), handler, this);
        int number = getIntent().getIntExtra("cnum", 0);
        // The number selection is applied after init's selection, so a positive cnum replaces what
        // the name chose.
        if (number > 0) {
            channelManager.selectChannelByNumber(number);
        }
        // Restores SDK channels and favorites before the adapters are filled.
        restoreChannels();

        categoryList = (ListView) findViewById(R.id.live_categories);
        titleAdapter = new CycleTitleAdapter(this, channelManager.getCategories());
        titleAdapter.setItemLayout(R.layout.item_category, R.id.item_category_name);
        categoryList.setAdapter(titleAdapter);
        channelList = (ListView) findViewById(R.id.live_channels);
        channelAdapter = new CycleChannelAdapter(this, channelManager.getFilteredChannels());
        channelAdapter.setItemLayout(R.layout.item_channel, 0, R.id.item_channel_name);
        channelList.setAdapter(channelAdapter);

        // Both popups receive the handler, which is their path for posting back to this screen.
        menu = new SettingsMenuPopup(handler);
        seekPopup = new SeekPopup(this, player, handler);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xf.VoiceControl.prev");
        filter.addAction("com.xf.VoiceControl_next");
        filter.addAction("com.xf.VoiceControl_name");
        filter.addAction("com.xf.VoiceControl_num");
        registerReceiver(voiceReceiver, filter);
        // 网络恢复时重新播放当前频道
        APPBroadcastReceiver.stateListener = state -> {
            // State 0 is ignored; any other state replays the current channel. onDestroy clears
            // this static listener.
            if (state != 0) {
                play();
            }
        };

        startSdk();
        UpdateManager.getInstance().checkUpdate(AppConfig.updateAppId);
        // Draws the lists and starts playback from the selection made above.
        refreshLists();
        play();
    }

    // 支付 SDK：初始化后读取配置，配置中的视频成为精选（z）频道
    private void startSdk() {
        // The same SDK instance is used for init and loadConfig.
        final PriritroLive live = PriritroLive.getInstance(this);
        live.initLive(AppConfig.sdkType, "", new InitLiveInterface() {
            @Override
            public void onSuccess() {
                // Each config reply replaces configJson, then restoreChannels merges it and
                // refreshLists redraws, so channels added from the config appear in the lists.
                live.loadConfig(json -> {
                    configJson = json;
                    restoreChannels();
                    refreshLists();
                });
            }

            @Override
            public void onFail() {
                Logger.log("SDK init failed");
            }

            @Override
            public void onUpdate(int state, String info) {
                Logger.log("SDK update " + state + ":" + info);
            }
        });
    }

    // 加入已收到的精选频道，并恢复保存的收藏
    private void restoreChannels() {
        // configJson stays null until the SDK config arrives, so early calls only restore
        // favorites.
        if (configJson != null) {
            channelManager.parseChannelJson(configJson);
        }
        // Favorites are restored after parsing, so channels just added from the config can also
        // get their favorite flag back.
        ChannelRecorder.getInstance().restore(channelManager.getAllChannels());
    }

    private void refreshLists() {
        // The channel adapter gets a fresh filtered list because the category or the channels may
        // have changed; the title adapter is only notified.
        channelAdapter.setChannels(channelManager.getFilteredChannels());
        titleAdapter.notifyDataSetChanged();
        channelAdapter.notifyDataSetChanged();
        // Selections follow ChannelManager's indices, so the lists point at the channel being
        // played.
        categoryList.setSelection(channelManager.getCataIndex());
        channelList.setSelection(channelManager.getChannelIndex());
    }

    // 播放当前频道的当前源
    private void play() {
        Channel channel = channelManager.getCurrentChannel();
        // With no channel or no sources nothing new is started, and whatever is playing keeps
        // playing.
        if (channel == null || channel.getSources().isEmpty()) {
            return;
        }
        // Taking pageIndex modulo the source count keeps a leftover index valid: page 4 with 3
        // sources plays source 1.
        String source = channel.getSources().get(channelManager.getPageIndex() % channel.getSources().size());
        // For non-web channels the hidden web view is pointed at a blank page, replacing any page
        // an earlier web channel left loaded.
        if (!isWebChannel(channel)) {
            WebPlayerManager.getInstance().loadHidden("about:blank");
        }
        switch (channel.getPlayOption()) {
            case Channel.PLAY_OPTION_ENTITY:
                // Entity sources take the form "entityId,sourceId". The SDK answers through
                // liveListener, whose video callback plays the address.
                String[] ids = source.split(",");
                PriritroLive.getInstance(this).isLivePlay(ids[0], ids[1], liveListener);
                break;
            case Channel.PLAY_OPTION_WEB:
                // Web channels play from playParam rather than the source, and the found address
                // comes back as a WEB_URL_FOUND message.
                WebPlayerManager.getInstance().startPlayback(handler, WEB_URL_FOUND, channel.getPlayParam());
                break;
            case Channel.PLAY_OPTION_WEB_PROXY:
                WebPlayerManager.getInstance().startProxiedPlayback(handler, WEB_URL_FOUND, channel.getPlayParam());
                break;
            default:
                // Everything from # onward is cut from the address, while showImage still gets the
                // full source: "u#x" plays "u".
                playUrl(source.split("#")[0]);
                ImageCacheLoader.getInstance().showImage(source);
        }
    }

    private boolean isWebChannel(Channel channel) {
        return channel.getPlayOption() == Channel.PLAY_OPTION_WEB || channel.getPlayOption() == Channel.PLAY_OPTION_WEB_PROXY;
    }

    private void playUrl(String url) {
        Logger.log("play " + url);
        player.setVideoPath(url);
        player.start();
    }

    private void moveChannel(int step) {
        // Adding size before the modulo keeps the index from going negative, so with 5 channels a
        // step of -1 from index 0 goes to 4. Changing channel also resets the source page to 0.
        int size = channelManager.getFilteredChannels().size();
        if (size > 0) {
            channelManager.setChannelIndex((channelManager.getChannelIndex() + step + size) % size);
            channelManager.setPageIndex(0);
            refreshLists();
            play();
        }
    }

    // 启动参数或语音广播中的 cname / cnum
    private void selectRequested(Intent intent) {
        // A name takes priority over a number when both are present. With neither, the method
        // returns without redrawing or replaying.
        String name = intent.getStringExtra("cname");
        int number = intent.getIntExtra("cnum", 0);
        if (name != null) {
            channelManager.selectChannelByName(name);
        } else if (number > 0) {
            channelManager.selectChannelByNumber(number);
        } else {
            return;
        }
        refreshLists();
        play();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras.
        setIntent(intent);
        selectRequested(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up goes to the next list entry and down to the previous one, and both wrap at
                // the ends through moveChannel.
                moveChannel(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveChannel(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // For a stream with a known length, left and right open the seek popup. Otherwise
                // they change category and start at its first channel and first source.
                if (player.getDuration() > 0) {
                    seekPopup.show();
                } else {
                    // Passes true for right and false for left.
                    channelManager.switchCategory(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                    channelManager.setChannelIndex(0);
                    channelManager.setPageIndex(0);
                    refreshLists();
                    play();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                menu.toggle(player, Gravity.LEFT);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed here and handed to ExitController together with the
                // player.
                ExitController.getInstance(this, handler).handleBackKey(player);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the voice service that live playback is in the foreground; onPause clears the flag
        // before calling super.
        XFVoiceService.liveFlag = true;
        XFVoiceService.notifyLiveStatus(true);
    }

    @Override
    protected void onPause() {
        XFVoiceService.liveFlag = false;
        XFVoiceService.notifyLiveStatus(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        stopPlaying();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the screen returns after onStop, so playback restarts from the
        // current selection.
        play();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate; clearing the static listener keeps network
        // changes from calling into a destroyed screen.
        unregisterReceiver(voiceReceiver);
        APPBroadcastReceiver.stateListener = null;
        super.onDestroy();
    }
}
