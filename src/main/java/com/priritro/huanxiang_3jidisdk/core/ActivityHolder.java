/*
 * Keeps a reference to the Activity passed to its constructor.
 */
package com.priritro.huanxiang_3jidisdk.core;

import android.app.Activity;

/**
 * 持有Activity引用
 *
 */

public class ActivityHolder {

    private Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

}
