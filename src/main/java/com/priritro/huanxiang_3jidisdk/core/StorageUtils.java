/*
 * Resolves a named subfolder of the app's cache area and tries to create it before handing it
 * back.
 */
package com.priritro.huanxiang_3jidisdk.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录：外部存储可用时用外部缓存，否则用应用内缓存
 */
public class StorageUtils {

    public static File getCacheDirectory(Context context, String dirName) {
        File parent = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            parent = context.getExternalCacheDir();
        }
        // Reached both when storage is not mounted and when getExternalCacheDir returned null.
        if (parent == null) {
            parent = context.getCacheDir();
        }
        File dir = new File(parent, dirName);
        // The result of mkdirs is not checked; the same File comes back whether the folder was
        // created, already existed or could not be made.
        dir.mkdirs();
        return dir;
    }
}
