/*
 * Two download helpers built on DownloadManager. download registers a task that writes into the
 * data directory and starts it at once. It maps the listener's completion to callback.onSuccess
 * and its error to callback.onError, both called on whatever thread runs the task. fetchString
 * reads a whole response into memory on the calling thread.
 */
package com.minetro.common;

import com.minetro.download.DownloadListener;
import com.minetro.download.DownloadManager;
import com.minetro.net.download.DownloadCallback;
import com.minetro.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// 文件下载：由 DownloadManager 在后台线程下载到数据目录，完成后在该线程回调
public class FileDownloader {

    public static void download(final String url, String name, final DownloadCallback callback) {
        DownloadManager manager = DownloadManager.getInstance();
        manager.enqueue(url, StorageUtil.getDataDir(), name, new DownloadListener() {
            @Override
            public void onComplete() {
                callback.onSuccess();
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError() {
                callback.onError("download failed: " + url);
            }
        });
        // start removes the task registered just above and runs it; progress, pause and cancel
        // events are ignored.
        manager.start(new String[] {url});
    }

    // 取回文本内容，charset 为空时按 UTF-8；失败返回 null
    public static String fetchString(String url, String charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // connect throws for any status other than 200, which lands in the catch and returns
            // null. The call blocks until the whole body has been read.
            InputStream in = DownloadManager.connect(url).getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoding happens only after all bytes are collected, so a multi-byte character split
            // across two buffer reads stays intact. An unknown charset name also throws an
            // IOException and returns null.
            return out.toString(charset == null ? "UTF-8" : charset);
        } catch (IOException e) {
            Logger.log("fetch failed " + url + ": " + e);
            return null;
        }
    }
}
