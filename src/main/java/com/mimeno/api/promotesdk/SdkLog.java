/*
 * Static logging helpers that write to the Android log under the tag "sdklog", but only while
 * debugEnabled is set. The format variants build the message first and then delegate to the plain
 * warn, debug or error method.
 */
package com.mimeno.api.promotesdk;

import android.util.Log;

import java.io.File;

public final class SdkLog {
	public static boolean debugEnabled = true;
	static {
		File debugFile = new File("/data/local/tmp/.dydebug");
		debugEnabled = debugFile.exists();
	}

	public static void logException(Exception e) {
		if (debugEnabled) {
			Log.e("sdklog",e.getMessage(),e);
		}
	}

	public static void logDebug(String content) {
		if (debugEnabled) {
			Log.d("sdklog",content);
		}
	}
	
	public static void logError(String msg,Throwable t){
		if(debugEnabled){
			Log.e("sdklog",msg,t);
		}
	}


	public static void logDebugFormat(String format,Object... args) {
		// String.format runs even when logging is off, so the formatting cost is paid every time.
		String content = String.format(format,args);
		logDebug(content);
	}

	public static void logWarn(String content) {
		if (debugEnabled) {
			Log.w("sdklog",content);
		}
	}

	public static void logWarnFormat(String format,Object... args) {
		String content = String.format(format,args);
		logWarn(content);
	}

	public static void logError(String content) {
		if (debugEnabled) {
			Log.e("sdklog",content);
		}
	}

	public static void logErrorFormat(String format,Object... args) {
		String content = String.format(format,args);
		logError(content);
	}
}
