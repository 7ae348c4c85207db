/*
 * Builds RelativeLayout params from a position and size designed for 1920x1080, scaling them
 * through DisplayUtil, so DisplayUtil.init must have run first.
 */
package com.minetro.up.util;

import android.widget.RelativeLayout;

public class LayoutUtil {
    public static RelativeLayout.LayoutParams createLayoutParams(int left, int top, int width, int height) {
        // Scales width by screen width and height by screen height.
        return createScaledLayoutParams(left, top, width, height, false);
	}

    public static RelativeLayout.LayoutParams createScaledLayoutParams(int left, int top, int width, int height, boolean minSize) {
		int finalLeft = DisplayUtil.scaleWidth(left);
		int finalTop = DisplayUtil.scaleHeight(top);
		int finalWidth = width;
		// MATCH_PARENT and WRAP_CONTENT are negative sentinels and pass through unscaled. For
		// example, (0, 0, MATCH_PARENT, 596) on 1280x720 keeps the width as MATCH_PARENT and gives
		// a height of 596*720/1080 = 397.
		if (finalWidth != RelativeLayout.LayoutParams.MATCH_PARENT && finalWidth != RelativeLayout.LayoutParams.WRAP_CONTENT) {
			// minSize scales both dimensions by the shorter screen side, which keeps the aspect
			// ratio.
			if (minSize) finalWidth=DisplayUtil.scaleMin(width); else finalWidth=DisplayUtil.scaleWidth(width);
		}
		int finalHeight = height;
		if (finalHeight != RelativeLayout.LayoutParams.MATCH_PARENT && finalHeight != RelativeLayout.LayoutParams.WRAP_CONTENT) {
			if (minSize) finalHeight = DisplayUtil.scaleMin(height);
			else finalHeight = DisplayUtil.scaleHeight(height);
		}
		RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
		// Only the left and top margins are set; right and bottom stay 0.
		result.setMargins(finalLeft, finalTop, 0, 0);
		return result;
	}
}
