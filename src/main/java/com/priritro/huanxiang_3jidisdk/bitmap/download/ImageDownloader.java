package com.priritro.huanxiang_3jidisdk.bitmap.download;

import java.io.OutputStream;

/**
 * 下载图片的原始数据
 */
public interface ImageDownloader {

    /**
     * Writes the bytes at url to out; false when they could not be had.
     */
    boolean download(String url, OutputStream out);
}
