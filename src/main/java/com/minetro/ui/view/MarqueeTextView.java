/*
 * A TextView that always runs as a single-line marquee. It reports itself as focused to its base
 * class, so the text keeps scrolling after focus moves elsewhere.
 */
package com.minetro.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.minetro.util.Logger;

/**
 * 控件，Textview跑马灯效果.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Marquee ellipsizing scrolls only on a single line, so both constructors set both
		// properties.
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		Logger.log("Marquee focused:" + focused);
		// The real focus state is only logged. Passing true keeps the base class treating the view
		// as focused.
		super.onFocusChanged(true, direction, previouslyFocusedRect);
	}
}
