/*
 * Scales sizes designed for a 1920x1080 screen to the current display, using metrics cached by
 * init. init must run first, as UpdateManager's constructor does; before that every scale method
 * returns 0. A reported height of 672 is treated as 720, and 1008 as 1080.
 */
package com.minetro.up.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
	private static int screenWidth;
	private static int screenHeight;
	private static float scaledDensity;
	public static void init(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		scaledDensity = dm.scaledDensity;
		if (screenHeight == 672) screenHeight = 720;
		else if (screenHeight == 1008) screenHeight = 1080;
	}
	
	public static int scaleWidth(int px) {
		// Integer math, multiplying before dividing: 672 on a 1280-wide screen gives 672*1280/1920
		// = 448.
		return px * screenWidth / 1920;
	}
	
	public static int scaleHeight(int px) {
		return px * screenHeight / 1080;
	}
	
	private static float getDensity() {
		return scaledDensity;
	}
	
	static int scaleMin(int px) {
		return px * Math.min(screenWidth, screenHeight) / Math.min(1920, 1080);
	}
	
	// Only for text size!
	public static int scaleFont(int sp) {
		// setTextSize takes sp, so the scaled pixel value is divided by scaledDensity. For 30 at
		// 1280x720 with a density of 1.5, the integer part gives 30*720/1080 = 20, then 20/1.5 =
		// 13.33, truncated to 13.
		return (int) (sp * Math.min(screenWidth, screenHeight) / Math.min(1920, 1080) / getDensity());
	}
}
