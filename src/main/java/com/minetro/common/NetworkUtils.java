/*
 * Maps the active network to a small code: 0 when there is no network or it is not connected,
 * otherwise a code by connection type.
 */
package com.minetro.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 网络状态：0 无网络，1 WIFI，2 有线，3 其他
public class NetworkUtils {

    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 2;
            // Mobile and every other connected type fall through to 3.
            default:
                return 3;
        }
    }
}
