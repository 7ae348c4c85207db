/*
 * Mutable record of one channel, filled by setters while lists are parsed and read when the
 * channel is played. Sources keep their insertion order, and duplicates are only avoided if the
 * caller checks first. The default playOption 0 matches none of the three constants, so
 * LiveActivity's default branch plays the source as a stream address.
 */
package com.minetro.channel;

import java.util.ArrayList;
import java.util.List;

// 频道：名称、分类串（可含多个分类 id）、号码、播放源、播放方式与参数、插入/收藏/锁定标记
public class Channel {
    // 播放方式：网页播放（播放参数为网页地址）、经解析页播放、源为 "entityId,sourceId" 由支付 SDK 的直播接口播放
    public static final int PLAY_OPTION_WEB = 1;
    public static final int PLAY_OPTION_WEB_PROXY = 2;
    public static final int PLAY_OPTION_ENTITY = 3;

    private String name;
    private String category;
    private String number;
    private List<String> sources = new ArrayList<>();
    private int playOption = 0;
    private String playParam;
    private boolean inserted = false;
    private boolean favorite = false;
    private boolean locked = false;

    public String getName() {
        return name;
    }

    // trim 为 true 时去掉名称两端的空白
    public void setName(String name, boolean trim) {
        // Keeping spaces with trim false matters because favorites and extra sources find channels
        // by exact name equality.
        this.name = trim ? name.trim() : name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the list itself rather than a copy, so changes made through it change this channel.
     */
    public List<String> getSources() {
        return sources;
    }

    public void addSource(String source) {
        sources.add(source);
    }

    public int getPlayOption() {
        return playOption;
    }

    public void setPlayOption(int playOption) {
        this.playOption = playOption;
    }

    public String getPlayParam() {
        return playParam;
    }

    public void setPlayParam(String playParam) {
        this.playParam = playParam;
    }

    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
