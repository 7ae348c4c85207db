/*
 * Runs file downloads in two steps. enqueue records a task under its url, and start removes the
 * tasks for the given urls from the map and hands each one to TaskExecutor. A task streams into a
 * .part file next to the target and renames it only after the whole body is written, so the target
 * name never holds a partial file written here. Listener calls happen on whatever thread runs the
 * task.
 */
package com.minetro.download;

import com.minetro.util.Logger;
import com.minetro.util.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// 下载管理：enqueue 登记任务，start 在后台线程按地址开始下载到指定目录
public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Keyed by url, so a second enqueue of the same url before start replaces the first task and
     * its listener.
     */
    private final Map<String, Task> tasks = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void enqueue(String url, String dir, String fileName, DownloadListener listener) {
        tasks.put(url, new Task(url, new File(dir, fileName), listener));
    }

    public synchronized void start(String[] urls) {
        for (String url : urls) {
            // Removing each task means an enqueued task runs at most once; urls that were never
            // enqueued are skipped.
            Task task = tasks.remove(url);
            if (task != null) {
                TaskExecutor.getInstance().execute(task);
            }
        }
    }

    // 打开地址，应答不是 200 时抛出 IOException
    public static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Waits at most 15 seconds to connect and 15 seconds for each read.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        return conn;
    }

    private static class Task implements Runnable {
        private final String url;
        private final File file;
        private final DownloadListener listener;

        Task(String url, File file, DownloadListener listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection conn = connect(url);
                // This is -1 when the server sends no length, and then no progress is reported.
                long total = conn.getContentLengthLong();
                long done = 0;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The ratio of bytes so far to the total: 4096 of 16384 bytes reports
                            // 0.25.
                            listener.onProgress((float) done / total);
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // A failed rename is handled like a network error: the part file is removed and
                // the listener gets onError.
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
            } catch (IOException e) {
                // Only IOException is caught. The part file is deleted before onError, so no stale
                // .part file is left behind.
                part.delete();
                Logger.log("download failed " + url + ": " + e);
                listener.onError();
                return;
            }
            // Reached only after the body was fully written and renamed.
            listener.onComplete();
        }
    }
}
