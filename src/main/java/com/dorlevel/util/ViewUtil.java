/*
 * Converts dp to pixels by multiplying by screen density, e.g. 10dp at density 2.0 is 20px.
 */
package com.dorlevel.util;

import android.content.Context;

public class ViewUtil {

	/**
	 * dp 转 px
	 */
	public static float dip2px(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density;
	}
}
