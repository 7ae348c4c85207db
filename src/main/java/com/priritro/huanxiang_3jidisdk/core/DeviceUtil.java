/*
 * Static lookups of device facts from Build and of the host app's versionCode from the package
 * manager.
 */
package com.priritro.huanxiang_3jidisdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtil {

    public static boolean isFunTvDevice(Context context) {
        // Matches without regard to case on either the brand or the manufacturer.
        return "FunTV".equalsIgnoreCase(Build.BRAND) || "FunTV".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getUniqueId() {
        return Build.SERIAL;
    }

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    /**
     * The host app's versionCode as a decimal string, "0" when the package is unknown.
     */
    public static String getVersionCode(Context context) {
        try {
            // The int versionCode becomes decimal text, so 12 becomes "12".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
