/*
 * Hands a downloaded APK to the system installer and reports the outcome through
 * UpdateManager.getInstance(). install uses a FileProvider content URI when both the device and
 * the app's targetSdkVersion are at least Android 7.0, and a plain file URI otherwise. On Android
 * 8.0+ without permission to install packages, it stores the file in UpdateManager.pendingUpdate,
 * opens the unknown-sources settings screen with request code 10012 and returns, leaving
 * UpdateDialog.onActivityResult to call install again. It also looks up installed version codes
 * and requests missing runtime permissions.
 */
package com.minetro.up.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.minetro.util.Logger;
import com.minetro.up.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallUtil {

    @SuppressLint("InlinedApi")
    public static void install(Activity context, File file) {
        // A null or missing file returns without notifying any listener.
        if (file == null || !file.exists()) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //7.0自动安装功能
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                    Logger.log("+++++++++++++++2 hasInstallPermission:" + hasInstallPermission);
                    // Without permission the method stops here and reports neither success nor
                    // failure; the retry arrives through onActivityResult.
                    if (!hasInstallPermission) {
                        UpdateManager.pendingUpdate = file;
                        Uri packageUri = Uri.parse("package:" + context.getPackageName());
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 10012 is the request code UpdateDialog.onActivityResult checks before
                        // retrying.
                        context.startActivityForResult(settingsIntent, 10012);
                        return;
                    }
                }
                // The authority must match a FileProvider declared for this package. getUriForFile
                // throws IllegalArgumentException for an unknown authority or a file outside its
                // configured paths, and the catch below reports that as a failure.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                // Lets the installer read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Logger.log("7.0安装");
            } else {//7.0以下
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Checks that some activity handles the intent before starting it. Success here means
            // the installer was launched, not that the package was installed.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                Logger.log("============installSucess1");
                context.startActivity(intent);
                UpdateManager.getInstance().notifyInstallSuccess();
            } else {
                // Second attempt with ACTION_INSTALL_PACKAGE and the same URI and MIME type.
                Intent fallbackIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                    fallbackIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Logger.log("7.0安装 2");
                }

                fallbackIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                if (fallbackIntent.resolveActivity(context.getPackageManager()) != null) {
                    Logger.log("============installSucess2");
                    context.startActivity(fallbackIntent);
                    UpdateManager.getInstance().notifyInstallSuccess();
                } else {
                    Logger.log("安装失败！");
                    UpdateManager.getInstance().notifyInstallFailure();
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed URI lookup or activity start, counts as an install
            // failure.
            e.printStackTrace();
            Logger.log("EX:" + e.getMessage());
            UpdateManager.getInstance().notifyInstallFailure();
        }
        // Reached after every attempt except the two early returns.
        Logger.log("安装：" + file.getPath());
    }

    /**
     * Returns -1 when the package is not found or the lookup throws.
     */
    public static int getVersionCode(Context mContext, String packageName) {
        int versionCode = -1;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("EX:" + e.getMessage());
        }
        return versionCode;
    }

    /**
     * 动态权限请求
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermissions(Activity activity) {
        // Usable only from Android 6.0 (see @TargetApi), so callers must guard on SDK_INT, as
        // UpdateDialog.onCreate does. Only permissions not yet granted are collected, and nothing
        // is requested if all are granted.
        List<String> permissionsToRequest = new ArrayList<String>();
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (permissionsToRequest.size() > 0) {
            String[] strings = new String[permissionsToRequest.size()];
            permissionsToRequest.toArray(strings);
            // The answer goes to the activity's permission-result callback, not to
            // onActivityResult, even though the code is the same as the settings request.
            activity.requestPermissions(strings, 10012);
        }
    }

}
