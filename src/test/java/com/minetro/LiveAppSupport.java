/*
 * Test helpers that run the live app against StubServer. server starts it through SdkTestSupport,
 * points AppConfig's URLs and the JVM HTTP proxy at it and clears cached singletons; stop clears
 * the proxy settings and shuts the server down, so the two belong together around each run. launch
 * builds LiveActivity through the Robolectric lifecycle from an intent such as launchIntent's, and
 * destroy tears it down with process exit refused.
 */
package com.minetro;

import android.content.Intent;

import com.minetro.apps.AppManager;
import com.minetro.common.AppConfig;
import com.minetro.download.DownloadManager;
import com.minetro.player.PlayerManager;
import com.minetro.ui.ExitController;
import com.minetro.ui.ImageCacheLoader;
import com.minetro.ui.LiveActivity;
import com.minetro.ui.WebPlayerManager;
import com.minetro.up.UpdateManager;
import com.priritro.huanxiang_3jidisdk.SdkTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

import stub.server.StubServer;

/** Starts the app as its launcher does, against the stand-ins, with fresh singletons. */
public final class LiveAppSupport {

    private LiveAppSupport() {
    }

    /** Starts the stand-in server and points the app, the SDK and the update check at it. */
    public static StubServer server() throws Exception {
        StubServer server = SdkTestSupport.start();
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        AppConfig.baseUrl = server.baseUrl() + "/files/";
        AppConfig.listBaseUrl = server.baseUrl() + "/files/";
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is the text after the last colon of the base URL, so a base ending in :8080
        // gives 8080; plain HTTP requests to other hosts are then routed to the stub server as
        // well.
        System.setProperty("http.proxyPort", server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        // Clears the static instance field of each listed class through LiveTestSupport.reset, so
        // state left by an earlier run is not picked up.
        for (Class<?> c : new Class<?>[] {ImageCacheLoader.class, ExitController.class, UpdateManager.class,
                DownloadManager.class, AppManager.class, com.minetro.channel.ChannelManager.class}) {
            LiveTestSupport.reset(c);
        }
        // These two are cleared by assignment instead: WebPlayerManager's static field, and only
        // the player field of PlayerManager's current instance.
        WebPlayerManager.instance = null;
        PlayerManager.getInstance().player = null;
        return server;
    }

    public static void stop(StubServer server) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** The launcher's intent for this app, with extras as the voice service adds them. */
    public static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public static ActivityController<LiveActivity> launch(Intent intent) {
        // setup runs the create, start and resume steps before the controller is returned.
        return Robolectric.buildActivity(LiveActivity.class, intent).setup();
    }

    /** Destroys the activity; BaseActivity.onDestroy ends in System.exit, which is refused here. */
    public static void destroy(ActivityController<LiveActivity> controller) {
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes, so exit is the only call this manager refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit refused in tests");
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            controller.pause().stop().destroy();
        } finally {
            // The earlier manager is restored even when destroy throws, so later tests get the
            // usual exit behaviour.
            System.setSecurityManager(before);
        }
    }
}
