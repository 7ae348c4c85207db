/*
 * Each static method maps to one server path and passes its arguments to post as ordered name and
 * value pairs. Paths are relative, and several are prefixed with ApiEndpoints constants. post
 * turns the pairs into an ordered map, adds the session when one is given, and hands the full URL,
 * the session and the map to HttpPoster.post. No state is kept between calls.
 */
package com.priritro.huanxiang_3jidisdk.core;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付与内容接口。每个方法在调用时拼接ApiEndpoints.baseUrl，通过HttpPoster提交，返回服务器的应答内容，
 * 请求失败时返回null。带会话的接口把会话放在"Cookie"参数里。
 */
public class PayApi {

    /**
     * This call sends no session, and versionCode is sent as text.
     */
    public static String queryProduct(String apkType, String channelType, String appKey, String platform, int versionCode) {
        return post("/pay/products", null, "apkType", apkType, "channelType", channelType, "appKey", appKey,
                "platform", platform, "versionCode", String.valueOf(versionCode));
    }

    public static String insertOrder(String setPriceId, String apkType, String channelType, String pageId,
                                     String privilege, String pageIdKey, String session) {
        // The order is placed under the given session, keyed by setPriceId.
        return post("/pay/order", session, "setPriceId", setPriceId, "apkType", apkType, "channelType", channelType,
                "pageId", pageId, "privilege", privilege, "pageIdKey", pageIdKey);
    }

    public static String createOneQrCode(String orderId, String apkType, String channelType, String session) {
        // Needs the orderId of an existing order.
        return post("/pay/oneqr", session, "orderId", orderId, "apkType", apkType, "channelType", channelType);
    }

    public static String checkOrderState(String orderId, String session) {
        // Sends only the orderId and the session.
        return post("/pay/order/state", session, "orderId", orderId);
    }

    public static String querySdkOrder(String type, String ztType, String sdkType, String apkType, String channelType,
                                       String source, String privilege, String pageIdKey, String session) {
        // The path is ApiEndpoints.USER plus "/order", and post prefixes it with baseUrl; ztType
        // goes out as "zt_type".
        return post(ApiEndpoints.USER + "/order", session, "type", type, "zt_type", ztType, "sdkType", sdkType, "apkType", apkType,
                "channelType", channelType, "source", source, "privilege", privilege, "pageIdKey", pageIdKey);
    }

    public static String queryConfigGrade(String menu, String apkType, String platform) {
        return post(ApiEndpoints.videoPath + "/config/grade", null, "menu", menu, "apkType", apkType, "platform", platform);
    }

    public static String queryGradeZt(String parentId, String platform, String apkType) {
        // topicsCoursePath is used as is, and parentId goes out as "p_zt_id".
        return post(ApiEndpoints.topicsCoursePath, null, "p_zt_id", parentId, "platform", platform, "apkType", apkType);
    }

    public static String queryVideoList(String id, String kind) {
        return post(ApiEndpoints.videoPath + "/list", null, "id", id, "kind", kind);
    }

    public static String queryVersion(String apkType, String channelType, String localVersion) {
        // localVersion is sent under the name "version".
        return post(ApiEndpoints.videoPath + "/version", null, "apkType", apkType, "channelType", channelType, "version", localVersion);
    }

    public static String queryVideoPlay(String appId, String channelType, String apkType, String boxId, String deviceName,
                                        String extraParam, String ztType, String session) {
        // extraParam goes out as "extra" and ztType as "zt_type".
        return post(ApiEndpoints.userVideoPath + "/play", session, "appId", appId, "channelType", channelType, "apkType", apkType,
                "boxId", boxId, "deviceName", deviceName, "extra", extraParam, "zt_type", ztType);
    }

    public static String queryConfig(String menu, String apkType, String platform) {
        return post(ApiEndpoints.videoPath + "/config", null, "menu", menu, "apkType", apkType, "platform", platform);
    }

    private static String post(String path, String session, String... keyValues) {
        // LinkedHashMap keeps the pairs in call order, with "Cookie" added last.
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Pairs are read two at a time, and an odd trailing key is dropped. Null values become "",
        // so every key reaches the server: ("id", null, "kind", "a") gives {id="", kind="a"}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        // Only null leaves the session out; an empty string still adds a "Cookie" entry.
        if (session != null) {
            params.put("Cookie", session);
        }
        try {
            return HttpPoster.post(ApiEndpoints.baseUrl + path, session, params);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
