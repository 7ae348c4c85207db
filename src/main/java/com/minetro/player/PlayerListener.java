/*
 * A single method that a screen calls on its player before the screen goes away.
 */
package com.minetro.player;

// 播放器回调：界面结束前释放播放器
public interface PlayerListener {
    void release();
}
