/*
 * Persists which channels are favorites as one comma-joined string of names under FAVORITES_KEY,
 * and later sets favorite again on channels whose names appear there. save rewrites the whole set
 * each time, so a favorite missing from the given list drops out, while restore only sets flags to
 * true and never clears any.
 */
package com.minetro.channel;

import com.minetro.util.Prefs;

import java.util.Arrays;
import java.util.List;

// 保存用户改动过的频道状态：收藏的频道名称，逗号分隔存入 Prefs
public class ChannelRecorder {
    public static final String FAVORITES_KEY = "fav_channels";
    private static ChannelRecorder instance;

    public static ChannelRecorder getInstance() {
        if (instance == null) {
            instance = new ChannelRecorder();
        }
        return instance;
    }

    public void save(List<Channel> channels) {
        if (channels == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (Channel channel : channels) {
            if (channel.isFavorite()) {
                // Puts a comma only between names: favorites A and B are stored as "A,B".
                names.append(names.length() > 0 ? "," : "").append(channel.getName());
            }
        }
        Prefs.getInstance().putString(FAVORITES_KEY, names.toString());
    }

    // 保存过名称的频道重新成为收藏
    public void restore(List<Channel> channels) {
        if (channels == null) {
            return;
        }
        // Matching is by exact name, so a channel name that itself contains a comma is split apart
        // when stored and will not match on restore.
        List<String> names = Arrays.asList(Prefs.getInstance().getString(FAVORITES_KEY, "").split(","));
        for (Channel channel : channels) {
            if (names.contains(channel.getName())) {
                channel.setFavorite(true);
            }
        }
    }
}
