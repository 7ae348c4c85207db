/*
 * Live video callback: video hands over a URL; videoPay passes an int payment result.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface VideoLiveInterface {
    void video(String url);
    void videoPay(int payResult);
}
