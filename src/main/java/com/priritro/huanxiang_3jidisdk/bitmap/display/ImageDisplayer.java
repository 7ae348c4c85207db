/*
 * Contract for showing a load result on a view: display takes a decoded bitmap with options, and
 * displayLoadFailed takes the fallback image, which may be null.
 */
package com.priritro.huanxiang_3jidisdk.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import com.priritro.huanxiang_3jidisdk.bitmap.core.DisplayOptions;

/**
 * 把加载结果显示到View上
 */
public interface ImageDisplayer {

    void display(View view, Bitmap bitmap, DisplayOptions options);

    void displayLoadFailed(View view, Bitmap failedImage);
}
