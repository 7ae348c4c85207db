/*
 * Singleton whose stop halts whichever FFPlayer the player PlayerManager currently holds; with no
 * player registered it does nothing.
 */
package com.minetro.media.playback;

import com.minetro.player.FFPlayer;
import com.minetro.player.PlayerManager;

// 播放控制：停止当前播放器
public class PlaybackController {
    private static PlaybackController instance;

    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public void stop() {
        FFPlayer player = PlayerManager.getInstance().player;
        if (player != null) {
            player.stopPlayback();
        }
    }
}
