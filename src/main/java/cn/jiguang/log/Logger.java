package cn.jiguang.log;

import android.util.Log;

/**
 * 分级日志：verbose / info / notice / warn / error
 */
public final class Logger {

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null msg into "null" before it reaches Log. notice gets the same
        // result from string concatenation.
        Log.v(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void notice(String tag, String msg) {
        // Android has no notice level, so it is logged at info with a prefix.
        Log.i(tag, "[notice] " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
