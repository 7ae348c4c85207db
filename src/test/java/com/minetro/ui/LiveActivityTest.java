/*
 * Drives LiveActivity end to end under Robolectric on a 960x540 landscape screen, against the
 * StubServer that LiveAppSupport starts. Each test goes through launch(), which keeps the
 * controller and the activity in fields so that key(), playing() and popup() act on the newest
 * activity. The tests then feed in keys, intents, broadcasts and view clicks, and check
 * ChannelManager, the player's video path, Prefs and the popups shown. Static fields in AppConfig,
 * XFVoiceService, APPBroadcastReceiver, UpdateDialog and UpdateManager outlive a test, so setUp
 * and tearDown set them. Posted work runs only when the main looper is idled, and work on other
 * threads is polled with waitFor.
 */
package com.minetro.ui;

import static com.priritro.huanxiang_3jidisdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.xiri.AppService;
import com.minetro.LiveAppSupport;
import com.minetro.LiveTestSupport;
import com.minetro.applib.R;
import com.minetro.channel.Channel;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.ChannelRecorder;
import com.minetro.common.AppConfig;
import com.minetro.common.StorageUtil;
import com.minetro.player.FFPlayer;
import com.minetro.player.media.MediaSettings;
import com.minetro.up.UpdateManager;
import com.minetro.up.view.UpdateDialog;
import com.minetro.util.Prefs;
import com.priritro.huanxiang_3jidisdk.activity.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.File;

import stub.server.StubServer;

/** The app as its launcher starts it: LiveActivity and the parts it sets going. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LiveActivityTest {
    /**
     * The Robolectric application, whose shadow records started activities, sent broadcasts and
     * popups, and supplies system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Both this and live are replaced by every launch(), so a test that launches again works from
     * then on with the new activity only.
     */
    private ActivityController<LiveActivity> controller;
    private LiveActivity live;

    @Before
    public void setUp() throws Exception {
        server = LiveAppSupport.server();
        // UpdateTest shows that app id 1002 gets no update, so ordinary launches open no update
        // dialog. theUpdateCheckRunsAtLaunch switches to 1001 to see one.
        AppConfig.updateAppId = 1002;
        // Mode 1 is the press-back-twice toast that backAsksTwiceThenExitsAndTheChannelsAreSaved
        // expects; otherExitModesAskByDialogOrPopupOrNotAtAll changes it.
        AppConfig.exitMode = 1;
    }

    @After
    public void tearDown() {
        // These fields are static and keep their values across tests in one JVM, so each one is
        // set back here whether or not the test touched it. lastNetworkState returns to -1 so that
        // the next connectivity broadcast counts as a change, since VoiceAndReceiverTest shows
        // that a repeated state is dropped.
        AppConfig.updateAppId = 1001;
        AppConfig.exitMode = 1;
        XFVoiceService.liveFlag = false;
        APPBroadcastReceiver.stateListener = null;
        APPBroadcastReceiver.lastNetworkState = -1;
        UpdateDialog.apkFile = null;
        UpdateManager.pendingUpdate = null;
        LiveAppSupport.stop(server);
    }

    private LiveActivity launch(Intent intent) {
        controller = LiveAppSupport.launch(intent);
        live = controller.get();
        return live;
    }

    private LiveActivity launch() {
        // Uses LiveAppSupport's launcher intent, so the activity starts as it would from the
        // launcher, with no channel named.
        return launch(LiveAppSupport.launchIntent());
    }

    /**
     * Polls until an activity of the given class has been started. Each poll drains the queue of
     * started intents, so intents for other activities met on the way are consumed and are gone
     * for later checks.
     */
    private void waitForStart(Class<?> activity) throws Exception {
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    private ChannelManager channels() {
        return ChannelManager.getInstance();
    }

    private String playing() {
        // The cast selects Robolectric's VideoView shadow, whose recorded path is the URL last
        // handed to the player.
        ShadowVideoView video = shadowOf((FFPlayer) live.findViewById(R.id.live_player));
        return video.getVideoPath();
    }

    private void key(int keyCode) {
        // Calls onKeyDown directly instead of dispatching through the window. It then idles the
        // main looper so the channel switch and playback that the key posts have run before the
        // caller asserts.
        live.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupWindow popup() {
        // This is the most recent popup shown anywhere in the app, so after a key that opens a new
        // popup it no longer returns the older one.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void launchShowsTheListsAndPlaysTheCurrentChannel() throws Exception {
        launch();
        ListView categories = live.findViewById(R.id.live_categories);
        ListView list = live.findViewById(R.id.live_channels);
        assertEquals(channels().getCategories().size(), categories.getAdapter().getCount());
        // The first category holds 8 channels with CCTV1综合 first, and that is also the channel the
        // launch plays.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("CCTV1综合", ((Channel) list.getAdapter().getItem(0)).getName());
        assertEquals("http://live.example/cctv1/index.m3u8", playing());
        assertTrue(((FFPlayer) live.findViewById(R.id.live_player)).isPlaying());
        // the SDK's config adds the entity channels
        waitFor(() -> channels().getCategories().size() > 0 && containsChannel("精选二台"));
    }

    /**
     * Searches by name over the channels of every category. The tests use it to tell when channels
     * that load after launch have arrived.
     */
    private boolean containsChannel(String name) {
        for (Channel c : channels().getAllChannels()) {
            if (c.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void keysChangeChannelAndCategory() {
        launch();
        // Up from the launch channel lands on 购物一台 and not on CCTV2财经;
        // savedFavouritesAreFavouritesAgainAtLaunch depends on this.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("购物一台", channels().getCurrentChannel().getName());
        assertEquals("http://live.example/gw1/index.m3u8", playing());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("广告二台", channels().getCurrentChannel().getName());
        // Right moves to the category 卫视 and its stream starts at once. After left the CCTV1
        // stream plays, not 广告二台 where the cursor had been.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("卫视", channels().getCurrentCategory().getName());
        assertEquals("http://live.example/hunan/index.m3u8", playing());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("http://live.example/cctv1/index.m3u8", playing());
    }

    private TextView menuItem(int id) {
        return (TextView) popup().getContentView().findViewById(id);
    }

    @Test
    public void theMenuSwitchesSourcesAndSettings() throws Exception {
        launch();
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(popup().isShowing());
        // The label counts sources from one: this channel has two sources and the first is
        // playing.
        assertEquals("源:(1/2)", menuItem(R.id.tv_source).getText().toString());
        assertEquals("1.0", menuItem(R.id.tv_version).getText().toString());
        // Each click moves to the next source and wraps round, from index to hd and back to index.
        // Left from the first source also reaches hd, so with two sources both directions
        // alternate.
        menuItem(R.id.tv_source).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://live.example/cctv1/hd.m3u8", playing());
        menuItem(R.id.tv_source).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://live.example/cctv1/index.m3u8", playing());
        menuItem(R.id.tv_source).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://live.example/cctv1/hd.m3u8", playing());

        menuItem(R.id.tv_fav).performClick();
        assertTrue(channels().getCurrentChannel().isFavorite());
        assertEquals("收藏：已收藏", menuItem(R.id.tv_fav).getText().toString());
        menuItem(R.id.tv_boot_start).performClick();
        // The click writes setting_BootStart straight into Prefs.
        // bootStartLaunchesTheAppOnceIn20Hours enables the same key.
        assertTrue(Prefs.getInstance().getBoolean("setting_BootStart", false));
        // the centre key flips an item once
        menuItem(R.id.tv_boot_start).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Together the down and up of one centre press toggle the setting once, taking it from
        // true back to false. A toggle on each half would leave it true.
        menuItem(R.id.tv_boot_start).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(Prefs.getInstance().getBoolean("setting_BootStart", false));

        FFPlayer player = live.findViewById(R.id.live_player);
        // Playback is stopped first, so isPlaying can only be true afterwards if changing the
        // decode mode reopened the stream.
        player.stopPlayback();
        menuItem(R.id.tv_decode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MediaSettings.getInstance().getDecodeMode());
        assertTrue("the stream reopens", player.isPlaying());

        // The first click sets scaling mode 2, and the second moves on to the 16:9 mode checked
        // through its label.
        menuItem(R.id.tv_scale).performClick();
        assertEquals(2, MediaSettings.getInstance().getScalingMode());
        menuItem(R.id.tv_scale).performClick();
        assertEquals("画面：16:9", menuItem(R.id.tv_scale).getText().toString());
        // Measured at exactly 1600x1000, the 16:9 mode keeps the width and sets the height to 1600
        // × 9 / 16 = 900.
        player.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(900, player.getMeasuredHeight());
        assertEquals(1600, player.getMeasuredWidth());
    }

    @Test
    public void theSixthMenuTapReloadsWithThePrivateCategory() throws Exception {
        launch();
        key(KeyEvent.KEYCODE_MENU);
        // Six taps on the menu title are needed, and the toast and the reload follow the sixth.
        for (int i = 0; i < 6; i++) {
            menuItem(R.id.tv_menu).performClick();
        }
        assertEquals("福利开启", ShadowToast.getTextOfLatestToast());
        // The reload runs asynchronously. The wait lasts until the category list shows every
        // category the manager holds and one of them has id "p".
        waitFor(() -> {
            ListView categories = live.findViewById(R.id.live_categories);
            return categories.getAdapter().getCount() == channels().getCategories().size()
                    && channels().getCategories().stream().anyMatch(c -> c.getId().equals("p"));
        });
    }

    @Test
    public void aReloadBringsBackTheEntityChannelsAndTheSavedFavourites() throws Exception {
        // Prefs is written before any launch here, so the app context is put in place first.
        AppConfig.appContext = app;
        // Favourites are saved as channel names joined by commas, as the two-name value below and
        // the value saved on exit also show.
        Prefs.getInstance().putString(ChannelRecorder.FAVORITES_KEY, "精选一台");
        launch();
        waitFor(() -> containsChannel("精选二台"));
        key(KeyEvent.KEYCODE_MENU);
        for (int i = 0; i < 6; i++) {
            menuItem(R.id.tv_menu).performClick();
        }
        // A read can throw while the reload rebuilds the lists; that counts as not ready yet
        // rather than as a failure.
        waitFor(() -> {
            try {
                return channels().getCategories().stream().anyMatch(c -> c.getId().equals("p")) && containsChannel("精选二台");
            } catch (RuntimeException listsStillLoading) {
                return false;
            }
        });
        // An intent carrying a cname extra, delivered to the running activity, switches it to that
        // channel.
        controller.newIntent(new Intent().putExtra("cname", "精选一台"));
        assertTrue(channels().getCurrentChannel().isFavorite());
        // Numbers are compared as strings, which means lexicographic order; zero-padded numbers
        // such as "001" keep it numeric. Every channel outside category "z" must number before the
        // current favourite.
        for (Channel c : channels().getAllChannels()) {
            assertTrue(c.getCategory().equals("z") || c.getNumber().compareTo(channels().getCurrentChannel().getNumber()) < 0);
        }
        // The entity channel's stream URL comes from the local server, whose base URL is only
        // known at run time.
        waitFor(() -> (server.baseUrl() + "/media/live1.m3u8").equals(playing()));
    }

    @Test
    public void savedFavouritesAreFavouritesAgainAtLaunch() {
        AppConfig.appContext = app;
        // Two names are saved. The launch channel CCTV1综合 is among them, but the channel one step
        // up is not.
        Prefs.getInstance().putString(ChannelRecorder.FAVORITES_KEY, "CCTV2财经,CCTV1综合");
        launch();
        assertTrue(channels().getCurrentChannel().isFavorite());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(channels().getCurrentChannel().isFavorite());
    }

    @Test
    public void theChannelPlaysAgainWhenTheNetworkComesBack() {
        launch();
        FFPlayer player = live.findViewById(R.id.live_player);
        // Playback is stopped by hand, so the restart seen later must come from the connectivity
        // broadcast.
        player.stopPlayback();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The info is kept so that the same network can be restored. The shadow reports an active
        // network by default, which is what the second broadcast brings back.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // The same channel resumes, not another one.
        assertEquals("http://live.example/cctv1/index.m3u8", playing());
    }

    @Test
    public void backAsksTwiceThenExitsAndTheChannelsAreSaved() throws Exception {
        launch();
        // Marks CCTV1 so that the save on destroy has a favourite to write.
        channels().getCurrentChannel().setFavorite(true);
        key(KeyEvent.KEYCODE_BACK);
        // The toast uses a custom view, so its text is read from that view's TextView instead of
        // through getTextOfLatestToast.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("再按一次返回键退出", ((TextView) toast.findViewById(R.id.tv_smtv_toast)).getText().toString());
        assertFalse(live.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(live.isFinishing());
        // The favourites and the last channel are written while the activity is destroyed, so
        // Prefs is read only after this.
        LiveAppSupport.destroy(controller);
        assertEquals("CCTV1综合", Prefs.getInstance().getString(ChannelRecorder.FAVORITES_KEY, ""));
        // The saved cname is "*", the same value XFVoiceService stores when a channel is requested
        // by number.
        assertEquals("*", Prefs.getInstance().getString("cname", null));
    }

    @Test
    public void otherExitModesAskByDialogOrPopupOrNotAtAll() {
        // Mode 2 asks with a dialog: continue closes it and keeps the activity, while exit
        // finishes the activity.
        AppConfig.exitMode = 2;
        launch();
        key(KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exit_continue).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(live.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());

        // Mode 7 asks with a popup whose first item exits, and mode 0 exits on the first back
        // press. Each mode uses a fresh launch.
        AppConfig.exitMode = 7;
        launch();
        key(KeyEvent.KEYCODE_BACK);
        ViewGroup items = (ViewGroup) popup().getContentView();
        items.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());

        AppConfig.exitMode = 0;
        launch();
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(live.isFinishing());
    }

    @Test
    public void theVoiceServiceLaunchesOnTheNamedChannelAndSteersTheRunningApp() throws Exception {
        // With no current context, the assistant's first request starts LiveActivity, and the test
        // launches with that same intent.
        AppConfig.currentContext = null;
        XFVoiceService service = Robolectric.buildService(XFVoiceService.class).create().get();
        AppService.ITVLiveListener assistant = service.getTVLiveListener();
        assistant.onChangeChannel("湖南卫视", "w1", 0);
        Intent launchIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), launchIntent.getComponent().getClassName());
        launch(launchIntent);
        assertEquals("湖南卫视", channels().getCurrentChannel().getName());
        // Launching sets the voice flag and AppService's live window id and status, and pausing
        // clears the flag and the status.
        assertTrue(XFVoiceService.liveFlag);
        assertEquals("w1", AppService.liveWindowId);
        assertTrue(AppService.liveStatus);

        // With the app live, commands reach it as broadcasts (see VoiceAndReceiverTest) that are
        // handled on the main looper, hence the idle.
        assistant.onNextChannel(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广告一台", channels().getCurrentChannel().getName());
        // Channel numbers are strings, and the numeric command takes their int value, so leading
        // zeros are dropped.
        assistant.onChangeChannel(Integer.parseInt(channelNumber("CCTV2财经")), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://live.example/cctv2/index.m3u8", playing());

        // A copy of the launch intent with a cname extra switches the running activity to another
        // channel.
        controller.newIntent(new Intent(launchIntent).putExtra("cname", "东方卫视"));
        assertEquals("东方卫视", channels().getCurrentChannel().getName());
        controller.pause();
        assertFalse(XFVoiceService.liveFlag);
        assertFalse(AppService.liveStatus);
    }

    /**
     * Throws AssertionError rather than returning null, so an unknown name fails the test at once.
     */
    private String channelNumber(String name) {
        for (Channel c : channels().getAllChannels()) {
            if (c.getName().equals(name)) {
                return c.getNumber();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void bootStartLaunchesTheAppOnceIn20Hours() {
        AppConfig.appContext = app;
        // The boot broadcast starts nothing unless this preference is true.
        Prefs.getInstance().putBoolean("setting_BootStart", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second boot broadcast right after the first starts no activity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void entityChannelsPlayThroughTheSdkAndAPaidOneOpensThePayPage() throws Exception {
        launch();
        // Entity channels arrive with the SDK's config after launch, so the test waits for them
        // before switching.
        waitFor(() -> containsChannel("精选二台"));
        controller.newIntent(new Intent().putExtra("cname", "精选一台"));
        waitFor(() -> (server.baseUrl() + "/media/live1.m3u8").equals(playing()));
        // Moving up reaches 精选二台, and choosing it starts PayActivity. That start is polled because
        // it does not happen at once.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("精选二台", channels().getCurrentChannel().getName());
        waitForStart(PayActivity.class);
    }

    @Test
    public void theSeekBarMovesThirtySecondsAndHandsBackOrOpensTheMenu() {
        launch();
        FFPlayer player = live.findViewById(R.id.live_player);
        // A 600000 ms duration lets the position move. A right key on this channel then opens the
        // seek popup.
        shadowOf(player).setDuration(600000);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        PopupWindow seek = popup();
        assertTrue(seek.isShowing());
        View bar = seek.getContentView().findViewById(R.id.vod_seek_new_seekbar);
        // Two right presses move 2 × 30000 = 60000 ms, shown as 00:01:00 in the tip, and one left
        // press brings the position back to 30000.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("00:01:00", ((TextView) seek.getContentView().findViewById(R.id.play_bottom_tip_time)).getText().toString());
        assertEquals(60000, player.getCurrentPosition());
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(30000, player.getCurrentPosition());
        // Up on the bar closes the seek popup.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertFalse(seek.isShowing());
        // an hour-long stream: dragging to three quarters seeks to 45 minutes
        shadowOf(player).setDuration(3600000);
        // Left reopens the same seek popup, so the earlier bar and seek references still apply.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        ((SeekBar) bar).setProgress(750);
        // The listener is called by hand at the end of a drag. Progress 750 lands on 2700000 ms,
        // three quarters of 3600000, which puts the bar's range at 0 to 1000.
        shadowOf((SeekBar) bar).getOnSeekBarChangeListener().onStopTrackingTouch((SeekBar) bar);
        assertEquals(2700000, player.getCurrentPosition());
        // Menu on the bar hides the seek popup and opens the main menu, which is recognised by its
        // tv_menu view.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(seek.isShowing());
        assertTrue(popup().getContentView().findViewById(R.id.tv_menu) != null && popup().isShowing());
    }

    @Test
    public void aWebChannelPlaysTheVideoItsPageReports() {
        launch();
        // The web channel loads its page into the WebView and shows the web container.
        controller.newIntent(new Intent().putExtra("cname", "网络台"));
        WebView web = live.findViewById(R.id.live_web);
        assertEquals("http://live.example/web/player.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_web_container).getVisibility());
        // A page that navigates to a stream URL supplies the video: the URL plays and the
        // container is hidden.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://live.example/web/stream.m3u8");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://live.example/web/stream.m3u8", playing());
        assertEquals(View.GONE, live.findViewById(R.id.live_web_container).getVisibility());
        // a console line names the video in quotes; one that only mentions a video is no URL
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("no video here", "", 1, ConsoleMessage.MessageLevel.LOG));
        // The first message leaves the player on the stream above, and the URL quoted in the
        // second replaces it.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("play video 'http://live.example/web/log.m3u8'.", "", 1, ConsoleMessage.MessageLevel.LOG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://live.example/web/log.m3u8", playing());
    }

    @Test
    public void leavingAWebChannelHidesItsPageAndIgnoresItsLateVideo() {
        launch();
        // 代理台 is another channel that is shown through the web page.
        controller.newIntent(new Intent().putExtra("cname", "代理台"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_web_container).getVisibility());
        controller.newIntent(new Intent().putExtra("cname", "CCTV1综合"));
        assertEquals(View.GONE, live.findViewById(R.id.live_web_container).getVisibility());
        WebView web = live.findViewById(R.id.live_web);
        // A URL the page reports after the channel has changed is ignored, and the player stays on
        // CCTV1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://live.example/proxy/stream.m3u8");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://live.example/cctv1/index.m3u8", playing());
    }

    @Test
    public void theTopImageFollowsThePlayingSourceAndTheOverlaySlotShows() throws Exception {
        AppConfig.appContext = app;
        // The image is put in storage as sp0.jpg before launch so that the launch finds it.
        // Files.copy throws if that file already exists.
        Files.copy(Paths.get("stubs/data/img/bg.png"), new File(StorageUtil.getStorageDir(), "sp0.jpg").toPath());
        launch();
        ImageView top = live.findViewById(R.id.live_top_image);
        assertEquals(48, ((BitmapDrawable) top.getDrawable()).getBitmap().getWidth());
        ImageView overlay = live.findViewById(R.id.live_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(64, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void returningFromTheInstallPermissionResumesTheDeferredInstall() throws Exception {
        launch();
        // Registers a package installer activity so that the install intents started from
        // onActivityResult resolve.
        LiveTestSupport.installer(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart"));
        File dir = new File(StorageUtil.getDownloadDir("x"));
        File downloaded = new File(dir, "downloaded.apk");
        File pending = new File(dir, "pending.apk");
        // One-byte files are enough because only their paths are checked.
        Files.write(downloaded.toPath(), new byte[] {1});
        Files.write(pending.toPath(), new byte[] {2});
        UpdateDialog.apkFile = downloaded;
        UpdateManager.pendingUpdate = pending;
        // While UpdateDialog.apkFile is set, the result installs that file. Once it is null, the
        // same result installs pendingUpdate and clears it.
        live.onActivityResult(10012, Activity.RESULT_OK, null);
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().endsWith("/downloaded.apk"));
        UpdateDialog.apkFile = null;
        live.onActivityResult(10012, Activity.RESULT_OK, null);
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().endsWith("/pending.apk"));
        assertNull(UpdateManager.pendingUpdate);
    }

    @Test
    public void theUpdateCheckRunsAtLaunch() throws Exception {
        // App id 1001 gets a newer version from the server, so the check at launch opens
        // UpdateDialog.
        AppConfig.updateAppId = 1001;
        launch();
        waitForStart(UpdateDialog.class);
    }
}
