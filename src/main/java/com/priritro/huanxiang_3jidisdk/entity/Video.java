package com.priritro.huanxiang_3jidisdk.entity;

/**
 * 视频
 */
public class Video {
}
