/*
 * Live-side counterpart of Priritro with its own static field, so the two entry points hold
 * separate SdkManager instances.
 */
package com.priritro.huanxiang_3jidisdk.mir;

import android.content.Context;

import com.priritro.huanxiang_3jidisdk.core.SdkManager;

/**
 * 直播SDK入口：宿主应用通过getInstance取得唯一实例，再调用initLive、loadConfig、isLivePlay等；
 * PayActivity的支付结果也回到这个实例。
 */
public class PriritroLive extends SdkManager {

    private static PriritroLive instance;

    private PriritroLive(Context context) {
        super(context);
    }

    public static synchronized PriritroLive getInstance(Context context) {
        if (instance == null) {
            // Built once from the application context; the synchronized method keeps concurrent
            // first calls from creating two instances.
            instance = new PriritroLive(context.getApplicationContext());
        }
        return instance;
    }
}
