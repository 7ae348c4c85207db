/*
 * Process-wide static settings that other code reads and writes directly: current contexts and
 * activities, mode switches, list file names with their version keys, server addresses, source
 * image keys, and channel-insertion settings. No field is final, so any value here can be replaced
 * at run time, and every reader sees the latest assignment. Only isEnabled and isLocked derive
 * anything; the remaining members are plain values.
 */
package com.minetro.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

// 全局配置：上下文、各种模式、列表文件与版本键、服务器地址、插入频道设置
public class AppConfig {
    // 上下文：由最近创建的界面（或先于界面启动的语音服务）设置
    public static Application appContext;
    public static Activity activity;
    public static Context context;
    public static Context currentContext;
    public static Activity currentActivity;

    // 模式
    public static int startMode = 0;            // 1：不看设置，开机即启动
    public static int exitMode = 1;             // 退出方式，见 ExitController
    public static int privateCategoryMode = 1;  // 1：允许连按菜单开启 & 分类
    public static int extraSourceLevel = 0;     // >0：显示 # 分类并加载额外源
    public static int vipLevel = 0;             // >0：显示 $ 分类并加载 VIP 列表
    public static int gtListLevel = 1;          // >0：加载 GT 列表

    // 列表文件（assets 中自带，下载后存放在数据目录）与其版本键
    public static String tvListFile = "tvlist.txt";
    public static String dfListFile = "dflist.txt";
    public static String gwListFile = "gw.txt";
    public static String gtListFile = "gtlist.txt";
    public static String vipListFile = "viplist.txt";
    public static String tvListVersionKey = "tvlist_version";
    public static String dfListVersionKey = "dflist_version";
    public static String gwListVersionKey = "gwlist_version";
    public static String gtListVersionKey = "gtlist_version";
    public static String vipListVersionKey = "viplist_version";
    public static boolean encodedList = false;

    // 服务器：图片与列表的下载地址（设置项，可以指向本机）
    public static String baseUrl = "http://127.0.0.1:8080/files/";
    public static String listBaseUrl = "http://127.0.0.1:8080/files/";

    // 支付 SDK 的渠道类型与更新检查的应用 id
    public static String sdkType = "demo";
    public static int updateAppId = 1001;

    // 源图片：每个源一个 <key>.png，版本串每位对应一个源；角标轮换的位置与状态
    public static String sourceList = "yd,lt,dx";
    public static String sourceVersionKey = "source_versions";
    public static String slotIndexKey = "slot_index";
    public static String slotStatesKey = "slot_states";

    // 插入频道：这两类分类插入 GW 列表中的频道，a/b 两个列表用两个间隔的平均值
    public static String primaryInsertCategory = "ab";
    public static String secondaryInsertCategory = "dw";
    public static int dListInterval = 4;
    public static int wildcardListInterval = 6;

    // 默认分类与频道，"*" 表示不指定
    public static String defaultCategory = "a";
    public static String defaultChannel = "*";

    // 已开启的功能键，逗号分隔，规则按名称或键查询
    public static String enabledKeys = "网络台,代理台";

    /**
     * Matches whole entries only, because both sides are wrapped in commas: with "网络台,代理台", the
     * key "代理台" matches but "代理" does not. A null or empty key never matches.
     */
    public static boolean isEnabled(String key) {
        return key != null && key.length() > 0 && ("," + enabledKeys + ",").contains("," + key + ",");
    }

    // 私有分类未开放时，菜单连按不起作用
    public static boolean isLocked() {
        // True for any privateCategoryMode other than 1, including 0 and negative values.
        return privateCategoryMode != 1;
    }
}
