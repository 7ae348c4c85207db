/*
 * Process-wide singleton holding two flags. onPackageAdded sets replaced when the added package is
 * this app's own, and release sets released. shouldFinish and canExit only read these flags, and
 * no method here ever clears either flag once it is set.
 */
package com.minetro.apps;

import com.minetro.common.AppConfig;
import com.minetro.util.Logger;

// 应用管理：本应用被重新安装（升级）后，回到前台的界面应当结束；释放之后不再处理退出
public class AppManager {
    private static AppManager instance;
    private boolean replaced = false;
    private boolean released = false;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public boolean shouldFinish() {
        return replaced;
    }

    public boolean canExit() {
        return !released;
    }

    public void release() {
        released = true;
    }

    public void onPackageAdded(String packageName) {
        Logger.log("package added:" + packageName);
        // appContext may still be null before any screen sets it, and then no added package counts
        // as this app.
        if (AppConfig.appContext != null && packageName.equals(AppConfig.appContext.getPackageName())) {
            replaced = true;
        }
    }

    public void onPackageRemoved(String packageName) {
        Logger.log("package removed:" + packageName);
    }
}
