/*
 * Base for singletons that track whether one fixed package is installed. refresh asks the package
 * manager and stores the answer in installed, which stays false until the first refresh.
 */
package com.minetro.channel.partner;

import android.content.pm.PackageManager;

import com.minetro.common.AppConfig;
import com.minetro.util.Logger;

// 合作应用：记录它是否已安装，安装或卸载时刷新
abstract class PartnerApp {
    private final String packageName;
    public boolean installed = false;

    PartnerApp(String packageName) {
        this.packageName = packageName;
    }

    public void refresh() {
        try {
            // Only the thrown NameNotFoundException marks the package as missing; the returned
            // package info is not used.
            AppConfig.appContext.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        Logger.log(packageName + " installed:" + installed);
    }
}
