/*
 * Checks ChannelManager's list loading, lookup, navigation and merging, each test starting from a
 * fresh singleton and a host activity made by LiveTestSupport.host. init passes the test's
 * Recorder and the host, and names, categoryIds and channel turn manager state into plain values
 * for the assertions. Tests that change AppConfig levels, keys or the default channel rely on
 * restoreSettings to put those static fields back, because they are shared by every test in the
 * same JVM.
 */
package com.minetro.channel;

import static com.priritro.huanxiang_3jidisdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minetro.LiveTestSupport;
import com.minetro.LiveTestSupport.Recorder;
import com.minetro.common.AppConfig;
import com.minetro.common.StorageUtil;
import com.minetro.session.Session;
import com.minetro.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** ChannelManager on the shipped sample lists, hosted by an activity. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    private Activity host;
    /**
     * Receives the manager's messages; in these tests it is only passed to init.
     */
    private final Recorder handler = new Recorder();
    private ChannelManager manager;

    @Before
    public void setUp() throws Exception {
        host = LiveTestSupport.host();
        manager = ChannelManager.getInstance();
    }

    @After
    public void restoreSettings() {
        // Each AppConfig static that some test changes is set back to the value the other tests
        // expect.
        AppConfig.extraSourceLevel = 0;
        AppConfig.vipLevel = 0;
        AppConfig.gtListLevel = 1;
        AppConfig.enabledKeys = "网络台,代理台";
        AppConfig.defaultChannel = "*";
    }

    private void init(String name) {
        manager.init(name, handler, host);
    }

    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel c : channels) {
            names.add(c.getName());
        }
        return names;
    }

    private List<String> categoryIds() {
        List<String> ids = new ArrayList<>();
        for (Category c : manager.getCategories()) {
            ids.add(c.getId());
        }
        return ids;
    }

    /**
     * Searches all channels, not just the current category's, and fails with the missing name as
     * the message.
     */
    private Channel channel(String name) {
        for (Channel c : manager.getAllChannels()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void initLoadsTheListsAndShowsTheDefaultCategoryWithInserts() {
        init(null);
        // At these levels x, v and p are absent; categoryMarkersFollowTheLevels shows x and v
        // added.
        assertEquals("[a, b, d, w, j, g, z, r1, r2]", categoryIds().toString());
        assertEquals("央视", manager.getCurrentCategory().getName());
        // The expected list includes the inserted 购物一台 and 广告二台 among the CCTV channels.
        assertEquals("[CCTV1综合, 购物一台, CCTV2财经, CCTV3综艺, CCTV4中文国际, CCTV5体育, CCTV6电影, 广告二台]",
                names(manager.getFilteredChannels()).toString());
        assertEquals("CCTV1综合", manager.getCurrentChannel().getName());
        // The default channel has two sources and the number string 001.
        assertEquals(2, manager.getCurrentChannelSources().size());
        assertEquals("001", manager.getCurrentChannel().getNumber());
        // 翡翠台 is present at gtListLevel 1; categoryMarkersFollowTheLevels shows it missing at
        // level 0.
        assertTrue(names(manager.getAllChannels()).contains("翡翠台"));
    }

    @Test
    public void channelsAreFoundByNormalisedNameAndByNumber() {
        init(null);
        // The hyphen and space in CCTV-1 综合 do not stop the match, and the alias 中央一套 below
        // reaches the same channel.
        manager.selectChannelByName("CCTV-1 综合");
        assertEquals("CCTV1综合", manager.getCurrentChannel().getName());
        manager.selectChannelByName("浙江卫视");
        assertEquals("卫视", manager.getCurrentCategory().getName());
        // the inserted channel after 湖南卫视 counts in the index
        assertEquals("[湖南卫视, 广告一台, 浙江卫视, 东方卫视]", names(manager.getFilteredChannels()).toString());
        assertEquals(2, manager.getChannelIndex());
        // Selecting by the number parsed from 广州综合's string also moves the current category to 地方.
        manager.selectChannelByNumber(Integer.parseInt(channel("广州综合").getNumber()));
        assertEquals("广州综合", manager.getCurrentChannel().getName());
        assertEquals("地方", manager.getCurrentCategory().getName());
        manager.selectChannelByName("中央一套");
        assertEquals("CCTV1综合", manager.getCurrentChannel().getName());
    }

    @Test
    public void unknownNameOrNumberShowsItsToast() {
        init(null);
        manager.selectChannelByName("不存在的台");
        // A name lookup and a number lookup that fail show two different toasts.
        assertEquals("没有找到你想看的节目，请观看其他节目！", ShadowToast.getTextOfLatestToast());
        manager.selectChannelByNumber(999);
        assertEquals("没有找到你想看的频道，请观看其他频道！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesSwitchWrapAndSelectItemFollowsTheChannel() {
        init(null);
        // Going back from the first category wraps to the last one, r2; going forward from r2
        // wraps to a.
        manager.switchCategory(false);
        assertEquals("r2", manager.getCurrentCategory().getId());
        assertEquals("[北京卫视]", names(manager.getFilteredChannels()).toString());
        manager.switchCategory(true);
        assertEquals("a", manager.getCurrentCategory().getId());
        manager.switchCategory(true);
        assertEquals("[湖南卫视, 广告一台, 浙江卫视, 东方卫视]", names(manager.getFilteredChannels()).toString());
        // selectItem takes an index into the full channel list, so the category follows the chosen
        // channel to d.
        manager.selectItem(manager.getAllChannels().indexOf(channel("广州综合")), true);
        assertEquals("d", manager.getCurrentCategory().getId());
        assertEquals("广州综合", manager.getCurrentChannel().getName());
        // After refreshFilteredChannels the page index reads 0 again, and cata_pos holds 2, the
        // position of d in [a, b, d, ...].
        manager.setPageIndex(1);
        manager.refreshFilteredChannels();
        assertEquals(0, manager.getPageIndex());
        assertEquals(2, Prefs.getInstance().getInt("cata_pos", -1));
    }

    @Test
    public void launchNameAndSavedPositionAreRestored() throws Exception {
        init("湖南卫视");
        assertEquals("湖南卫视", manager.getCurrentChannel().getName());
        // Resetting the singleton starts the manager over; with no launch name, the default
        // channel CCTV3 is resolved to CCTV3综艺.
        LiveTestSupport.reset(ChannelManager.class);
        manager = ChannelManager.getInstance();
        AppConfig.defaultChannel = "CCTV3";
        init(null);
        assertEquals("CCTV3综艺", manager.getCurrentChannel().getName());
    }

    @Test
    public void regionsDfChannelsBecomeLocal() throws Exception {
        // With region 北京 stored, four forward switches go a→b→d→w→j, and j is named 北京节目 and holds
        // 北京卫视.
        Prefs.getInstance().putString(Session.REGION_KEY, "北京");
        init(null);
        manager.switchCategory(true);
        manager.switchCategory(true);
        manager.switchCategory(true);
        manager.switchCategory(true);
        assertEquals("j", manager.getCurrentCategory().getId());
        assertEquals("北京节目", manager.getCurrentCategory().getName());
        assertEquals("[北京卫视]", names(manager.getFilteredChannels()).toString());
    }

    @Test
    public void rulesLockChannelsOrGiveThemAPlayOption() {
        // Only sports and 网络台 are enabled: 测试台 ends up locked in category ?, 体育台 is locked, and
        // 网络台 gets play option 1 with its player page as the parameter.
        AppConfig.enabledKeys = "sports,网络台";
        init(null);
        assertTrue(channel("测试台").isLocked());
        assertEquals("?", channel("测试台").getCategory());
        assertTrue(channel("体育台").isLocked());
        assertEquals(1, channel("网络台").getPlayOption());
        assertEquals("http://live.example/web/player.html", channel("网络台").getPlayParam());
        // 代理台 is not enabled here
        assertEquals(0, channel("代理台").getPlayOption());
        assertFalse(channel("CCTV1综合").isLocked());
    }

    @Test
    public void categoryMarkersFollowTheLevels() throws Exception {
        // With these levels x and v join the categories, 会员影院 appears and 翡翠台 is gone.
        AppConfig.extraSourceLevel = 1;
        AppConfig.vipLevel = 1;
        AppConfig.gtListLevel = 0;
        init(null);
        assertEquals("[a, b, d, w, j, g, z, x, v, r1, r2]", categoryIds().toString());
        assertTrue(names(manager.getAllChannels()).contains("会员影院"));
        assertFalse(names(manager.getAllChannels()).contains("翡翠台"));
        // the extra sources arrive through the handler's thread
        waitFor(() -> channel("轮播一台").getSources().size() == 3);
        // Category p shows up only after the data is marked stale and reloaded.
        manager.setNeedsRefresh(true);
        manager.loadChannelData(true);
        assertTrue(categoryIds().contains("p"));
    }

    @Test
    public void aDownloadedListInTheDataDirWinsOverTheAsset() throws Exception {
        // The written list has one category line, one channel line and its URL tagged #yd; it
        // replaces the bundled channels, leaving CCTV9纪录 plus the inserted 购物一台.
        Files.write(new File(StorageUtil.getDataDir(), AppConfig.tvListFile).toPath(),
                "cata,a,央视,0\nch,CCTV9纪录,a\nhttp://live.example/cctv9.m3u8#yd\n".getBytes(StandardCharsets.UTF_8));
        init(null);
        assertEquals("[CCTV9纪录, 购物一台]", names(manager.getFilteredChannels()).toString());
    }

    @Test
    public void entityChannelsAreNumberedAfterTheLastOne() throws Exception {
        init(null);
        // last is the old size, so get(last) is the first entity channel and get(last + 1) the
        // second; numbering goes on from the old last number, so if that was 120 the second gets
        // 122.
        int last = manager.getAllChannels().size();
        int lastNumber = Integer.parseInt(manager.getAllChannels().get(last - 1).getNumber());
        manager.parseChannelJson("[{\"entityId\":\"e1\",\"title\":\"精选\",\"zhztVList\":["
                + "{\"sourceid\":\"s1\",\"source_video_name\":\"精选一台\"},{\"sourceid\":\"s2\",\"source_video_name\":\"精选二台\"}]}]");
        Channel added = manager.getAllChannels().get(last + 1);
        assertEquals("精选二台", added.getName());
        assertEquals("z", added.getCategory());
        assertEquals(Channel.PLAY_OPTION_ENTITY, added.getPlayOption());
        // Sources hold the entityId and then the sourceid, giving [e1,s2].
        assertEquals("[e1,s2]", added.getSources().toString());
        assertEquals(lastNumber + 2, Integer.parseInt(added.getNumber()));
    }
}
