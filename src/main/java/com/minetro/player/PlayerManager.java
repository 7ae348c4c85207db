/*
 * Singleton holding the current screen's player in a public field. LiveActivity sets it in
 * onCreate, and it is null until then.
 */
package com.minetro.player;

// 持有当前界面的播放器
public class PlayerManager {
    private static PlayerManager instance;
    public FFPlayer player;

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }
}
