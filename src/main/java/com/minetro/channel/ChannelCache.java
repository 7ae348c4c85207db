/*
 * Singleton snapshot of a channel list.
 */
package com.minetro.channel;

import java.util.ArrayList;
import java.util.List;

// 频道快照：保存规则应用之前加载到的频道
public class ChannelCache {
    private static ChannelCache instance;
    private List<Channel> channels = new ArrayList<>();

    public static ChannelCache getInstance() {
        if (instance == null) {
            instance = new ChannelCache();
        }
        return instance;
    }

    public void setChannels(List<Channel> channels) {
        // Copying the list means later adds or removes on the caller's list do not change the
        // snapshot, though both lists still share the same Channel objects.
        this.channels = new ArrayList<>(channels);
    }
}
