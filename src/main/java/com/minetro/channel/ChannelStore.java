/*
 * Container for one load of channel data: shown categories, hidden categories and channels, each
 * kept in insertion order. The getters return the backing lists themselves, so callers can read or
 * change them in place. Nothing here checks for duplicates or links channels to categories.
 */
package com.minetro.channel;

import java.util.ArrayList;
import java.util.List;

// 频道数据：显示的分类、隐藏的分类、全部频道
public class ChannelStore {
    private final List<Category> categories = new ArrayList<>();
    private final List<Category> hiddenCategories = new ArrayList<>();
    private final List<Channel> channels = new ArrayList<>();

    public List<Category> getCategories() {
        return categories;
    }

    public List<Category> getHiddenCategories() {
        return hiddenCategories;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void addCategory(Category category) {
        categories.add(category);
    }

    public void addHiddenCategory(Category category) {
        hiddenCategories.add(category);
    }

    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    public int getChannelCount() {
        return channels.size();
    }
}
