/*
 * Reads and writes the decode and scaling modes straight through Prefs on every call; nothing is
 * cached here. The defaults are 0 for decoding and 3 for scaling, which FFPlayer treats as filling
 * the space. The setters store any int without checking its range.
 */
package com.minetro.player.media;

import com.minetro.util.Prefs;

// 播放设置：解码方式 0 硬解、1 软解；画面比例 2 到 5（见 FFPlayer），保存在 Prefs
public class MediaSettings {
    private static MediaSettings instance;

    public static MediaSettings getInstance() {
        if (instance == null) {
            instance = new MediaSettings();
        }
        return instance;
    }

    public int getDecodeMode() {
        return Prefs.getInstance().getInt("decode_mode", 0);
    }

    public void setDecodeMode(int mode) {
        Prefs.getInstance().putInt("decode_mode", mode);
    }

    public int getScalingMode() {
        return Prefs.getInstance().getInt("scaling_mode", 3);
    }

    public void setScalingMode(int mode) {
        Prefs.getInstance().putInt("scaling_mode", mode);
    }
}
