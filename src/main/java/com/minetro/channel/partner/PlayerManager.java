/*
 * Lazy singleton that tracks installation of one partner player package through
 * PartnerApp.refresh. It is a different class from com.minetro.player.PlayerManager.
 */
package com.minetro.channel.partner;

// 合作播放器 com.cloudmedia.videoplayer
public class PlayerManager extends PartnerApp {
    private static PlayerManager instance;

    private PlayerManager() {
        super("com.cloudmedia.videoplayer");
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }
}
