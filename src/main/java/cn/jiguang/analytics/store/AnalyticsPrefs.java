package cn.jiguang.analytics.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计状态的本地存储（会话起止时间、会话 key），跨进程重启保留
 */
public final class AnalyticsPrefs {
    private static final String PREFS_NAME = "cn.jiguang.analytics";
    private static final AnalyticsPrefs instance = new AnalyticsPrefs();

    private AnalyticsPrefs() {
    }

    public static AnalyticsPrefs getInstance() {
        return instance;
    }

    /**
     * Opened on every call with whatever Context is passed; all callers share the one PREFS_NAME
     * file.
     */
    private SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(Context ctx, String key, long defValue) {
        return prefs(ctx).getLong(key, defValue);
    }

    public String getString(Context ctx, String key, String defValue) {
        return prefs(ctx).getString(key, defValue);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk later, so a read right after
     * sees the new value.
     */
    public void putLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).apply();
    }

    public void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }
}
