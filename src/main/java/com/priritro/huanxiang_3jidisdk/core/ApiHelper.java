package com.priritro.huanxiang_3jidisdk.core;

import android.content.Context;

/**
 * 会话保存：认证得到的JSESSIONID按渠道类型保存，读取时用init保存的channel_type
 */
public class ApiHelper {

    private Context context;

    public ApiHelper(Context context) {
        this.context = context;
    }

    /**
     * The stored session of the current channel type, or "" when none has been saved.
     */
    public String getAuthority() {
        String channelType = (String) PrefsUtil.get(context, "channel_type", "");
        return (String) PrefsUtil.get(context, "JSESSIONID_" + channelType, "");
    }

    public void saveSession(String session, String channelType) {
        PrefsUtil.put(context, "JSESSIONID_" + channelType, session);
    }
}
