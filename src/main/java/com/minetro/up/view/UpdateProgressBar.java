/*
 * Draws a horizontal progress bar, then paints the current progress over it as a whole-number
 * percentage in white, centered both ways.
 */
package com.minetro.up.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

// 更新进度条：横向进度条，中间显示百分比
public class UpdateProgressBar extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is passed as the default style attribute, so the view draws as a
        // bar even when the layout gives no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The size is in pixels; invalidate redraws the text at once.
     */
    public void setProgressTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer math: a progress of 37 with a max of 200 gives 3700 / 200 = 18%. Math.max keeps
        // a max of 0 from dividing by zero.
        String text = getProgress() * 100 / Math.max(1, getMax()) + "%";
        // Ascent is negative and descent is positive, so subtracting their mean centers the
        // glyphs. For ascent -28 and descent 8, y = height/2 + 10.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
