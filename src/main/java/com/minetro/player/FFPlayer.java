/*
 * VideoView whose measured size follows the scaling mode set through setVideoScalingMode. Mode 2
 * keeps VideoView's own sizing, and modes 4 and 5 fit the largest 16:9 or 4:3 box into the space
 * offered. Any other mode, including the default 3, takes the full size the parent offers.
 */
package com.minetro.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

// 播放器：系统 VideoView，画面比例按 MediaSettings 的模式 2 原始比例、3 铺满、4 16:9、5 4:3
public class FFPlayer extends VideoView implements PlayerListener {
    private int scalingMode = 3;

    public FFPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
        // A new mode takes effect only on the next measure pass, which requestLayout triggers.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scalingMode == 2) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.getDefaultSize(0, widthMeasureSpec);
        int height = View.getDefaultSize(0, heightMeasureSpec);
        if (scalingMode == 4 || scalingMode == 5) {
            int aspectWidth = scalingMode == 4 ? 16 : 4;
            int aspectHeight = scalingMode == 4 ? 9 : 3;
            // Compares the two ratios by cross-multiplying so everything stays in integers.
            // Example in mode 4 with 1920x1200: 1920*9=17280 is not more than 1200*16=19200, so
            // the height becomes 1920*9/16=1080.
            if (width * aspectHeight > height * aspectWidth) {
                width = height * aspectWidth / aspectHeight;
            } else {
                height = width * aspectHeight / aspectWidth;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void release() {
        // Meets PlayerListener by stopping playback.
        stopPlayback();
    }
}
