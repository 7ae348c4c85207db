/*
 * Tests XFVoiceService's assistant listener and APPBroadcastReceiver without LiveActivity, on a
 * host activity that LiveTestSupport builds for AppManager, PlayerManager and ServiceManager.
 * While XFVoiceService.liveFlag is set, assistant commands become broadcasts limited to this app's
 * package; otherwise they become Prefs entries. The receiver passes connectivity states to a
 * static listener and reports package changes to the partner managers and AppManager. The flag,
 * the listener and the last network state are static, so setUp and tearDown reset them.
 */
package com.minetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.iflytek.xiri.AppService;
import com.minetro.LiveTestSupport;
import com.minetro.LiveTestSupport.Recorder;
import com.minetro.apps.AppManager;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.partner.PlayerManager;
import com.minetro.channel.partner.ServiceManager;
import com.minetro.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The voice assistant's service and the app's broadcast receiver. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = LiveTestSupport.host(AppManager.class, PlayerManager.class, ServiceManager.class);
        XFVoiceService.liveFlag = false;
    }

    @After
    public void tearDown() {
        XFVoiceService.liveFlag = false;
        APPBroadcastReceiver.stateListener = null;
        APPBroadcastReceiver.lastNetworkState = -1;
    }

    private AppService.ITVLiveListener connectedAssistant() {
        // The channel list is loaded before the bind, because binding publishes every channel to
        // AppService.
        ChannelManager.getInstance().init(null, new Recorder(), host);
        XFVoiceService service = Robolectric.buildService(XFVoiceService.class).create().get();
        service.onBind(new Intent());
        return service.getTVLiveListener();
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void theAssistantGetsTheChannelsAndItsCommandsBecomeBroadcastsWhileLive() {
        AppService.ITVLiveListener assistant = connectedAssistant();
        assertEquals(ChannelManager.getInstance().getAllChannels().size(), AppService.publishedChannels.size());
        assertEquals("CCTV1综合", AppService.publishedChannels.get(0).name);
        assertEquals("001", AppService.publishedChannels.get(0).number);

        // The flag is set by hand, as a running LiveActivity would set it. Each command then goes
        // out as one broadcast, in the order the commands were given.
        XFVoiceService.liveFlag = true;
        assistant.onPrevChannel(0);
        assistant.onNextChannel(0);
        assistant.onChangeChannel("湖南卫视", "w1", 0);
        assistant.onChangeChannel(7, 0);
        List<String> actions = new ArrayList<>();
        for (Intent i : broadcasts()) {
            actions.add(i.getAction());
            assertEquals(app.getPackageName(), i.getPackage());
        }
        assertEquals("[com.xf.VoiceControl.prev, com.xf.VoiceControl_next, com.xf.VoiceControl_name, com.xf.VoiceControl_num]",
                actions.toString());
        // A channel requested by name travels as the cname extra, and one requested by number as
        // the int extra cnum.
        assertEquals("湖南卫视", broadcasts().get(2).getStringExtra("cname"));
        assertEquals(7, broadcasts().get(3).getIntExtra("cnum", 0));
    }

    @Test
    public void commandsWhileNotLiveStoreTheRequestForTheLaunch() {
        AppService.ITVLiveListener assistant = connectedAssistant();
        // Without the live flag, a number request saves cnum and sets cname to "*". A later name
        // request saves cname and sets cnum back to 0, so only the last request is kept.
        assistant.onChangeChannel(7, 0);
        assertEquals(7, Prefs.getInstance().getInt("cnum", 0));
        assertEquals("*", Prefs.getInstance().getString("cname", null));
        assistant.onChangeChannel("湖南卫视", "w1", 0);
        assertEquals("湖南卫视", Prefs.getInstance().getString("cname", null));
        assertEquals(0, Prefs.getInstance().getInt("cnum", -1));
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void connectivityChangesReachTheListenerOnce() {
        final List<Integer> states = new ArrayList<>();
        // Two broadcasts in the same state produce one call, because a state equal to the last one
        // is skipped. The default shadow network gives a positive state, and no network gives 0.
        APPBroadcastReceiver.stateListener = states::add;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, states.size());
        assertTrue(states.get(0) > 0);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + states.get(0) + ", 0]", states.toString());
    }

    /** Robolectric hands manifest receivers no broadcasts that carry data, so this one is delivered directly. */
    private void packageBroadcast(String action, String packageName) {
        new APPBroadcastReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + packageName)));
    }

    @Test
    public void packageChangesRefreshThePartnersOrTellTheAppManager() {
        PackageInfo player = new PackageInfo();
        player.packageName = "com.cloudmedia.videoplayer";
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        // The package has to be known to the package manager. The broadcast alone does not mark a
        // partner installed, as the unregistered package below shows.
        shadowOf(app.getPackageManager()).installPackage(player);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.cloudmedia.videoplayer");
        assertTrue(PlayerManager.getInstance().installed);
        shadowOf(app.getPackageManager()).deletePackage("com.cloudmedia.videoplayer");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.cloudmedia.videoplayer");
        assertFalse(PlayerManager.getInstance().installed);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.wingbon.tv");
        assertFalse(ServiceManager.getInstance().installed);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.other.app");
        // A package other than this app's leaves AppManager alone. This app's own package makes
        // shouldFinish true without starting any activity.
        assertFalse(AppManager.getInstance().shouldFinish());
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, app.getPackageName());
        assertTrue(AppManager.getInstance().shouldFinish());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
