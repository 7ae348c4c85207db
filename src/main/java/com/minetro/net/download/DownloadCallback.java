/*
 * Subclasses override either onSuccess or onFinish to hear of success; only onError must be
 * written.
 */
package com.minetro.net.download;

// 下载回调：成功时调用 onSuccess，默认转给 onFinish，两种写法都能收到成功
public abstract class DownloadCallback {

    public void onSuccess() {
        onFinish();
    }

    public void onFinish() {
    }

    public abstract void onError(String errorMsg);
}
