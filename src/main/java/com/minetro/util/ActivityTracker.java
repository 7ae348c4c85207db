/*
 * Lazily created singleton that counts activity creations and logs that count, plus each pause and
 * resume, through Logger.
 */
package com.minetro.util;

// 记录界面的创建次数与前后台切换
public class ActivityTracker {
    private static ActivityTracker instance;
    private int createdCount = 0;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityCreated() {
        // The count is never reset or decremented, so it totals every creation seen by this
        // instance.
        createdCount++;
        Logger.log("activities created:" + createdCount);
    }

    public void onActivityPaused() {
        Logger.log("activity paused");
    }

    public void onActivityResumed() {
        Logger.log("activity resumed");
    }
}
