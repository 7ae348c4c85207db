/*
 * Mutable options bag: BitmapLoader reads the maximum sizes, and DefaultImageDisplayer reads the
 * scale type index and the animation. The loading and failed bitmaps have getters but no setters,
 * so this class never gives them a value.
 */
package com.priritro.huanxiang_3jidisdk.bitmap.core;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * 图片显示参数：解码的最大尺寸、ImageView.ScaleType的序号、显示动画、加载中与加载失败的图片
 */
public class DisplayOptions {
    private Animation animation;
    /**
     * Index into ImageView.ScaleType.values(); the default 0 picks the first constant.
     */
    private int scaleType;
    /**
     * 0 means no width limit, which turns off downscaling in sampleSize.
     */
    private int maxWidth;
    private int maxHeight;
    private Bitmap loadingBitmap;
    private Bitmap loadFailedImage;

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public Bitmap getLoadFailedImage() {
        return loadFailedImage;
    }
}
