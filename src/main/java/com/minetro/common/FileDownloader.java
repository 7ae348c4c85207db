package com.minetro.common;

import com.minetro.net.download.DownloadCallback;
import com.minetro.util.Logger;
import com.minetro.util.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 文件下载：后台线程下载到数据目录，完成后在该线程回调
public class FileDownloader {

    public static void download(final String url, final String name, final DownloadCallback callback) {
        final File target = new File(StorageUtil.getDataDir(), name);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                try {
                    OutputStream out = new FileOutputStream(part);
                    try {
                        copy(open(url), out);
                    } finally {
                        out.close();
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                } catch (IOException e) {
                    part.delete();
                    Logger.log("download failed " + url + ": " + e);
                    callback.onError(String.valueOf(e.getMessage()));
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    // 取回文本内容，charset 为空时按 UTF-8；失败返回 null
    public static String fetchString(String url, String charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(open(url), out);
            return out.toString(charset == null ? "UTF-8" : charset);
        } catch (IOException e) {
            Logger.log("fetch failed " + url + ": " + e);
            return null;
        }
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        return conn.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
