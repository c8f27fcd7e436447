package cn.jiguang.core.report;

import android.content.Context;

import cn.jiguang.analytics.store.AnalyticsPrefs;
import cn.jiguang.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计记录的本地缓存与上报。
 * 上报地址取自系统属性 jiguang.report.url（默认本机 http://127.0.0.1:8061/report）。
 */
public final class ReportHelper {
    private static final String TAG = "ReportHelper";

    /**
     * App-private "jiguang" directory; getDir creates it if it is missing.
     */
    private static File cacheFile(Context ctx, String name) {
        return new File(ctx.getDir("jiguang", Context.MODE_PRIVATE), name);
    }

    /**
     * 读本地缓存的记录，没有（或读不出）时返回 null
     */
    public static JSONObject loadCache(Context ctx, String name) {
        File file = cacheFile(ctx, name);
        if (!file.isFile()) {
            return null;
        }
        // The whole file is read into memory first, so truncated or non-JSON content fails in the
        // JSONObject constructor and returns null.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            Logger.warn(TAG, "load cache failed: " + e);
            return null;
        }
    }

    /**
     * 保存记录到本地缓存，json 为 null 时清掉缓存
     */
    public static void saveCache(Context ctx, String name, JSONObject json) {
        File file = cacheFile(ctx, name);
        // null means clear. A failed delete is ignored.
        if (json == null) {
            file.delete();
            return;
        }
        // Overwrites any earlier content. Errors are only logged, so callers cannot tell whether
        // the save worked.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.warn(TAG, "save cache failed: " + e);
        }
    }

    /**
     * 记下本地缓存的大小（字节）
     */
    public static void updateCacheSize(Context ctx, int size) {
        // The int is stored as a long, so readers must use getLong.
        AnalyticsPrefs.getInstance().putLong(ctx, "report_cache_size", size);
    }

    /**
     * 把记录以 JSON 数组 POST 给统计服务器；失败只记日志
     */
    public static void report(Context ctx, JSONArray array) {
        // An empty array opens no connection.
        if (array.length() == 0) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            // The system property is read on every call, so changing it at runtime takes effect on
            // the next report.
            conn = (HttpURLConnection) new URL(System.getProperty("jiguang.report.url", "http://127.0.0.1:8061/report")).openConnection();
            // Synchronous network I/O. Android rejects it on the main thread, and that exception
            // is only logged here.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode() waits for the reply. Any status, including errors, is only logged,
            // and nothing is retried here.
            Logger.info(TAG, "report " + array.length() + " record(s), response " + conn.getResponseCode());
        } catch (Exception e) {
            Logger.warn(TAG, "report failed: " + e);
        } finally {
            // Runs in finally, so the connection is released even when writing fails.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
