package com.priritro.huanxiang_3jidisdk.core;

/**
 * 接口地址
 *
 */
public class ApiEndpoints {

    public static String baseUrl = "";

    /**
     * The paths below copy baseUrl when the class is initialized, so assigning baseUrl later does
     * not change them.
     */
    public static String AUTHORITY = baseUrl + "/auth";

    public static String userVideoPath = baseUrl +"/user/video";

    public static final String USER = baseUrl + "/user/u";

    public static String videoPath = baseUrl+"/video";

    public static String topicsCoursePath = baseUrl+"/topics/course";

}
