/*
 * Thin wrapper over android.util.Log that drops every message unless printing was switched on
 * through setPrintlog.
 */
package com.dorlevel.common;

import android.util.Log;

/**
 * 日志输出，assets/config.properties 中 istestv=yes 时打开（SplashActivity 调 setPrintlog）
 */
public class CustomLog {

	/**
	 * Off by default, so nothing is logged until setPrintlog(true) is called.
	 */
	private static boolean printlog = false;

	public static void setPrintlog(boolean print) {
		printlog = print;
	}

	public static void v(String tag, String msg) {
		if (printlog) Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (printlog) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (printlog) Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Exception e) {
		if (printlog) Log.i(tag, msg, e);
	}

	public static void e(String tag, String msg) {
		if (printlog) Log.e(tag, msg);
	}
}
