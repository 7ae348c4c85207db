/*
 * Callbacks for one download task. DownloadManager's task calls only onProgress, onError and
 * onComplete.
 */
package com.minetro.download;

// 下载监听：进度为 0 到 1 之间的比例
public interface DownloadListener {
    void onComplete();

    void onProgress(float progress);

    void onPause();

    void onCancel();

    void onError();
}
