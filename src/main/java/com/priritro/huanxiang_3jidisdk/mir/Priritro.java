/*
 * Keeps one lazily built SdkManager subclass per process, created under the class lock.
 */
package com.priritro.huanxiang_3jidisdk.mir;

import android.content.Context;

import com.priritro.huanxiang_3jidisdk.core.SdkManager;

/**
 * 点播SDK入口：宿主应用通过getInstance取得唯一实例，再调用init、isPlay、initPay等；
 * PayActivity的支付结果也回到这个实例。
 */
public class Priritro extends SdkManager {

    private static Priritro instance;

    private Priritro(Context context) {
        super(context);
    }

    public static synchronized Priritro getInstance(Context context) {
        if (instance == null) {
            // Only the application context goes to SdkManager, so a passed Activity is not handed
            // on; later calls ignore their argument.
            instance = new Priritro(context.getApplicationContext());
        }
        return instance;
    }
}
