package com.date.view.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕高度（px）
 */
public class ScreenInfo {

	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		// Metrics are read once, in the constructor, so later rotation is not reflected.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getHeight() {
		return dm.heightPixels;
	}
}
