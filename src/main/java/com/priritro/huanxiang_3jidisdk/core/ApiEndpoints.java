package com.priritro.huanxiang_3jidisdk.core;

/**
 * 接口地址
 *
 */
public class ApiEndpoints {

    public static String baseUrl = "";

    /**
     * The paths below are relative: callers put baseUrl in front of them when they send, as PayApi
     * does, so a baseUrl assigned at startup is used.
     */
    public static String AUTHORITY = "/auth";

    public static String userVideoPath = "/user/video";

    public static final String USER = "/user/u";

    public static String videoPath = "/video";

    public static String topicsCoursePath = "/topics/course";

}
