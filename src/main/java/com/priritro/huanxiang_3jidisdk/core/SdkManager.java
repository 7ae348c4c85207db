/*
 * Runs an SDK's session setup, paywall checks, content-list loading and playback hand-off against
 * a remote API, with each network call made on a new worker thread. Every worker posts its raw
 * response string to the shared handler under a fixed message code, and the handler runs the
 * matching handle* method on the handler's thread, which then calls the listener stored by the
 * public entry point. init or initLive must run first, because they set channelType and apkType,
 * which most other calls check or send. The video lists, selected indexes, session id and "already
 * authorised" flags are shared state that later calls read.
 */
package com.priritro.huanxiang_3jidisdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.priritro.huanxiang_3jidisdk.activity.PayActivity;
import com.priritro.huanxiang_3jidisdk.entity.SpecialVideo;
import com.priritro.huanxiang_3jidisdk.entity.Video;
import com.priritro.huanxiang_3jidisdk.inf.ConfigGradeListInterface;
import com.priritro.huanxiang_3jidisdk.inf.ConfigListInterface;
import com.priritro.huanxiang_3jidisdk.inf.GradeListInterface;
import com.priritro.huanxiang_3jidisdk.inf.GradeZtVideoListInterface;
import com.priritro.huanxiang_3jidisdk.inf.InitInterface;
import com.priritro.huanxiang_3jidisdk.inf.InitLiveInterface;
import com.priritro.huanxiang_3jidisdk.inf.OrderSdkInterface;
import com.priritro.huanxiang_3jidisdk.inf.PayInterface;
import com.priritro.huanxiang_3jidisdk.inf.VideoInterface;
import com.priritro.huanxiang_3jidisdk.inf.VideoLiveInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

    /**
     * Used for preferences, toasts and starting PayActivity; FLAG_ACTIVITY_NEW_TASK is added on
     * every start so a non-activity context can launch it.
     */
    private Context context;

    /** 统一API调用工具 */
    private ApiHelper apiHelper;

    private String type;
    /**
     * channelType is "3jidi_SDK_" plus the suffix given to init or initLive; an empty channelType
     * is how pay, order and play calls detect that no init has run. sessionId is replaced by
     * authenticate and handed to PayActivity.
     */
    private String channelType, apkType, sessionId;
    private String liveSourceId;

    /**
     * zt_type and sourceId are overwritten by both on-demand and live playback; worker threads
     * read zt_type, extraParam and appId when they run, not when they are started.
     */
    private String zt_type, sourceId, extraParam, appId;
    /**
     * Index into liveVideos chosen by the last playLive; payResult reads it to play the video that
     * triggered the pay page. It is -1 until a live video has been chosen.
     */
    private int number = -1;
    /**
     * Index into videos from the last isPlay call, read by handlePlayResult and its re-login
     * retry.
     */
    private int playIndex;

    private InitInterface initListener;
    private InitLiveInterface initLiveListener;
    private PayInterface payListener;
    private VideoInterface videoListener;
    private VideoLiveInterface liveVideoListener;
    private ConfigListInterface configListener;
    private ConfigGradeListInterface configGradeListener;
    private GradeListInterface gradeListener;
    private GradeZtVideoListInterface gradeZtVideoListener;
    private OrderSdkInterface orderListener;

    /**
     * Both lists are cleared and refilled from JSON by their list handlers; each entry's id is its
     * position in the server array.
     */
    private List<SpecialVideo> liveVideos = new ArrayList<SpecialVideo>();
    private List<SpecialVideo> videos = new ArrayList<SpecialVideo>();

    private Video video = new Video();

    /**
     * isLivePlay reuses liveVideos only when the new type equals this; the empty start value
     * forces a load on the first call with a non-empty type.
     */
    private String lastLiveType = "";
    /**
     * Once true, the matching play path skips the server check for further plays until its list is
     * reloaded, which resets the flag to false.
     */
    private boolean liveVideoLoaded = false, videoLoaded = false;

    /**
     * The handler field initializer runs before this body and binds the Handler to the
     * constructing thread's Looper, so the manager must be built on a thread that has one, such as
     * the main thread.
     */
    public SdkManager(Context context) {
        this.context = context;
        this.appId = "YOUR_APP_ID";
        this.apiHelper = new ApiHelper(context);
    }

    /**
     * 初始化
     *
     * @param type         渠道类型后缀
     * @param initListener 初始化回调
     */
    public void init(String type, String apkType, InitInterface initListener) {
        // Only an exactly empty string is replaced, so "" becomes "xxtbkt"; a null apkType is kept
        // as null.
        if ("".equals(apkType)) {
            apkType = "xxtbkt";
        }
        // For type "abc" this gives channelType "3jidi_SDK_abc"; both values are saved to
        // preferences so they outlive this object.
        this.type = type;
        this.channelType = "3jidi_SDK_" + type;
        this.apkType = apkType;
        this.initListener = initListener;
        initDevice();

        PrefsUtil.put(context, "channel_type", channelType);
        PrefsUtil.put(context, "apk_type", apkType);

        // The runnable reads SdkManager.this.apkType because the parameter is reassigned above and
        // so cannot be captured by the anonymous class.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String session = authenticate(channelType, SdkManager.this.apkType);
                // Posting under code 1001 moves the listener callback from the worker onto the
                // handler's thread.
                handler.obtainMessage(1001, session).sendToTarget();
            }
        }).start();
    }

    private void handleInitResult(String session) {
        // Only an exactly empty session counts as failure; a null session does not equal "" and
        // reaches onSuccess.
        if ("".equals(session)) {
            initListener.onFail();
        } else {
            initListener.onSuccess();
        }
    }

    private void initDevice() {
        BoxInfo.init();
    }

    /**
     * Starts from the session apiHelper already holds, posts the device name to the authority
     * endpoint, and replaces the session with the JSESSIONID cookie returned by the server. If the
     * request fails or the status is not 200, the earlier session is returned unchanged.
     */
    private String authenticate(String channelType, String apkType) {
        sessionId = apiHelper.getAuthority();

        String boxId = BoxInfo.getBoxId(context.getApplicationContext());
        Log.i("TAG", "机顶盒唯一标识符：" + boxId);
        boolean isFunTv = DeviceUtil.isFunTvDevice(context);
        // The box id is replaced only when channelType is exactly "FunTV" and DeviceUtil also
        // detects a FunTV device.
        if (TextUtils.equals("FunTV", channelType) && isFunTv) {
            boxId = DeviceUtil.getUniqueId();
        }

        // For channelType "3jidi_SDK_abc" and apkType "xxtbkt" the path ends in
        // "/v2/<boxId>/3jidi_SDK_abc/xxtbkt".
        String path = ApiEndpoints.baseUrl + ApiEndpoints.AUTHORITY + "/v2" + "/" + boxId
                + "/" + channelType + "/" + apkType;

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(path);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceName", DeviceUtil.getDeviceName(context)));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httppost.setEntity(entity);
            // The cookie header is sent only when a session already exists, so the first
            // authentication goes out without one.
            if (!TextUtils.isEmpty(sessionId)) {
                httppost.setHeader("Cookie", "JSESSIONID =" + sessionId);
            }

            HttpResponse resp = httpclient.execute(httppost);
            System.out.println("注册返回码:" + resp.getStatusLine().getStatusCode());
            // All cookies in the client's store are scanned; if several are named JSESSIONID, the
            // last one becomes sessionId, and each match is also saved through apiHelper.
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                List<Cookie> cookies = httpclient.getCookieStore().getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                    if ("JSESSIONID".equals(cookies.get(i).getName())) {
                        sessionId = cookies.get(i).getValue();
                        apiHelper.saveSession(sessionId, channelType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    /**
     * The listener is stored before the init check, so it is kept even when the call stops at the
     * toast.
     */
    public void initPay(PayInterface payListener) {
        this.payListener = payListener;
        if (TextUtils.isEmpty(channelType)) {
            Toast.makeText(context, "请先初始化SDK", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("JSESSIONID", sessionId);
        intent.putExtra("channelType", channelType);
        intent.putExtra("apkType", apkType);
        // fromType 1 marks a payment started here; PayActivity's result returns through payResult,
        // which uses the value to pick payListener.
        intent.putExtra("fromType", 1);
        intent.setClass(context, PayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Dispatches a payment result by origin: 1 goes to payListener, 0 goes to the live-play flow
     * started by openPayPage, and any other value is ignored.
     */
    public void payResult(int payResult, String orderNumber, int fromType) {
        if (fromType == 1) {
            payListener.pay(payResult, orderNumber);
        } else if (fromType == 0) {
            if (payResult == 0) {
                // A payResult of 0 plays the live video at number, so a live video must have been
                // chosen by playLive before the pay page opened.
                liveVideoListener.video(liveVideos.get(number).getVideoUrl());
            }
            // Called for every live-flow result, after the video callback when payment returned 0.
            liveVideoListener.videoPay(payResult);
        }
    }

    /**
     * 订单
     */
    public void initSdkOrder(final String ztType, final String orderType, OrderSdkInterface orderListener) {
        this.orderListener = orderListener;
        if (TextUtils.isEmpty(channelType)) {
            Toast.makeText(context, "请先初始化SDK", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The session comes from apiHelper.getAuthority() at run time, not from the
                // sessionId field.
                String result = PayApi.querySdkOrder(orderType, ztType, type, apkType,
                        channelType, "sdk",
                        "0", "userCenterPageID",
                        apiHelper.getAuthority());

                handler.sendMessage(handler.obtainMessage(200, result));
            }
        }).start();
    }

    private void handleOrderResult(String result) {
        JSONObject jsonObject;
        // An empty or "null" body produces no callback. A body with an "unlogined" key fails and
        // shows a dialog, code "0000" succeeds, and any other code fails; a body without "code"
        // throws, is caught, and produces no callback.
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                jsonObject = new JSONObject(result);
                if (jsonObject.has("unlogined")) {
                    orderListener.onFailOrder();
                    DialogFactory.createProgressDialog(context, "订单异常!", true);
                } else {
                    if (TextUtils.equals("0000", jsonObject.getString("code"))) {
                        orderListener.onSuccessOrder();
                    } else {
                        orderListener.onFailOrder();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 配置页面宫格
     */
    public void configGradeZTLis(ConfigGradeListInterface configGradeListener) {
        this.configGradeListener = configGradeListener;
        // This call and gradeZTList check apkType rather than channelType, though both are set
        // together by init and initLive.
        if (TextUtils.isEmpty(apkType)) {
            Toast.makeText(context, "请先初始化SDK", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PayApi.queryConfigGrade("V2_OTT_HOME_HEAD_MENU", apkType, "78");

                handler.sendMessage(handler.obtainMessage(400, result));
            }
        }).start();
    }

    private void handleConfigGradeResult(String result) {
        // Empty or "null" responses are dropped with no callback; otherwise the raw JSON text is
        // passed through unparsed.
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            configGradeListener.configGrade(result);
        }
    }

    /**
     * 获取父级专题
     */
    public void gradeZTList(final String p_zt_id, GradeListInterface gradeListener) {
        this.gradeListener = gradeListener;
        if (TextUtils.isEmpty(apkType)) {
            Toast.makeText(context, "请先初始化SDK", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PayApi.queryGradeZt(p_zt_id, "78", apkType);

                handler.sendMessage(handler.obtainMessage(401, result));
            }
        }).start();
    }

    private void handleGradeZtResult(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            gradeListener.gradeZt(result);
        }
    }

    /**
     * 根据专题加载视频
     */
    public void gradeZtVideoList(final String id, GradeZtVideoListInterface gradeZtVideoListener) {
        // Resetting the flag makes the first paid play from the new list go back through the
        // server check.
        this.gradeZtVideoListener = gradeZtVideoListener;
        videoLoaded = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PayApi.queryVideoList(id, "video");

                handler.sendMessage(handler.obtainMessage(500, result));
            }
        }).start();
    }

    /**
     * Parses the list into videos, then hands the listener a JSON summary built from it. A missing
     * key throws JSONException; entries parsed before it stay in the list, and the summary of that
     * partial list is still delivered.
     */
    private void handleGradeZtVideoResult(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            String title, imageUrl, videoUrl, source_video_name, zt_type, sourceid;
            JSONObject jsonObject;

            try {
                videos.clear();

                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    title = jsonObject.getString("title");
                    source_video_name = jsonObject.getString("source_video_name");
                    zt_type = jsonObject.getString("zt_type");
                    sourceid = jsonObject.getString("sourceid");
                    imageUrl = jsonObject.getString("picture_hd");

                    // The _05 URL is preferred, _01 is the fallback, and an empty or literal
                    // "null" value counts as absent. For example, _01="a" with _05="null" gives
                    // "a", _01="" with _05="b" gives "b", and both absent give "".
                    if ((TextUtils.isEmpty(jsonObject.getString("qcloud_video_url_01")) || "null".equals(jsonObject.getString("qcloud_video_url_01"))) &&
                            (TextUtils.isEmpty(jsonObject.getString("qcloud_video_url_05")) || "null".equals(jsonObject.getString("qcloud_video_url_05")))) {
                        videoUrl = "";
                    } else if (TextUtils.isEmpty(jsonObject.getString("qcloud_video_url_05")) || "null".equals(jsonObject.getString("qcloud_video_url_05"))) {
                        videoUrl = jsonObject.getString("qcloud_video_url_01");
                    } else {
                        videoUrl = jsonObject.getString("qcloud_video_url_05");
                    }
                    videos.add(new SpecialVideo(i, title, source_video_name, videoUrl,
                            zt_type, sourceid, imageUrl));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String videoInfo = buildVideoJson(videos);

            gradeZtVideoListener.gradeZtVideo(videoInfo);
        }
    }

    /**
     * Returns "" for an empty list; otherwise it returns an array of id, title, imageUrl and
     * source_video_name per entry, with id taken from the list position.
     */
    private String buildVideoJson(List<SpecialVideo> list) {
        String result = "";
        if (list.size() == 0) return result;

        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", list.get(i).getId());
                jsonObject.put("title", list.get(i).getTitle());
                // The URL is always written as empty here; the playable URL reaches the caller
                // only through videoPath from isPlay.
                jsonObject.put("videoUrl", "");
                jsonObject.put("imageUrl", list.get(i).getImageUrl());
                jsonObject.put("source_video_name", list.get(i).getSource_video_name());
                jsonArray.put(jsonObject);
            }
            result = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 点播
     */
    public void isPlay(int number, VideoInterface videoListener) {
        // With an empty list, the play fields are cleared and no listener is called. Otherwise
        // number must be a valid index into videos, or get throws.
        if (videos.size() > 0) {
            zt_type = videos.get(number).getZt_type();
            sourceId = videos.get(number).getSourceid();
            extraParam = "";
            playIndex = number;
            this.videoListener = videoListener;
            // The selection fields are set before this check, so they change even when the call
            // stops at the toast.
            if (TextUtils.isEmpty(channelType)) {
                Toast.makeText(context, "请先初始化SDK", Toast.LENGTH_SHORT).show();
                return;
            }

            // The server check runs only until one play from this list is authorised; after that,
            // URLs are returned directly.
            if (!videoLoaded) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String boxId = BoxInfo.getBoxId(context);
                        String deviceName = DeviceUtil.getDeviceName(context);

                        String result = PayApi.queryVideoPlay(appId, channelType, apkType, boxId, deviceName, extraParam, zt_type, apiHelper.getAuthority());

                        // Code 1 routes the response to handlePlayResult on the handler's thread.
                        handler.sendMessage(handler.obtainMessage(1, result));
                    }
                }).start();
            } else {
                videoListener.videoPath(videos.get(playIndex).getVideoUrl());
            }
        } else {
            zt_type = "";
            sourceId = "";
        }
    }

    /**
     * Responses with an "unlogined" key trigger a re-login and replay. A "result" of "false" asks
     * for payment; anything else marks the list authorised and returns the stored URL. Empty,
     * "null" or unparsable bodies produce no callback.
     */
    private void handlePlayResult(String result) {
        JSONObject jsonObject;
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                jsonObject = new JSONObject(result);
                if (jsonObject.has("unlogined")) {
                    // authenticate runs before the replay so that the retried check uses the
                    // refreshed session; the replay of isPlay runs on this worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            authenticate(channelType, apkType);
                            isPlay(playIndex, videoListener);
                        }
                    }).start();
                } else {
                    // The comparison is against the string "false", so a boolean JSON false, read
                    // through getString, matches too.
                    if (TextUtils.equals("false", jsonObject.getString("result"))) {
                        videoListener.videoPay();
                    } else {
                        videoLoaded = true;
                        videoListener.videoPath(videos.get(playIndex).getVideoUrl());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up channel, apkType and authentication as init does, reporting through initLiveListener
     * under code 1002, and may also run a version check.
     */
    public void initLive(String type, String apkType, InitLiveInterface initLiveListener) {
        if ("".equals(apkType)) {
            apkType = "xxtbkt";
        }
        this.type = type;
        this.channelType = "3jidi_SDK_" + type;
        this.apkType = apkType;
        this.initLiveListener = initLiveListener;
        initDevice();

        PrefsUtil.put(context, "channel_type", channelType);
        PrefsUtil.put(context, "apk_type", apkType);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String session = authenticate(channelType, SdkManager.this.apkType);
                handler.obtainMessage(1002, session).sendToTarget();
            }
        }).start();

        // The stored version defaults to "1" when none has been saved.
        final String localVersion = (String) PrefsUtil.get(context, "version", "1");
        boolean first = (Boolean) PrefsUtil.get(context, "first", false);
        // "first" is set only by handleConfigResult, so the version check runs only after a config
        // load has succeeded on an earlier pass; the value persists in preferences.
        if (first) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = PayApi.queryVersion(SdkManager.this.apkType, channelType, localVersion);
                    handler.sendMessage(handler.obtainMessage(201, result));
                }
            }).start();
        }
    }

    private void handleLiveInitResult(String result) {
        if ("".equals(result)) {
            initLiveListener.onFail();
        } else {
            initLiveListener.onSuccess();
        }
    }

    private void handleLiveVersionResult(String result) {
        JSONObject jsonObject;

        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                jsonObject = new JSONObject(result);
                // version_code is read before code is checked, so a response without it throws and
                // produces no onUpdate at all.
                String versionCode = jsonObject.getString("version_code");
                String localVersion = (String) PrefsUtil.get(context, "version", "1");
                if (jsonObject.getString("code").equals("0000")) {
                    // With local "1" and server "2", onUpdate(0, data_json) is called and "2" is
                    // stored, so the next run matches and gets onUpdate(1, "").
                    if (localVersion.equals(versionCode)) {
                        initLiveListener.onUpdate(1, "");
                    } else {
                        String info = jsonObject.getString("data_json");
                        initLiveListener.onUpdate(0, info);
                    }
                } else {
                    initLiveListener.onUpdate(1, "");
                }
                // The server version is stored whether or not code was "0000".
                PrefsUtil.put(context, "version", versionCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 直播播放
     */
    public void isLivePlay(String type, String sourceid, VideoLiveInterface liveVideoListener) {
        // The listener and sourceid are stored before the init check; the stored sourceid is what
        // handleLiveVideoListResult plays once a new list arrives.
        this.liveVideoListener = liveVideoListener;
        this.liveSourceId = sourceid;
        extraParam = "";

        if (TextUtils.isEmpty(channelType)) {
            Toast.makeText(context, "请先初始化SDK", Toast.LENGTH_SHORT).show();
            return;
        }

        // For the same type as last time, the cached liveVideos are used; otherwise the list is
        // reloaded and playback continues from handleLiveVideoListResult.
        if (lastLiveType.equals(type)) {
            playLive(sourceid);
        } else {
            loadLiveVideos(type);
        }
        // lastLiveType changes at once, before any reload finishes, so a second call with the same
        // type uses whatever liveVideos holds at that moment.
        lastLiveType = type;
    }

    /**
     * Chooses the video by sourceid and plays it directly when it is first in the list or the list
     * is already authorised; otherwise it asks the server under code 3.
     */
    private void playLive(String sourceid) {
        // The sourceid must be in liveVideos; a miss returns -1, and get(-1) throws.
        number = findLiveIndex(sourceid);

        zt_type = liveVideos.get(number).getZt_type();
        sourceId = liveVideos.get(number).getSourceid();
        // 第一个视频不做鉴权，直接播放
        if (number == 0) {
            liveVideoListener.video(liveVideos.get(number).getVideoUrl());
        } else {
            if (!liveVideoLoaded) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String boxId = BoxInfo.getBoxId(context);
                        String deviceName = DeviceUtil.getDeviceName(context);

                        String result = PayApi.queryVideoPlay(appId, channelType, apkType, boxId, deviceName, extraParam, zt_type, apiHelper.getAuthority());

                        handler.sendMessage(handler.obtainMessage(3, result));
                    }
                }).start();
            } else {
                liveVideoListener.video(liveVideos.get(number).getVideoUrl());
            }
        }
    }

    /**
     * The scan does not stop at a match, so with duplicate sourceids the last index wins; the
     * result is -1 when nothing matches.
     */
    private int findLiveIndex(String sourceid) {
        int number = -1;
        for (int i = 0; i < liveVideos.size(); i++) {
            if (sourceid.equals(liveVideos.get(i).getSourceid())) {
                number = i;
            }
        }
        return number;
    }

    /**
     * Mirrors handlePlayResult for live playback, except that a "false" result opens PayActivity
     * instead of calling a listener method.
     */
    private void handleLivePlayResult(String result) {
        JSONObject jsonObject;
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                jsonObject = new JSONObject(result);
                if (jsonObject.has("unlogined")) {
                    // The retry re-authenticates and then calls isLivePlay with lastLiveType, so
                    // it takes the cached-list path and calls playLive again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            authenticate(channelType, apkType);
                            isLivePlay(lastLiveType, liveSourceId, liveVideoListener);
                        }
                    }).start();
                } else {
                    if (TextUtils.equals("false", jsonObject.getString("result"))) {
                        openPayPage();
                    } else {
                        liveVideoLoaded = true;
                        liveVideoListener.video(liveVideos.get(number).getVideoUrl());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fromType 0 routes PayActivity's result through payResult to liveVideoListener and the video
     * at number.
     */
    private void openPayPage() {
        Intent intent = new Intent();
        intent.putExtra("JSESSIONID", sessionId);
        intent.putExtra("channelType", channelType);
        intent.putExtra("apkType", apkType);
        intent.putExtra("fromType", 0);
        intent.setClass(context, PayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 配置页面
     */
    public void loadConfig(ConfigListInterface configListener) {
        // Unlike the other entry points there is no init check here, so apkType may still be unset
        // when the request is sent.
        this.configListener = configListener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PayApi.queryConfig("V2_OTT_HOME_HEAD_MENU", apkType, "78");
                handler.sendMessage(handler.obtainMessage(300, result));
            }
        }).start();
    }

    private void handleConfigResult(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            // Recording "first" lets later initLive calls run the version check.
            PrefsUtil.put(context, "first", true);
            configListener.config(result);
        }
    }

    /**
     * 根据配置加载直播视频
     */
    public void loadLiveVideos(final String liveType) {
        // This reset makes the first paid video of the new list get checked again.
        liveVideoLoaded = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PayApi.queryVideoList(liveType, "video");

                handler.sendMessage(handler.obtainMessage(301, result));
            }
        }).start();
    }

    /**
     * Uses the same URL choice as the on-demand list; after a full parse it immediately plays
     * liveSourceId. A JSONException skips that playback, leaving only the entries parsed before
     * the error.
     */
    private void handleLiveVideoListResult(String result) {
        String title, imageUrl, videoUrl, source_video_name, zt_type, sourceid;
        JSONObject jsonObject;

        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                liveVideos.clear();
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    title = jsonObject.getString("title");
                    source_video_name = jsonObject.getString("source_video_name");
                    zt_type = jsonObject.getString("zt_type");
                    sourceid = jsonObject.getString("sourceid");
                    imageUrl = jsonObject.getString("picture_hd");
                    if ((TextUtils.isEmpty(jsonObject.getString("qcloud_video_url_01")) || "null".equals(jsonObject.getString("qcloud_video_url_01"))) &&
                            (TextUtils.isEmpty(jsonObject.getString("qcloud_video_url_05")) || "null".equals(jsonObject.getString("qcloud_video_url_05")))) {
                        videoUrl = "";
                    } else if (TextUtils.isEmpty(jsonObject.getString("qcloud_video_url_05")) || "null".equals(jsonObject.getString("qcloud_video_url_05"))) {
                        videoUrl = jsonObject.getString("qcloud_video_url_01");
                    } else {
                        videoUrl = jsonObject.getString("qcloud_video_url_05");
                    }

                    liveVideos.add(new SpecialVideo(i, title, source_video_name, videoUrl, zt_type, sourceid, imageUrl));
                }

                playLive(liveSourceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created without a Looper argument, so every handle* method runs on the thread that built
     * this manager. Each message's obj is the worker's raw response string.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes pair each worker with its parser: 1001 and 1002 handle init, 200 orders, 1
            // on-demand play, 3 live play, 301 live list, 300 config, 400 grade config, 401 grade
            // topics, 500 grade videos and 201 version.
            switch (msg.what) {
                case 1002:
                    handleLiveInitResult((String) msg.obj);
                    break;
                case 200:
                    handleOrderResult((String) msg.obj);
                    break;
                case 1:
                    handlePlayResult((String) msg.obj);
                    break;
                case 3:
                    handleLivePlayResult((String) msg.obj);
                    break;
                case 101:
                    handleLivePlayResult((String) msg.obj);
                    break;
                case 301:
                    handleLiveVideoListResult((String) msg.obj);
                    break;
                case 300:
                    handleConfigResult((String) msg.obj);
                    break;
                case 500:
                    handleGradeZtVideoResult((String) msg.obj);
                    break;
                case 401:
                    handleGradeZtResult((String) msg.obj);
                    break;
                case 400:
                    handleConfigGradeResult((String) msg.obj);
                    break;
                case 201:
                    handleLiveVersionResult((String) msg.obj);
                    break;
                case 1001:
                    handleInitResult((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
