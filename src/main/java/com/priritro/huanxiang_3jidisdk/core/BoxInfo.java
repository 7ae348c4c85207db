/*
 * Chooses a device identifier: first the wired MAC read by init, then ANDROID_ID, and finally a
 * random id stored under "box_id" in the SDK preferences so later calls return the same value.
 * init must run before getBoxId for the MAC to be used.
 */
package com.priritro.huanxiang_3jidisdk.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * 机顶盒唯一标识：有线网卡MAC，其次ANDROID_ID，都没有时生成一个并保存
 */
public class BoxInfo {

    /**
     * Shared static state, where "" means no MAC is known.
     */
    private static String mac = "";

    /**
     * Reads the wired MAC address once; boxes without one keep "".
     */
    public static void init() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            String line = reader.readLine();
            reader.close();
            if (line != null) {
                // Colons are removed: "00:11:22:33:44:55" becomes "001122334455".
                mac = line.trim().replace(":", "");
            }
        } catch (Exception e) {
            // A missing file or a read error leaves the MAC empty.
            mac = "";
        }
    }

    public static String getBoxId(Context context) {
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String boxId = (String) PrefsUtil.get(context, "box_id", "");
        if (TextUtils.isEmpty(boxId)) {
            // Removing the dashes from the 36-character UUID leaves 32 hex characters.
            boxId = UUID.randomUUID().toString().replace("-", "");
            PrefsUtil.put(context, "box_id", boxId);
        }
        return boxId;
    }
}
