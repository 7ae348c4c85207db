/*
 * Runs UpdateManager's check, UpdateDialog, the download and the install against a local
 * StubServer reached through the JVM's HTTP proxy properties. A host activity is prepared for
 * UpdateManager and DownloadManager first. UpdateManager's listeners append to heard, so tests
 * wait for heard to fill and compare its whole text, which also shows the order of events.
 * dialogFor starts each dialog test from a found update, and downloadShowingProgress steps through
 * the progress the download posts. The tests use app id 1001 for an update, 1002 for none and 1003
 * for a download that fails.
 */
package com.minetro.up;

import static com.priritro.huanxiang_3jidisdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minetro.LiveTestSupport;
import com.minetro.applib.R;
import com.minetro.common.AppConfig;
import com.minetro.download.DownloadManager;
import com.minetro.up.util.LayoutUtil;
import com.minetro.up.view.UpdateDialog;
import com.minetro.up.view.UpdateProgressBar;
import com.priritro.huanxiang_3jidisdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** The update check, its dialog, the download and the install, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * installer() registers this so the install intent resolves; removing it makes the next
     * install fail.
     */
    private static final ComponentName INSTALLER = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener events in arrival order, recorded as "checked true", "checked false", "installed"
     * or "not installed".
     */
    private final List<String> heard = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Activity host = LiveTestSupport.host(UpdateManager.class, DownloadManager.class);
        AppConfig.currentActivity = host;
        // Port 0 leaves the choice of port to the server, and the real port is read from baseUrl
        // below.
        server = new StubServer(0, SdkTestSupport.dataDir()).start();
        // These properties send the app's plain HTTP requests through the local server, whatever
        // host they name. They are JVM-wide, so tearDown clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        // Statics left by earlier tests are cleared, so each test sees only its own download and
        // pending install.
        UpdateDialog.apkFile = null;
        UpdateManager.pendingUpdate = null;
        UpdateManager manager = UpdateManager.getInstance();
        manager.setCheckListener(found -> heard.add("checked " + found));
        manager.setInstallListener(new UpdateManager.InstallListener() {
            public void onSuccess() { heard.add("installed"); }
            public void onFailure() { heard.add("not installed"); }
        });
        // Install permission is granted by default;
        // withoutInstallPermissionTheInstallWaitsAndResumes revokes it.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void installer() {
        LiveTestSupport.installer(INSTALLER);
    }

    /** Checks appid, expects the dialog and opens it. */
    private UpdateDialog dialogFor(int appid) throws Exception {
        // The check answers through the listener, so heard is polled, then cleared so that later
        // asserts see only new events.
        UpdateManager.getInstance().checkUpdate(appid);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[checked true]", heard.toString());
        heard.clear();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialog.class.getName(), intent.getComponent().getClassName());
        // setup() takes the dialog through create, start and resume so its views are ready to
        // click.
        return Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
    }

    /** Runs the main looper one message at a time until the download ends; gives the highest progress shown. */
    private int downloadShowingProgress(UpdateDialog dialog) throws Exception {
        UpdateProgressBar bar = dialog.findViewById(R.id.update_progress_bar);
        // Running one task at a time samples the bar between progress messages that idle() would
        // run all at once. An idle queue means the download thread has not posted yet, so the loop
        // sleeps briefly. The 10-second deadline ends the loop even if the label never changes,
        // and the final idle runs whatever is left.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int highest = 0;
        long end = System.currentTimeMillis() + 10000;
        Button left = dialog.findViewById(R.id.btn_left);
        while (!"立即安装".equals(left.getText().toString()) && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                highest = Math.max(highest, bar.getProgress());
            }
        }
        looper.idle();
        return highest;
    }

    @Test
    public void aNewerVersionIsShownDownloadedAndInstalled() throws Exception {
        installer();
        UpdateDialog dialog = dialogFor(1001);
        assertEquals("1. 新增精选频道\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("版本：2", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("大小：64KB", ((TextView) dialog.findViewById(R.id.tv_size)).getText().toString());
        // The top bar fills the width, and LayoutUtil is checked to pass WRAP_CONTENT and
        // MATCH_PARENT through unchanged.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, dialog.findViewById(R.id.rl_top).getLayoutParams().width);
        RelativeLayout.LayoutParams free = LayoutUtil.createLayoutParams(0, 0, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, free.width);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, free.height);
        dialog.findViewById(R.id.btn_left).performClick();
        assertTrue(downloadShowingProgress(dialog) > 0);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[installed]", heard.toString());
        File apk = UpdateDialog.apkFile;
        // 65536 bytes is the 64KB shown in the size label.
        assertEquals(65536, apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer receives the file through the app's FileProvider content URI rather than a
        // file path.
        assertEquals("content://com.minetro.applib.fileprovider/download/" + apk.getName(), install.getData().toString());
        assertEquals("立即安装", ((Button) dialog.findViewById(R.id.btn_left)).getText().toString());

        // with no installer, the same button reports the failure
        shadowOf(app.getPackageManager()).removeActivity(INSTALLER);
        heard.clear();
        // The failure is reported as soon as the click is made, with no waiting.
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals("[not installed]", heard.toString());
    }

    @Test
    public void withoutInstallPermissionTheInstallWaitsAndResumes() throws Exception {
        installer();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        UpdateDialog dialog = dialogFor(1001);
        dialog.findViewById(R.id.btn_left).performClick();
        // Without permission, the downloaded file is kept in pendingUpdate and the unknown-sources
        // settings screen opens for a result. Nothing is reported until resumeInstall runs.
        waitFor(() -> UpdateManager.pendingUpdate != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(dialog).getNextStartedActivityForResult().intent.getAction());
        assertTrue(heard.isEmpty());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        UpdateManager.getInstance().resumeInstall(dialog, UpdateManager.pendingUpdate);
        assertEquals("[installed]", heard.toString());
        assertNull(UpdateManager.pendingUpdate);
    }

    @Test
    public void theSameVersionIsNoUpdate() throws Exception {
        // Neither case opens the dialog; each is reported only as a false check.
        UpdateManager.getInstance().checkUpdate(1002);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[checked false]", heard.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // an app id the server does not know gives no version: no update either
        heard.clear();
        UpdateManager.getInstance().checkUpdate(9999);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[checked false]", heard.toString());
    }

    @Test
    public void aFailedDownloadOffersARetryAndCancelCloses() throws Exception {
        // App id 1003 gets an update whose download fails. The button then offers a retry, nothing
        // reaches heard, and the right button finishes the dialog.
        UpdateDialog dialog = dialogFor(1003);
        dialog.findViewById(R.id.btn_left).performClick();
        waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重试", ((Button) dialog.findViewById(R.id.btn_left)).getText().toString());
        assertTrue(heard.isEmpty());
        dialog.findViewById(R.id.btn_right).performClick();
        assertTrue(dialog.isFinishing());
    }
}
