/*
 * Wraps a single SetPriceApk as the apk element of each list entry.
 */
package com.priritro.huanxiang_3jidisdk.entity;

public class SetPriceRes {
    private SetPriceApk apk;

    public SetPriceApk getApk() {
        return apk;
    }

    public void setApk(SetPriceApk apk) {
        this.apk = apk;
    }
}
