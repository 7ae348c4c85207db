/*
 * Builds the player's in-memory channel lineup from line-based list files and tracks which
 * category and channel are selected. Loading is one chain: loadChannelData reads the main list,
 * then loadDfList reads its list and calls loadGwList, and optionally loadGtList and loadVipList.
 * It then hands the channels to ChannelCache, applies rules and ends in restoreSelection. A
 * selection is the category index, an index into filteredChannels and a page index; the first two
 * are saved through Prefs. Each rebuild scans all channels whose category string contains a
 * category id and interleaves extra channels through addMatchingChannel. init must run first
 * because it creates the store and lists.
 */
package com.minetro.channel;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.minetro.channel.rule.Rule;
import com.minetro.channel.rule.RuleRegistry;
import com.minetro.session.Session;
import com.minetro.net.download.DownloadCallback;
import com.minetro.util.Logger;
import com.minetro.util.Prefs;
import com.minetro.util.Transformer;
import com.minetro.common.AppConfig;
import com.minetro.common.FileDownloader;
import com.minetro.common.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 频道管理器：负责加载频道源文件、解析频道与分类、管理当前播放频道、分类切换、筛选等
public class ChannelManager {
    /**
     * Created lazily by getInstance; every caller shares this one manager, so selection state and
     * loaded lists are common to all screens using it.
     */
    private static ChannelManager instance;
    private ChannelStore store;                 // 存储所有频道和分类数据
    /**
     * The list the UI indexes with channelIndex; after a rebuild it holds the category's channels
     * plus any inserted channels placed between them, so its positions differ from a plain
     * category filter.
     */
    private List<Channel> filteredChannels;     // 当前分类下的过滤后的频道列表
    /**
     * These four lists are refilled by loadGwList and only read by addMatchingChannel; one Channel
     * object can sit in several of them at once.
     */
    private List<Channel> wildcardChannels;     // 标记含 * 的插入频道
    private List<Channel> channelsA;            // 标记含 a 的插入频道
    private List<Channel> channelsB;            // 标记含 b 的插入频道
    private List<Channel> channelsD;            // 标记含 d 的插入频道
    private Channel currentChannel;             // 当前播放的频道
    /**
     * init overwrites this with the saved value, passing 1 as the fallback rather than this
     * initial 0.
     */
    private int cataIndex = 0;                  // 当前分类索引
    private int lastIndex = 0;
    private int channelIndex = 0;               // 当前频道索引
    /**
     * Every selection or rebuild method resets this to 0; it is never saved to Prefs.
     */
    private int pageIndex = 0;                  // 页面索引
    private String channelPosKey = "channel_pos";   // 频道位置在 Prefs 中的键名
    private String cataPosKey = "cata_pos";         // 分类位置在 Prefs 中的键名
    private String cataListPosKey = "catas_pos";    // 分类列表位置的键名
    /**
     * Normalized in place by normalizeChannelName; restoreSelection compares channel names against
     * this normalized form, so raw input must never be matched directly.
     */
    private String channelName = null;          // 待定位的频道名称
    /**
     * Set only after the main list stream has been read to the end; syncTvList reloads after a
     * download only when this is true, so no reload starts before init has built the store.
     */
    private boolean dataLoaded = false;         // 频道数据是否已加载
    /**
     * Guards the one-time creation of the store and lists in init; later init calls only restore
     * the selection.
     */
    private boolean initialized = false;        // 管理器是否已初始化
    private Handler handler;                    // 主线程消息 Handler
    private Activity activity;                  // 宿主 Activity
    private Prefs prefs;                        // 偏好存储工具
    /**
     * Counts calls to addMatchingChannel within an inserting category; an extra channel is added
     * whenever this is a multiple of the interval, and any non-inserting category resets it to 0.
     */
    private int skipCounter = 0;                // 通配/a/b/d 频道插入时使用的跳过计数器
    /**
     * Position of the next entry to take from the chosen insertion list; once it reaches the list
     * size, no more channels are inserted until it is reset.
     */
    private int listIndex = 0;                  // 插入列表中下一个要取的位置
    private SourceLoader sourceLoader;          // 源加载器
    /**
     * Read while parsing categories of type '&', so changing it only takes effect on the next
     * loadChannelData.
     */
    private boolean needsRefresh = false;
    /**
     * Shared by every loader and parseChannelJson; only loadChannelData resets it to 1, so the DF,
     * GW, GT and VIP channels continue the main list's numbering.
     */
    private int nextNumber = 1;                 // 下一个频道序号

    public static ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
            // The source loader is attached only when the instance is first made; loadDfList later
            // uses it when AppConfig.extraSourceLevel is positive.
            instance.sourceLoader = SourceLoader.getInstance();
        }
        return instance;
    }

    // 将频道名称标准化：去除空格、特殊符号，统一中文数字，替换常见别名
    private void normalizeChannelName() {
        if (channelName != null) {
            // Upper-casing comes first so that Latin letters in later literals such as "HD" and
            // "CCTV" match whatever case the input used.
            channelName = channelName.toUpperCase();
            // Spaces, dashes, brackets and dots are stripped so that "CCTV-1 (HD)" and "CCTV1HD"
            // compare equal.
            channelName = channelName.replace(" ", "");
            channelName = channelName.replace("-", "");
            channelName = channelName.replace("[", "");
            channelName = channelName.replace("]", "");
            channelName = channelName.replace("(", "");
            channelName = channelName.replace(")", "");
            channelName = channelName.replace("·", "");
            channelName = channelName.replace(".", "");
            channelName = channelName.replace("）", "");
            channelName = channelName.replace("（", "");
            channelName = channelName.replace("》", "");
            channelName = channelName.replace("《", "");
            channelName = channelName.replace("电视台", "");
            channelName = channelName.replace("BTV", "北京");
            // Maps "经济" to "财经", so "CCTV2经济" becomes "CCTV2财经" and then matches the CCTV2 alias
            // below.
            channelName = channelName.replace("经济", "财经");
            channelName = channelName.replace("纪录片", "中文记录");
            channelName = channelName.replace("CCTV9纪录", "CCTV9中文记录");
            // "高清" and "720P" both become "HD", so quality labels from different sources compare
            // equal.
            channelName = channelName.replace("高清", "HD");
            channelName = channelName.replace("720P", "HD");
            channelName = channelName.replace("频道", "");
            channelName = channelName.replace("乐视", "");
            channelName = channelName.replace("CIBN", "");
            channelName = channelName.replace("测试", "");
            channelName = channelName.replace("试播", "");
            channelName = channelName.replace("BTV", "北京");
            channelName = channelName.replace("上视", "上海");
            channelName = channelName.replace("CCTVNews", "CCTVNEWS");
            channelName = channelName.replace("CCTVnews", "CCTVNEWS");
            channelName = channelName.replace("本港HKS", "香港卫视");
            channelName = channelName.replace("记录", "纪录");
            channelName = channelName.replace("CCTV新闻", "CCTV13新闻");
            // This must run before the general "中央" to "CCTV" step; in the other order "中央国际"
            // would become "CCTV国际" and never reach "CCTVNEWS".
            channelName = channelName.replace("中央国际", "CCTVNEWS");
            channelName = channelName.replace("中央", "CCTV");
            channelName = channelName.replace("央视", "CCTV");
            channelName = channelName.replace("在线直播", "");
            channelName = channelName.replace("直播", "");
            channelName = channelName.replace("吉视", "吉林");
            // Turning 套 into 台 lets names written like "CCTV五套" reach the "CCTV五台" alias in the
            // block below.
            channelName = channelName.replace("套", "台");
            channelName = channelName.replace("上海卫视", "东方卫视");
            // 统一常见频道别名到标准名称
            if (channelName.equals("CCTV1") || channelName.equals("CCTV一台") || channelName.equals("CCTV综合")) {
                channelName = "CCTV1综合";
            } else if (channelName.equals("CCTV2") || channelName.equals("CCTV二台") || channelName.equals("CCTV财经")) {
                channelName = "CCTV2财经";
            } else if (channelName.equals("CCTV3") || channelName.equals("CCTV三台") || channelName.equals("CCTV综艺")) {
                channelName = "CCTV3综艺";
            } else if (channelName.equals("CCTV4") || channelName.equals("CCTV4中文国际亚") || channelName.equals("CCTV四台")) {
                channelName = "CCTV4中文国际";
            } else if (channelName.equals("CCTV5") || channelName.equals("CCTV五台") || channelName.equals("CCTV体育")) {
                channelName = "CCTV5体育";
            } else if (channelName.equals("CCTV6") || channelName.equals("CCTV六台") || channelName.equals("CCTV电影")) {
                channelName = "CCTV6电影";
            } else if (channelName.equals("CCTV7") || channelName.equals("CCTV七台") || channelName.equals("CCTV军事农业") || channelName.equals("CCTV军事") || channelName.equals("CCTV农业")) {
                channelName = "CCTV7军事农业";
            } else if (channelName.equals("CCTV8") || channelName.equals("CCTV八台") || channelName.equals("CCTV电视剧")) {
                channelName = "CCTV8电视剧";
            } else if (channelName.equals("CCTV9") || channelName.equals("CCTV九台") || channelName.equals("CCTV纪录") || channelName.equals("CCTV9纪录")) {
                channelName = "CCTV9中文纪录";
            } else if (channelName.equals("CCTV10") || channelName.equals("CCTV十台") || channelName.equals("CCTV科教")) {
                channelName = "CCTV10科教";
            } else if (channelName.equals("CCTV11") || channelName.equals("CCTV十一台") || channelName.equals("CCTV戏曲")) {
                channelName = "CCTV11戏曲";
            } else if (channelName.equals("CCTV12") || channelName.equals("CCTV十二台") || channelName.equals("CCTV社会与法")) {
                channelName = "CCTV12社会与法";
            } else if (channelName.equals("CCTV13") || channelName.equals("CCTV十三台") || channelName.equals("CCTV新闻")) {
                channelName = "CCTV13新闻";
            } else if (channelName.equals("CCTV14") || channelName.equals("CCTV十四台") || channelName.equals("CCTV少儿")) {
                channelName = "CCTV14少儿";
            } else if (channelName.equals("CCTV15") || channelName.equals("CCTV十五台") || channelName.equals("CCTV音乐")) {
                channelName = "CCTV15音乐";
            }
        }
        // Logs the final name, which is "null" when no name was set.
        Logger.log("=========================:" + channelName);
    }

    // 根据类别名称，从内部列表（a/b/d/通配）中按间隔取频道插入到目标列表
    private boolean addMatchingChannel(List<Channel> targetList, String categoryName) {
        // The test is a substring match both ways against the two configured insertion categories;
        // any other category resets both counters and inserts nothing.
        if (categoryName.contains(AppConfig.primaryInsertCategory) || AppConfig.primaryInsertCategory.contains(categoryName)
                || categoryName.contains(AppConfig.secondaryInsertCategory) || AppConfig.secondaryInsertCategory.contains(categoryName)) {
            int listLen = 0;
            int interval = 0;
            // The 'a' and 'b' lists use the integer average of the two intervals; for example,
            // dListInterval 4 and wildcardListInterval 7 give (4 + 7) / 2 = 5.
            if (categoryName.contains("a")) {
                listLen = channelsA.size();
                interval = (AppConfig.dListInterval + AppConfig.wildcardListInterval) / 2;
            } else if (categoryName.contains("b")) {
                listLen = channelsB.size();
                interval = (AppConfig.dListInterval + AppConfig.wildcardListInterval) / 2;
            } else if (categoryName.contains("d")) {
                listLen = channelsD.size();
                interval = AppConfig.dListInterval;
            } else {
                listLen = wildcardChannels.size();
                interval = AppConfig.wildcardListInterval;
            }
            // Returns before touching skipCounter, so once the list is used up the counter stops
            // advancing.
            if (listIndex >= listLen) {
                return false;
            }
            // The interval must be positive or the modulo throws ArithmeticException. With
            // interval 3 the counter runs 0, 1, 2, 3, …, so an extra channel follows the 1st, 4th,
            // 7th regular channel, and so on.
            if (skipCounter % interval == 0) {
                Channel newChannel;
                if (categoryName.contains("a")) {
                    newChannel = channelsA.get(listIndex);
                } else if (categoryName.contains("b")) {
                    newChannel = channelsB.get(listIndex);
                } else if (categoryName.contains("d")) {
                    newChannel = channelsD.get(listIndex);
                } else {
                    newChannel = wildcardChannels.get(listIndex);
                }
                // The shared Channel object from the insertion list is changed and added directly,
                // so its category becomes the category it was last inserted into.
                newChannel.setCategory(categoryName);
                newChannel.setInserted(true);
                targetList.add(newChannel);
                listIndex++;
                skipCounter++;
                return true;
            } else {
                skipCounter++;
                return false;
            }
        } else {
            skipCounter = 0;
            listIndex = 0;
            return false;
        }
    }

    // 初始化方法：设置 Handler、频道名称、读取保存的位置，首次调用时加载频道数据
    public void init(String name, Handler handler, Activity activity) {
        this.handler = handler;
        channelName = name;
        this.activity = activity;
        prefs = Prefs.getInstance();
        // Restores the saved positions, which restoreSelection later uses when no name or default
        // applies.
        channelIndex = prefs.getInt(channelPosKey, 0);
        cataIndex = prefs.getInt(cataPosKey, 1);
        // The first call builds the store and lists and runs the whole load chain, which ends in
        // restoreSelection. Later calls keep the loaded data and only re-run restoreSelection for
        // the new name.
        if (!initialized) {
            store = new ChannelStore();
            filteredChannels = new ArrayList<>();
            wildcardChannels = new ArrayList<>();
            channelsA = new ArrayList<>();
            channelsB = new ArrayList<>();
            channelsD = new ArrayList<>();
            // Must run before loading, since restoreSelection at the end of the chain matches
            // channel names against the normalized channelName.
            normalizeChannelName();
            loadChannelData(true);
            initialized = true;
        } else {
            restoreSelection();
        }
    }

    // getter：获取所有分类
    public List<Category> getCategories() {
        if (store != null) {
            return store.getCategories();
        } else {
            return null;
        }
    }

    // getter：获取所有频道（原始列表）
    public List<Channel> getAllChannels() {
        if (store != null) {
            return store.getChannels();
        } else {
            return null;
        }
    }

    /**
     * Returns the field itself, so callers hold the same list that each rebuild clears and
     * refills.
     */
    public List<Channel> getFilteredChannels() {
        return filteredChannels;
    }

    // 获取当前选中的频道对象（根据 channelIndex）
    public Channel getCurrentChannel() {
        if (getFilteredChannels().size() > 0) {
            if (channelIndex >= getFilteredChannels().size()) {
                channelIndex = getFilteredChannels().size() - 1;
            }
            currentChannel = getFilteredChannels().get(channelIndex);
            return currentChannel;
        } else {
            return null;
        }
    }

    // 获取当前选中的分类
    public Category getCurrentCategory() {
        if (cataIndex >= getCategories().size()) {
            cataIndex = getCategories().size() - 1;
        }
        return getCategories().get(cataIndex);
    }

    // 获取当前频道的播放源列表
    public List<String> getCurrentChannelSources() {
        // getCurrentChannel is called twice, and each call can clamp channelIndex.
        if (getCurrentChannel() != null) {
            return getCurrentChannel().getSources();
        } else {
            return null;
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int page) {
        pageIndex = page;
    }

    public int getCataIndex() {
        return cataIndex;
    }

    // 设置当前分类索引，并保存到 Prefs
    public void setCataIndex(int index) {
        if (index >= getCategories().size()) {
            index = 0;
        }
        skipCounter = 0;
        listIndex = 0;
        cataIndex = index;
        prefs.putInt(cataPosKey, cataIndex);
    }

    /**
     * An out-of-range index resets to 0 here, whereas getCurrentChannel clamps it to the last
     * entry; with 5 entries and index 7 this returns 0.
     */
    public int getChannelIndex() {
        if (channelIndex >= getFilteredChannels().size()) {
            channelIndex = 0;
        }
        return channelIndex;
    }

    // 设置当前频道索引并保存
    public void setChannelIndex(int index) {
        channelIndex = index;
        prefs.putInt(channelPosKey, channelIndex);
    }

    // 切换分类（向上或向下）
    public void switchCategory(boolean direction) {
        int newCataIndex = getCataIndex();
        if (direction) {
            if (newCataIndex == getCategories().size() - 1) {
                newCataIndex = 0;
            } else {
                newCataIndex = newCataIndex + 1;
            }
        } else if (newCataIndex == 0) {
            newCataIndex = getCategories().size() - 1;
        } else {
            newCataIndex = newCataIndex - 1;
        }
        Category category = getCategories().get(newCataIndex);
        String cataName = category.getId();
        // Setting the index first also resets skipCounter and listIndex, so the rebuild below
        // starts its insertion pattern from the beginning.
        setCataIndex(newCataIndex);
        filteredChannels.clear();
        listIndex = 0;
        Iterator<Channel> iter = getAllChannels().iterator();
        while (iter.hasNext()) {
            Channel channel = iter.next();
            // Membership is a substring test on the channel's category string, so a channel whose
            // category is "ab" appears under both category "a" and category "b".
            if (channel.getCategory().contains(cataName)) {
                filteredChannels.add(channel);
                addMatchingChannel(filteredChannels, cataName);
            }
        }
    }

    // 根据当前分类刷新过滤后的频道列表
    public void refreshFilteredChannels() {
        filteredChannels.clear();
        listIndex = 0;
        for (Channel channel : getAllChannels()) {
            if (channel.getCategory().contains(getCurrentCategory().getId())) {
                filteredChannels.add(channel);
                addMatchingChannel(filteredChannels, getCurrentCategory().getId());
            }
        }
        pageIndex = 0;
    }

    // 根据频道名称选择频道并跳转到对应分类与频道
    public void selectChannelByName(String name) {
        // Used only when the matched channel's category string contains no category id; the list
        // is then built for "a" while cataIndex stays where it was.
        String cataName = "a";
        channelName = name;
        normalizeChannelName();
        Logger.log("initXFList:" + channelName);
        boolean found = false;
        Iterator<Channel> iter = getAllChannels().iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            Channel matchCh = iter.next();
            if (matchCh.getName().equals(channelName)) {
                found = true;
                filteredChannels.clear();
                int catIdx = 0;
                // The first category in store order whose id occurs in the channel's category
                // string wins, so a channel listed under several categories opens in the earliest
                // one.
                for (Category cata : getCategories()) {
                    if (matchCh.getCategory().contains(cata.getId())) {
                        cataName = cata.getId();
                        setCataIndex(catIdx);
                        break;
                    }
                    catIdx = catIdx + 1;
                }
                listIndex = 0;
                // chIdx follows each entry's future position in filteredChannels: one step per
                // channel and one more when an insertion followed it. Example: if an extra channel
                // is inserted after the first channel, the second channel gets index 2.
                int chIdx = 0;
                for (Channel channel : getAllChannels()) {
                    if (channel.getCategory().contains(cataName)) {
                        // Checked before the add, so chIdx is the index this channel is about to
                        // take; if the name occurs twice in the category, the later one is
                        // selected.
                        if (channel.getName().equals(channelName)) {
                            setChannelIndex(chIdx);
                        }
                        filteredChannels.add(channel);
                        if (addMatchingChannel(filteredChannels, cataName)) {
                            chIdx = chIdx + 1;
                        }
                        chIdx = chIdx + 1;
                    }
                }
                break;
            }
        }
        if (!found) {
            Iterator<Channel> iter2 = getAllChannels().iterator();
            while (true) {
                if (iter2.hasNext()) {
                    Channel matchCh = iter2.next();
                    // The substring test runs both ways, so "湖南" matches "湖南卫视" and "湖南卫视HD"
                    // matches "湖南卫视".
                    if (matchCh.getName().contains(channelName) || channelName.contains(matchCh.getName())) {
                        if (!found) {
                            filteredChannels.clear();
                        }
                        found = true;
                    } else {
                        continue;
                    }
                    int catIdx = 0;
                    for (Category cata : getCategories()) {
                        if (matchCh.getCategory().contains(cata.getId())) {
                            cataName = cata.getId();
                            setCataIndex(catIdx);
                            break;
                        }
                        catIdx = catIdx + 1;
                    }
                    listIndex = 0;
                    int chIdx = 0;
                    for (Channel channel : getAllChannels()) {
                        if (channel.getCategory().contains(cataName)) {
                            // Every channel in the category that passes the loose test moves the
                            // selection, so the last such channel is the one selected.
                            if (channel.getName().contains(channelName) || channelName.contains(channel.getName())) {
                                setChannelIndex(chIdx);
                            }
                            filteredChannels.add(channel);
                            if (addMatchingChannel(filteredChannels, cataName)) {
                                chIdx = chIdx + 1;
                            }
                            chIdx = chIdx + 1;
                        }
                    }
                    break;
                } else {
                    break;
                }
            }
        }
        if (!found) {
            // When nothing matches, filteredChannels and the indexes are left unchanged and only a
            // toast is shown.
            Toast.makeText(AppConfig.context, "没有找到你想看的节目，请观看其他节目！", Toast.LENGTH_LONG).show();
        }
        pageIndex = 0;
    }

    // 根据频道号码选择频道
    public void selectChannelByNumber(int channelNum) {
        String cataName = "a";
        boolean found = false;
        Iterator<Channel> iter = getAllChannels().iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            Channel matchCh = iter.next();
            // Numbers are zero-padded by formatNumber, so "007" parses to 7 and matches channelNum
            // 7. A non-numeric number string throws NumberFormatException out of this method.
            if (Integer.parseInt(matchCh.getNumber()) == channelNum) {
                found = true;
                filteredChannels.clear();
                int catIdx = 0;
                for (Category cata : getCategories()) {
                    if (matchCh.getCategory().contains(cata.getId())) {
                        cataName = cata.getId();
                        setCataIndex(catIdx);
                        break;
                    }
                    catIdx = catIdx + 1;
                }
                listIndex = 0;
                int chIdx = 0;
                for (Channel channel : getAllChannels()) {
                    if (channel.getCategory().contains(cataName)) {
                        // Numbers come from the shared counter and are not repeated, so at most
                        // one channel here sets the index.
                        if (Integer.parseInt(channel.getNumber()) == channelNum) {
                            setChannelIndex(chIdx);
                        }
                        filteredChannels.add(channel);
                        if (addMatchingChannel(filteredChannels, cataName)) {
                            chIdx = chIdx + 1;
                        }
                        chIdx = chIdx + 1;
                    }
                }
                break;
            }
        }
        if (!found) {
            Toast.makeText(AppConfig.context, "没有找到你想看的频道，请观看其他频道！", Toast.LENGTH_LONG).show();
        }
        pageIndex = 0;
    }

    // 恢复之前的选择状态（优先根据 channelName 定位，否则使用默认分类）
    public void restoreSelection() {
        String cataName = "a";
        boolean handled = false;
        // Clears the list first, so whichever branch runs builds the list from empty.
        filteredChannels.clear();
        if (channelName != null) {
            Iterator<Channel> iter = getAllChannels().iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                Channel matchCh = iter.next();
                if (matchCh.getName().equals(channelName)) {
                    handled = true;
                    int catIdx = 0;
                    for (Category cata : getCategories()) {
                        if (matchCh.getCategory().contains(cata.getId())) {
                            cataName = cata.getId();
                            setCataIndex(catIdx);
                            break;
                        }
                        catIdx = catIdx + 1;
                    }
                    listIndex = 0;
                    int chIdx = 0;
                    for (Channel channel : getAllChannels()) {
                        if (channel.getCategory().contains(cataName)) {
                            if (channel.getName().equals(channelName)) {
                                setChannelIndex(chIdx);
                            }
                            filteredChannels.add(channel);
                            if (addMatchingChannel(filteredChannels, cataName)) {
                                chIdx = chIdx + 1;
                            }
                            chIdx = chIdx + 1;
                        }
                    }
                    break;
                }
            }
            // The substring pass stops at the first channel that matches, as in
            // selectChannelByName.
            if (!handled) {
                Iterator<Channel> iter2 = getAllChannels().iterator();
                while (true) {
                    if (iter2.hasNext()) {
                        Channel matchCh = iter2.next();
                        if (matchCh.getName().contains(channelName) || channelName.contains(matchCh.getName())) {
                            handled = true;
                            int catIdx = 0;
                            for (Category cata : getCategories()) {
                                if (matchCh.getCategory().contains(cata.getId())) {
                                    cataName = cata.getId();
                                    setCataIndex(catIdx);
                                    break;
                                }
                                catIdx = catIdx + 1;
                            }
                            listIndex = 0;
                            int chIdx = 0;
                            for (Channel channel : getAllChannels()) {
                                if (channel.getCategory().contains(cataName)) {
                                    if (channel.getName().contains(channelName) || channelName.contains(channel.getName())) {
                                        setChannelIndex(chIdx);
                                    }
                                    filteredChannels.add(channel);
                                    if (addMatchingChannel(filteredChannels, cataName)) {
                                        chIdx = chIdx + 1;
                                    }
                                    chIdx = chIdx + 1;
                                }
                            }
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        if (!handled) {
            // A default of "*" skips this step. Otherwise the first category whose id occurs in
            // AppConfig.defaultCategory is chosen and the channel index is reset to 0. If none
            // occurs, cataName stays "*" and only channels whose category contains "*" are taken.
            if (!AppConfig.defaultCategory.equals("*")) {
                cataName = "*";
                int catIdx = 0;
                for (Category cata : getCategories()) {
                    if (AppConfig.defaultCategory.contains(cata.getId())) {
                        cataName = cata.getId();
                        setCataIndex(catIdx);
                        setChannelIndex(0);
                        break;
                    }
                    catIdx = catIdx + 1;
                }
                listIndex = 0;
                for (Channel channel : getAllChannels()) {
                    if (channel.getCategory().contains(cataName)) {
                        handled = true;
                        filteredChannels.add(channel);
                        addMatchingChannel(filteredChannels, AppConfig.defaultCategory);
                    }
                }
            }
            // Reached when no name matched and either the default category is "*" or no channel
            // fell in the resolved category; it uses the cataIndex saved earlier.
            if (!handled) {
                listIndex = 0;
                for (Channel channel : getAllChannels()) {
                    if (channel.getCategory().contains(getCurrentCategory().getId())) {
                        filteredChannels.add(channel);
                        addMatchingChannel(filteredChannels, getCurrentCategory().getId());
                    }
                }
            }
            // Selects the first list entry whose name matches AppConfig.defaultChannel by
            // substring either way; if none matches, the index set earlier stays.
            if (!AppConfig.defaultChannel.equals("*")) {
                int chIdx = 0;
                for (Channel channel : getFilteredChannels()) {
                    if (channel.getName().contains(AppConfig.defaultChannel) || AppConfig.defaultChannel.contains(channel.getName())) {
                        setChannelIndex(chIdx);
                        break;
                    }
                    chIdx = chIdx + 1;
                }
            }
        }
        pageIndex = 0;
    }

    // 根据列表索引选择频道（fromAllChannels 为 false 时使用过滤列表）
    public void selectItem(int index, boolean fromAllChannels) {
        if (getFilteredChannels().size() > 0) {
            String cataName;
            String channelName;
            if (fromAllChannels) {
                cataName = getAllChannels().get(index).getCategory();
                channelName = getAllChannels().get(index).getName();
            } else {
                cataName = getFilteredChannels().get(index).getCategory();
                channelName = getFilteredChannels().get(index).getName();
            }
            // If no category id occurs in the category string, catIdx ends equal to the category
            // count and setCataIndex wraps it to 0.
            int catIdx = 0;
            for (Category cata : getCategories()) {
                if (cataName.contains(cata.getId())) {
                    break;
                }
                catIdx = catIdx + 1;
            }
            setCataIndex(catIdx);
            listIndex = 0;
            boolean dataReady = false;
            for (Channel channel : getAllChannels()) {
                if (channel.getCategory().contains(getCurrentCategory().getId())) {
                    // The list is cleared only once a channel of the new category turns up, so a
                    // category with no channels leaves the previous list in place.
                    if (!dataReady) {
                        filteredChannels.clear();
                        dataReady = true;
                    }
                    filteredChannels.add(channel);
                    addMatchingChannel(filteredChannels, getCurrentCategory().getId());
                }
            }
            // If no entry has the name, chIdx ends equal to the list size; later reads then
            // correct it, to 0 in getChannelIndex or to the last entry in getCurrentChannel.
            int chIdx = 0;
            for (Channel channel : filteredChannels) {
                if (channelName.equals(channel.getName())) {
                    break;
                }
                chIdx = chIdx + 1;
            }
            setChannelIndex(chIdx);
        }
    }

    // 将数字格式化为指定宽度的字符串，高位补零
    public String formatNumber(int num, int width) {
        StringBuilder sb = new StringBuilder("00000");
        StringBuilder digits = new StringBuilder("" + num);
        if (digits.length() >= width) {
            return digits.toString();
        }
        return sb.substring(0, width - digits.length()) + digits;
    }

    public boolean getNeedsRefresh() {
        return needsRefresh;
    }

    /**
     * Only affects category lines of type '&', and only during the next loadChannelData.
     */
    public void setNeedsRefresh(boolean refresh) {
        needsRefresh = refresh;
    }

    // 同步 GT 列表：版本号变化时下载列表文件
    public void syncGtList(int serverVersion) {
        int oldVersion = Prefs.getInstance().getInt(AppConfig.gtListVersionKey, 0);
        Logger.log("GTLIST_N:" + serverVersion + ",Old:" + oldVersion);
        if (serverVersion != oldVersion) {
            if (serverVersion > 0) {
                FileDownloader.download(AppConfig.listBaseUrl + AppConfig.gtListFile, AppConfig.gtListFile, new DownloadCallback() {
                    @Override
                    public void onFinish() {
                        Logger.log("GTList Down Finish");
                        Prefs.getInstance().putInt(AppConfig.gtListVersionKey, serverVersion);
                    }

                    @Override
                    public void onError(String type) {
                        Logger.log(type);
                    }
                });
            }
        } else {
            // Versions already match, so this writes back the same value.
            Prefs.getInstance().putInt(AppConfig.gtListVersionKey, serverVersion);
        }
    }

    // 同步 VIP 列表：版本号变化时下载列表文件
    public void syncVipList(int serverVersion) {
        int oldVersion = Prefs.getInstance().getInt(AppConfig.vipListVersionKey, 0);
        Logger.log("VIPLIST_N:" + serverVersion + ",Old:" + oldVersion);
        if (serverVersion != oldVersion) {
            if (serverVersion > 0) {
                FileDownloader.download(AppConfig.listBaseUrl + AppConfig.vipListFile, AppConfig.vipListFile, new DownloadCallback() {
                    @Override
                    public void onFinish() {
                        Logger.log("VIPList Down Finish");
                        Prefs.getInstance().putInt(AppConfig.vipListVersionKey, serverVersion);
                    }

                    @Override
                    public void onError(String type) {
                        Logger.log(type);
                    }
                });
            }
        } else {
            Prefs.getInstance().putInt(AppConfig.vipListVersionKey, serverVersion);
        }
    }

    // 同步 GW 列表：版本号变化时下载列表文件
    public void syncGwList(int serverVersion) {
        int oldVersion = Prefs.getInstance().getInt(AppConfig.gwListVersionKey, 0);
        Logger.log("GWLIST_N:" + serverVersion + ",Old:" + oldVersion);
        if (serverVersion != oldVersion) {
            if (serverVersion > 0) {
                FileDownloader.download(AppConfig.listBaseUrl + AppConfig.gwListFile, AppConfig.gwListFile, new DownloadCallback() {
                    @Override
                    public void onFinish() {
                        Logger.log("GWList Down Finish");
                        Prefs.getInstance().putInt(AppConfig.gwListVersionKey, serverVersion);
                    }

                    @Override
                    public void onError(String type) {
                        Logger.log(type);
                    }
                });
            }
        } else {
            Prefs.getInstance().putInt(AppConfig.gwListVersionKey, serverVersion);
        }
    }

    // 同步 DF 列表：版本号变化时下载列表文件
    public void syncDfList(int serverVersion) {
        int oldVersion = Prefs.getInstance().getInt(AppConfig.dfListVersionKey, 0);
        Logger.log("DFLIST_N:" + serverVersion + ",Old:" + oldVersion);
        if (serverVersion != oldVersion) {
            if (serverVersion > 0) {
                FileDownloader.download(AppConfig.listBaseUrl + AppConfig.dfListFile, AppConfig.dfListFile, new DownloadCallback() {
                    @Override
                    public void onFinish() {
                        Logger.log("DFList Down Finish");
                        Prefs.getInstance().putInt(AppConfig.dfListVersionKey, serverVersion);
                    }

                    @Override
                    public void onError(String type) {
                        Logger.log(type);
                    }
                });
            }
        } else {
            Prefs.getInstance().putInt(AppConfig.dfListVersionKey, serverVersion);
        }
    }

    // 同步 TV 列表：版本号变化时下载，下载完成后若数据已加载则重新加载并通知界面
    public void syncTvList(int serverVersion) {
        int oldVersion = Prefs.getInstance().getInt(AppConfig.tvListVersionKey, 0);
        Logger.log("TVLIST_N:" + serverVersion + ",Old:" + oldVersion);
        if (serverVersion != oldVersion) {
            if (serverVersion > 0) {
                FileDownloader.download(AppConfig.listBaseUrl + AppConfig.tvListFile, AppConfig.tvListFile, new DownloadCallback() {
                    @Override
                    public void onFinish() {
                        Prefs.getInstance().putInt(AppConfig.tvListVersionKey, serverVersion);
                        // Reloading is skipped until the first load has finished, because before
                        // that the store and activity may not exist yet. A reload reruns the full
                        // chain, including restoreSelection.
                        if (dataLoaded) {
                            loadChannelData(true);
                            // Message 2002 is sent only after the reload has finished, so the
                            // handler sees the rebuilt lists.
                            handler.sendEmptyMessage(2002);
                        }
                    }

                    @Override
                    public void onError(String type) {
                        Logger.log(type);
                    }
                });
            }
        } else {
            Prefs.getInstance().putInt(AppConfig.tvListVersionKey, serverVersion);
        }
    }

    // 解析 JSON 格式的频道数据
    public void parseChannelJson(String json) {
        try {
            JSONArray arr = new JSONArray(json);
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject obj = arr.getJSONObject(i);
                    String entityId = obj.optString("entityId");
                    JSONArray zhArr = obj.getJSONArray("zhztVList");
                    if (zhArr != null && zhArr.length() > 0) {
                        for (int j = 0; j < zhArr.length(); ++j) {
                            JSONObject item = zhArr.getJSONObject(j);
                            String sourceId = item.optString("sourceid");
                            String srcName = item.optString("source_video_name");
                            Channel ch = new Channel();
                            ch.setName(srcName, false);
                            ch.setCategory("z");
                            ch.setPlayOption(Channel.PLAY_OPTION_ENTITY);
                            ch.addSource(entityId + "," + sourceId);
                            // Numbering continues from whatever the list loaders reached.
                            String numStr = formatNumber(nextNumber++, 3);
                            ch.setNumber(numStr);
                            store.addChannel(ch);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    // 加载频道数据：优先从缓存文件读取，解析内容构建分类和频道列表
    public void loadChannelData(boolean useCache) {
        InputStream is = null;
        InputStreamReader inputReader;
        BufferedReader bReader;
        String line;
        Channel pendingChannel = null;
        if (useCache) {
            try {
                String cachePath = StorageUtil.getDataDir();
                File cacheFile = new File(cachePath, AppConfig.tvListFile);
                if (cacheFile.exists()) {
                    is = new FileInputStream(cacheFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
                is = null;
            }
        }
        try {
            // An empty cached file is treated like a missing one: it is closed and the asset is
            // opened instead.
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = activity.getResources().getAssets().open(AppConfig.tvListFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            // The store is cleared only after a stream has opened, so if neither source opens, the
            // previous channels and categories are kept.
            if (is != null) {
                store.getHiddenCategories().clear();
                store.getCategories().clear();
                store.getChannels().clear();
                inputReader = new InputStreamReader(is, "UTF-8");
                bReader = new BufferedReader(inputReader);
                // Restarts numbering here, so a reload gives the same numbers to the same list.
                nextNumber = 1;
                prepareStore(store);
                // Each line is one record: "cata,id,name,type" declares a category,
                // "ch,name,category" starts a channel, and any other line is a source added to the
                // most recent channel. A source line before any channel throws, and the per-line
                // catch logs and skips it.
                while ((line = bReader.readLine()) != null) {
                    try {
                        AppConfig.encodedList = true;
                        if (AppConfig.encodedList) {
                            // Each raw line goes through Transformer instance 3 before parsing; a
                            // line that becomes null or empty is skipped.
                            line = Transformer.getInstance(3).transform(line);
                            if (line == null || line.length() == 0) {
                                continue;
                            }
                        }
                        if (line.startsWith("cata,")) {
                            String[] parts = line.split(",");
                            // A category line with fewer than four fields throws here, and only
                            // that line is skipped.
                            String catType = parts[3];
                            Category cat = new Category();
                            cat.setId(parts[1]);
                            cat.setName(parts[2]);
                            // The markers are checked in order: '&' needs privateCategoryMode 1
                            // and needsRefresh, '#' needs extraSourceLevel above 0, and '$' needs
                            // vipLevel above 0. '@' goes to the hidden list and anything else is
                            // shown. A type holding two markers, such as "&#", is judged by the
                            // first.
                            if (catType.contains("&")) {
                                if (AppConfig.privateCategoryMode == 1 && getNeedsRefresh()) {
                                    store.addCategory(cat);
                                }
                            } else if (catType.contains("#")) {
                                if (AppConfig.extraSourceLevel > 0) {
                                    store.addCategory(cat);
                                }
                            } else if (catType.contains("$")) {
                                if (AppConfig.vipLevel > 0) {
                                    store.addCategory(cat);
                                }
                            } else if (catType.contains("@")) {
                                store.addHiddenCategory(cat);
                            } else {
                                store.addCategory(cat);
                            }
                        } else if (line.startsWith("ch,")) {
                            String[] parts = line.split(",");
                            pendingChannel = new Channel();
                            pendingChannel.setName(parts[1], false);
                            pendingChannel.setCategory(parts[2]);
                            String numStr = formatNumber(nextNumber++, 3);
                            pendingChannel.setNumber(numStr);
                            store.addChannel(pendingChannel);
                        } else {
                            pendingChannel.addSource(line);
                        }
                    } catch (Exception e) {
                        Logger.log(line);
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                    }
                }
                bReader.close();
                // Marks a completed read, which syncTvList checks before reloading.
                dataLoaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        // If the cache yields no channels at all, the method runs once more from the asset.
        // Otherwise the chain moves on to loadDfList, even when the asset also yielded nothing.
        if (useCache && store.getChannelCount() <= 0) {
            loadChannelData(false);
        } else {
            loadDfList(true);
        }
    }

    // 加载 DF 列表文件，并用会话中的名称设置 j 分类
    public void loadDfList(boolean useCache) {
        InputStream is = null;
        InputStreamReader inputReader;
        BufferedReader bReader;
        String line;
        Channel pendingChannel = null;
        if (useCache) {
            try {
                String cachePath = StorageUtil.getDataDir();
                File cacheFile = new File(cachePath, AppConfig.dfListFile);
                if (cacheFile.exists()) {
                    is = new FileInputStream(cacheFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
                is = null;
            }
        }
        try {
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = activity.getResources().getAssets().open(AppConfig.dfListFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            if (is != null) {
                inputReader = new InputStreamReader(is, "UTF-8");
                bReader = new BufferedReader(inputReader);
                while ((line = bReader.readLine()) != null) {
                    try {
                        AppConfig.encodedList = true;
                        if (AppConfig.encodedList) {
                            line = Transformer.getInstance(3).transform(line);
                            if (line == null || line.length() == 0) {
                                continue;
                            }
                        }
                        if (line.startsWith("cata,")) {
                            String[] parts = line.split(",");
                            String catName = parts[2];
                            String catType = parts[3];
                            Category cat = new Category();
                            cat.setId(parts[1]);
                            // The suffix matters to the region step below. A category named "广东"
                            // is stored as "广东节目", and that name still contains the region name
                            // "广东".
                            cat.setName(catName + "节目");
                            if (catType.contains("@")) {
                                store.addHiddenCategory(cat);
                            } else {
                                store.addCategory(cat);
                            }
                        } else if (line.startsWith("ch,")) {
                            String[] parts = line.split(",");
                            pendingChannel = new Channel();
                            pendingChannel.setName(parts[1], false);
                            pendingChannel.setCategory(parts[2]);
                            String numStr = formatNumber(nextNumber++, 3);
                            pendingChannel.setNumber(numStr);
                            store.addChannel(pendingChannel);
                        } else {
                            pendingChannel.addSource(line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                    }
                }
                bReader.close();

                // If any call in this chain throws, the outer catch skips the region step, but the
                // code after it still finishes the chain.
                String regionName = Session.getInstance().getLocationInfo().getRegion().getName();
                for (Category cat : store.getCategories()) {
                    // Only the first category whose name matches the region, equal or by substring
                    // either way, is handled.
                    if (cat.getName().equals(regionName) || cat.getName().contains(regionName) || regionName.contains(cat.getName())) {
                        Iterator<Channel> ch = store.getChannels().iterator();
                        while (ch.hasNext()) {
                            Channel next = ch.next();
                            if (next.getCategory().contains(cat.getId())) {
                                next.setCategory(next.getCategory() + "j");
                                break;
                            }
                        }
                        // The category with id "j" is renamed after the region, for example
                        // "广东节目".
                        for (Category sc : store.getCategories()) {
                            if (sc.getId().equals("j")) {
                                sc.setName(regionName + "节目");
                                break;
                            }
                        }
                        // Adds "j" to the category string of each channel in the matched category;
                        // since membership is a substring test, those channels also appear under
                        // the "j" category.
                        for (Channel pc : store.getChannels()) {
                            if (pc.getCategory().contains(cat.getId())) {
                                pc.setCategory(pc.getCategory() + "j");
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        // The count covers the whole store, including the main list, so the retry from assets
        // happens only when the store is still completely empty.
        if (useCache && store.getChannelCount() <= 0) {
            loadDfList(false);
        } else {
            // The extra lists are loaded before the snapshot and the rules. That way ChannelCache
            // and applyCategoryRules both see them, and restoreSelection runs last on the final
            // channels.
            loadGwList();
            if (AppConfig.gtListLevel > 0) {
                loadGtList();
            }
            if (AppConfig.vipLevel > 0) {
                loadVipList();
            }
            ChannelCache.getInstance().setChannels(store.getChannels());
            applyCategoryRules();
            restoreSelection();
            if (AppConfig.extraSourceLevel > 0) {
                sourceLoader.load(activity, handler);
            }
        }
    }

    // 加载 GW 频道列表，填充 a/b/d/通配插入列表
    public void loadGwList() {
        InputStream is = null;
        InputStreamReader inputReader;
        BufferedReader bReader;
        String line;
        Channel pendingChannel = null;
        Channel insertCopy = null;
        try {
            String cachePath = StorageUtil.getDataDir();
            File cacheFile = new File(cachePath, AppConfig.gwListFile);
            if (cacheFile.exists()) {
                is = new FileInputStream(cacheFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
            is = null;
        }
        try {
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = activity.getResources().getAssets().open("gw.txt");
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            // The four insertion lists are emptied only when a stream has opened, so a failed open
            // keeps the previous ones.
            if (is != null) {
                wildcardChannels.clear();
                channelsA.clear();
                channelsB.clear();
                channelsD.clear();
                inputReader = new InputStreamReader(is, "UTF-8");
                bReader = new BufferedReader(inputReader);
                while ((line = bReader.readLine()) != null) {
                    try {
                        if (line.startsWith("ch,")) {
                            String[] parts = line.split(",");
                            // The type field decides where a channel goes. 'c' adds a regular copy
                            // to the store plus a separate copy to the insertion lists, both
                            // flagged inserted. '0' puts the channel only in the insertion lists,
                            // and anything else makes it a plain store channel.
                            String chType = parts[2];
                            pendingChannel = new Channel();
                            pendingChannel.setName(parts[1], false);
                            pendingChannel.setCategory(parts[2]);
                            // Each channel line uses two numbers, one per copy. Starting at 40,
                            // the store copy gets "040" and the insertion copy "041".
                            String numStr = formatNumber(nextNumber++, 3);
                            pendingChannel.setNumber(numStr);
                            insertCopy = new Channel();
                            insertCopy.setName(parts[1], false);
                            insertCopy.setCategory(parts[2]);
                            String numStr2 = formatNumber(nextNumber++, 3);
                            insertCopy.setNumber(numStr2);
                            if (chType.contains("c")) {
                                pendingChannel.setInserted(true);
                                insertCopy.setInserted(true);
                                // The fourth field picks the insertion lists by letter, so "ab"
                                // puts the same object in both the 'a' and 'b' lists. It must be
                                // present for types 'c' and '0', or the line is skipped.
                                if (parts[3].contains("a")) {
                                    channelsA.add(insertCopy);
                                }
                                if (parts[3].contains("b")) {
                                    channelsB.add(insertCopy);
                                }
                                if (parts[3].contains("d")) {
                                    channelsD.add(insertCopy);
                                }
                                if (parts[3].contains("*")) {
                                    wildcardChannels.add(insertCopy);
                                }
                                store.addChannel(pendingChannel);
                            } else if (chType.contains("0")) {
                                pendingChannel.setInserted(true);
                                if (parts[3].contains("a")) {
                                    channelsA.add(pendingChannel);
                                }
                                if (parts[3].contains("b")) {
                                    channelsB.add(pendingChannel);
                                }
                                if (parts[3].contains("d")) {
                                    channelsD.add(pendingChannel);
                                }
                                if (parts[3].contains("*")) {
                                    wildcardChannels.add(pendingChannel);
                                }
                            } else {
                                store.addChannel(pendingChannel);
                            }
                        } else {
                            // Sources go to both copies, so store and insertion copies of a 'c'
                            // channel play the same streams.
                            pendingChannel.addSource(line);
                            insertCopy.addSource(line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                    }
                }
                bReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    // 加载 GT 频道列表文件
    public void loadGtList() {
        InputStream is = null;
        InputStreamReader inputReader;
        BufferedReader bReader;
        String line;
        Channel pendingChannel = null;
        try {
            String cachePath = StorageUtil.getDataDir();
            File cacheFile = new File(cachePath, AppConfig.gtListFile);
            if (cacheFile.exists()) {
                is = new FileInputStream(cacheFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
            is = null;
        }
        try {
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = activity.getResources().getAssets().open(AppConfig.gtListFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            if (is != null) {
                inputReader = new InputStreamReader(is, "UTF-8");
                bReader = new BufferedReader(inputReader);
                while ((line = bReader.readLine()) != null) {
                    try {
                        if (line.startsWith("ch,")) {
                            String[] parts = line.split(",");
                            String chType = parts[2];
                            pendingChannel = new Channel();
                            pendingChannel.setName(parts[1], false);
                            pendingChannel.setCategory(chType);
                            String numStr = formatNumber(nextNumber++, 3);
                            pendingChannel.setNumber(numStr);
                            store.addChannel(pendingChannel);
                        } else {
                            pendingChannel.addSource(line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                    }
                }
                bReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    // 加载 VIP 频道列表文件
    public void loadVipList() {
        InputStream is = null;
        InputStreamReader inputReader;
        BufferedReader bReader;
        String line;
        Channel pendingChannel = null;
        try {
            String cachePath = StorageUtil.getDataDir();
            File cacheFile = new File(cachePath, AppConfig.vipListFile);
            if (cacheFile.exists()) {
                is = new FileInputStream(cacheFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
            is = null;
        }
        try {
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = activity.getResources().getAssets().open(AppConfig.vipListFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            if (is != null) {
                inputReader = new InputStreamReader(is, "UTF-8");
                bReader = new BufferedReader(inputReader);
                while ((line = bReader.readLine()) != null) {
                    try {
                        if (line.startsWith("ch,")) {
                            String[] parts = line.split(",");
                            String chType = parts[2];
                            pendingChannel = new Channel();
                            pendingChannel.setName(parts[1], false);
                            pendingChannel.setCategory(chType);
                            String numStr = formatNumber(nextNumber++, 3);
                            pendingChannel.setNumber(numStr);
                            store.addChannel(pendingChannel);
                        } else {
                            pendingChannel.addSource(line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                    }
                }
                bReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    // 应用规则注册表中的频道规则：锁定频道或替换播放参数
    private void applyCategoryRules() {
        List<Rule> rules = RuleRegistry.getInstance().getRules();
        for (Channel ch : store.getChannels()) {
            for (Rule rule : rules) {
                if (ch.getName().contains(rule.getName()) || rule.getName().contains(ch.getName())) {
                    switch (rule.getType()) {
                        case 1:
                            // Replacing the whole category string removes the channel from every
                            // category whose id is not "?".
                            ch.setCategory("?");
                            ch.setLocked(true);
                            break;
                        case 2:
                            if (AppConfig.isEnabled(rule.getKey())) {
                                ch.setCategory("?");
                                ch.setLocked(true);
                            }
                            break;
                        case 3:
                        case 4:
                            // Unlike type 2, this checks the rule's name rather than its key.
                            if (AppConfig.isEnabled(rule.getName())) {
                                ch.setPlayOption(rule.getPlayOption());
                                ch.setPlayParam(rule.getPlayParam());
                            }
                            break;
                    }
                    Logger.log("-------" + ch.getName() + " " + rule.getType() + " " + ch.isLocked() + " " + ch.getPlayOption() + " " + ch.getPlayParam());
                }
            }
        }
    }

    private void prepareStore(ChannelStore store) {
    }
}
