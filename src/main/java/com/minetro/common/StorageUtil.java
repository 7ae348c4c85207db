/*
 * Builds directories under the app's internal files directory and creates them on each call.
 * AppConfig.appContext must already be set before any method here is used.
 */
package com.minetro.common;

import java.io.File;

// 存储目录：下载的列表与图片放在同一个数据目录，安装包放在 download 目录
public class StorageUtil {

    public static String getStorageDir() {
        // Resolves to the same directory as getDataDir.
        return dir("data");
    }

    public static String getDataDir() {
        return dir("data");
    }

    // 安装包目录（FileProvider 的 files-path "download/"），同名旧文件先删除
    public static String getDownloadDir(String fileName) {
        String dir = dir("download");
        // Deleting first frees the name for the new file. The delete result is ignored, so a
        // missing file is not an error.
        new File(dir, fileName).delete();
        return dir;
    }

    private static String dir(String name) {
        File dir = new File(AppConfig.appContext.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
