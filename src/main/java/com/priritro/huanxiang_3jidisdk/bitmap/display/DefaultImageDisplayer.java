/*
 * Puts a loaded bitmap on a view: as the image of an ImageView, with the scale type from the
 * options, or as the background of any other view. The option's animation is then started on
 * either kind of view. displayLoadFailed shows the fallback image the same two ways.
 */
package com.priritro.huanxiang_3jidisdk.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.priritro.huanxiang_3jidisdk.bitmap.core.DisplayOptions;

/**
 * ImageView显示为图片（按选项的ScaleType与动画），其他View显示为背景
 */
public class DefaultImageDisplayer implements ImageDisplayer {

    @Override
    public void display(View view, Bitmap bitmap, DisplayOptions options) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // The scale type is an ordinal, so it must lie within the ScaleType constants or the
            // array lookup throws.
            imageView.setScaleType(ImageView.ScaleType.values()[options.getScaleType()]);
            imageView.setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
        // The animation starts only after the content is set.
        if (options.getAnimation() != null) {
            view.startAnimation(options.getAnimation());
        }
    }

    @Override
    public void displayLoadFailed(View view, Bitmap failedImage) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(failedImage);
        } else {
            // A null failed image clears the background instead of wrapping null.
            view.setBackgroundDrawable(failedImage == null ? null : new BitmapDrawable(view.getResources(), failedImage));
        }
    }
}
