/*
 * Video callback: videoPath hands over a URL string; videoPay takes no arguments.
 */
package com.priritro.huanxiang_3jidisdk.inf;

public interface VideoInterface {
    void videoPath(String url);
    void videoPay();
}
