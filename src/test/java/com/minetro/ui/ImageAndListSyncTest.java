/*
 * Exercises ChannelManager's list syncs and ImageCacheLoader's image lookup against a StubServer
 * that serves a per-test TemporaryFolder. setUp builds a fresh host with ImageCacheLoader reset,
 * starts the server and points both base URLs at its /files/ path. Tests stage files in that
 * folder, copying them from src/main/assets or stubs/data/img, then wait on Recorder messages or
 * on Prefs keys that the background work writes. Downloaded files are checked in StorageUtil's
 * data dir.
 */
package com.minetro.ui;

import static com.priritro.huanxiang_3jidisdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.minetro.LiveTestSupport;
import com.minetro.LiveTestSupport.Recorder;
import com.minetro.channel.Channel;
import com.minetro.channel.ChannelManager;
import com.minetro.common.AppConfig;
import com.minetro.common.StorageUtil;
import com.minetro.util.Prefs;
import com.priritro.huanxiang_3jidisdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stub.server.StubServer;

/** Images of the sources and slots, and the list downloads, against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public class ImageAndListSyncTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private Activity host;
    private StubServer server;
    private final Recorder handler = new Recorder();

    @Before
    public void setUp() throws Exception {
        host = LiveTestSupport.host(ImageCacheLoader.class);
        server = new StubServer(0, SdkTestSupport.dataDir(), served.getRoot()).start();
        AppConfig.baseUrl = server.baseUrl() + "/files/";
        AppConfig.listBaseUrl = server.baseUrl() + "/files/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Path asset(String name) {
        return Paths.get("src/main/assets", name);
    }

    private File data(String name) {
        return new File(StorageUtil.getDataDir(), name);
    }

    /**
     * Width of the shown bitmap, or -1 when the view holds no BitmapDrawable; the tests tell the
     * staged images apart by their widths.
     */
    private static int shownWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void aChangedTvListIsDownloadedAndReloadedTheSameVersionIsNot() throws Exception {
        ChannelManager manager = ChannelManager.getInstance();
        manager.init(null, handler, host);
        String list = new String(Files.readAllBytes(asset("tvlist.txt")), StandardCharsets.UTF_8);
        // The served list is the bundled one plus a CCTV7 channel, so finding that channel
        // afterwards proves the reload used the download.
        Files.write(served.getRoot().toPath().resolve("tvlist.txt"),
                (list + "ch,CCTV7军事农业,a\nhttp://live.example/cctv7.m3u8#yd\n").getBytes(StandardCharsets.UTF_8));
        manager.syncTvList(2);
        // Message 2002 is the signal that the sync finished; by then the stored tvlist version is
        // 2.
        waitFor(() -> handler.whats.contains(2002));
        assertEquals(2, Prefs.getInstance().getInt(AppConfig.tvListVersionKey, 0));
        boolean found = false;
        for (Channel c : manager.getAllChannels()) {
            found |= c.getName().equals("CCTV7军事农业");
        }
        assertTrue(found);

        // The second sync keeps version 2 while the served file says changed; the data copy still
        // holding CCTV7 after the pause shows nothing was downloaded.
        Files.write(served.getRoot().toPath().resolve("tvlist.txt"), "changed".getBytes(StandardCharsets.UTF_8));
        manager.syncTvList(2);
        Thread.sleep(300);
        assertTrue(new String(Files.readAllBytes(data("tvlist.txt").toPath()), StandardCharsets.UTF_8).contains("CCTV7"));
    }

    @Test
    public void theOtherListsDownloadIntoTheDataDirAndRecordTheirVersion() throws Exception {
        for (String name : new String[] {"dflist.txt", "gw.txt", "gtlist.txt", "viplist.txt"}) {
            Files.copy(asset(name), served.getRoot().toPath().resolve(name));
        }
        ChannelManager manager = ChannelManager.getInstance();
        manager.init(null, handler, host);
        // Each list gets its own version, 3 to 6, and the wait ends only once all four are stored.
        manager.syncDfList(3);
        manager.syncGwList(4);
        manager.syncGtList(5);
        manager.syncVipList(6);
        waitFor(() -> Prefs.getInstance().getInt(AppConfig.vipListVersionKey, 0) == 6
                && Prefs.getInstance().getInt(AppConfig.gtListVersionKey, 0) == 5
                && Prefs.getInstance().getInt(AppConfig.gwListVersionKey, 0) == 4
                && Prefs.getInstance().getInt(AppConfig.dfListVersionKey, 0) == 3);
        for (String name : new String[] {"dflist.txt", "gw.txt", "gtlist.txt", "viplist.txt"}) {
            assertTrue(name, data(name).length() > 0);
        }
    }

    @Test
    public void theTopImageComesFromStorageThenAssetsThenTheServer() throws Exception {
        ImageView top = new ImageView(host);
        ImageCacheLoader loader = ImageCacheLoader.getInstance();
        loader.setTopView(top);
        // As this test traces it, showImage returns 0 when the URL has no image marker, 1 when an
        // image was shown from storage or assets, and 2 when a download was started.
        assertEquals(0, loader.showImage("http://live.example/a.m3u8"));
        assertEquals(1, loader.showImage("http://live.example/a.m3u8#yd"));
        assertEquals(48, shownWidth(top));
        // An lt.png in the data dir is preferred over the bundled one, which the width change to
        // 32 shows.
        Files.copy(Paths.get("stubs/data/img/video.png"), data("lt.png").toPath());
        assertEquals(1, loader.showImage("lt:http://live.example/b.m3u8"));
        assertEquals(32, shownWidth(top));

        Files.copy(Paths.get("stubs/data/img/qr.png"), served.getRoot().toPath().resolve("zz.png"));
        // zz.png exists only on the server, so the first call returns 2; once the file arrives,
        // polling until 1 shows the downloaded image, 22 wide.
        assertEquals(2, loader.showImage("zz:http://live.example/c.m3u8"));
        waitFor(() -> data("zz.png").exists());
        waitFor(() -> loader.showImage("zz:http://live.example/c.m3u8") == 1);
        assertEquals(22, shownWidth(top));
    }

    @Test
    public void theOverlayShowsTheSlotImageAndTheSlotRotates() throws Exception {
        Files.copy(Paths.get("stubs/data/img/bg.png"), served.getRoot().toPath().resolve("sp0.jpg"));
        ImageView overlay = new ImageView(host);
        overlay.setVisibility(View.GONE);
        ImageCacheLoader loader = ImageCacheLoader.getInstance();
        loader.setOverlayView(overlay);
        // After the first attach the slot index reads 1, slot 0's image is fetched in the
        // background and spold0 becomes 9, but the overlay stays hidden.
        assertEquals(1, Prefs.getInstance().getInt(AppConfig.slotIndexKey, 0));
        waitFor(() -> Prefs.getInstance().getInt("spold0", 0) == 9);
        assertEquals(View.GONE, overlay.getVisibility());
        // Setting the index back to 0 and attaching again shows the downloaded sp0 image, 64 wide.
        Prefs.getInstance().putInt(AppConfig.slotIndexKey, 0);
        loader.setOverlayView(overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(64, shownWidth(overlay));
    }

    @Test
    public void sourceImagesWhoseVersionDigitChangedAreDownloaded() throws Exception {
        for (String name : new String[] {"yd.png", "lt.png", "dx.png"}) {
            Files.copy(asset(name), served.getRoot().toPath().resolve(name));
        }
        // Version 123 gives one digit per image in the order yd, lt, dx; yd and lt already hold 1
        // and 2, so only dx is downloaded and its old value becomes 3, while the default 8 in the
        // wait cannot be mistaken for that.
        Prefs.getInstance().putString(AppConfig.sourceVersionKey, "123");
        Prefs.getInstance().putInt("ydold", 1);
        Prefs.getInstance().putInt("ltold", 2);
        ImageCacheLoader.getInstance().refreshImages(1);
        waitFor(() -> Prefs.getInstance().getInt("dxold", 8) == 3);
        assertTrue(data("dx.png").exists());
        assertFalse(data("yd.png").exists());
        assertFalse(data("lt.png").exists());
    }
}
