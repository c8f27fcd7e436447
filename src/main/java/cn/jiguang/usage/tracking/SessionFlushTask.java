/*
 * Runs after onActivityPause has appended the paused activity's duration, and saves the session's
 * page data for later reporting. Holding the tracker's lock, it writes the end time to
 * preferences. If no new session was reported, it also merges entries from the stored record, once
 * per tracker. It then rebuilds the page array from the in-memory list and adds session length in
 * seconds, timestamp, session key and device identity. The finished record becomes pendingRecord,
 * its byte size goes to ReportHelper.updateCacheSize, and it is saved under the strings[0] cache
 * key.
 */
package cn.jiguang.usage.tracking;

import android.content.Context;

import cn.jiguang.core.report.ReportHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the tracker and the context; all the data it works on lives in the tracker's fields.
 */
final class SessionFlushTask implements Runnable {
    final PageUsageTracker owner;
    final Context context;

    SessionFlushTask(PageUsageTracker owner,
                     Context ctx) {
        this.owner = owner;
        this.context = ctx;
    }

    @SuppressWarnings("all")
    public final void run() {
        // A null context skips everything, including the end-time write that the next start task
        // compares against.
        if (null != context) {
            synchronized (owner.lock) {
                // The start tasks read strings[9] as the last end time for their session-gap
                // check.
                cn.jiguang.analytics.store.AnalyticsPrefs.getInstance().putLong(context, PageUsageTracker.strings[9], owner.endTime);
                cn.jiguang.analytics.store.AnalyticsPrefs.getInstance().putLong(context, PageUsageTracker.strings[13], owner.endTime);
                // 在内存里面标记第一次
                if (owner.firstFlush) {
                    owner.firstFlush = false;
                    // 未开启新会话时，合并本地保存的上一会话页面数据
                    if (!owner.shouldReport && owner.loadRecord(context) != null) {
                        // Stored entries are merged only while the session continues; a new
                        // session's start task has already cleared the cache.
                        JSONArray pagesInSave = owner.loadRecord(context).optJSONArray(PageUsageTracker.strings[12]);
                        if (pagesInSave != null) {
                            ArrayList<PageDuration> tmp = new ArrayList<>();
                            for (int i = 0; i < pagesInSave.length(); i++) {
                                try {
                                    JSONObject json = pagesInSave.optJSONObject(i);
                                    if (json != null) {
                                        Iterator<String> keys = json.keys();
                                        // 每项只取第一个键
                                        if (keys.hasNext()) {
                                            String k = keys.next();
                                            // A missing or non-numeric value throws here, and only
                                            // that item is skipped after logging.
                                            long v = json.getLong(k);
                                            tmp.add(new PageDuration(k, v));
                                        }
                                    }
                                } catch (Exception e) {
                                    cn.jiguang.log.Logger.error(PageUsageTracker.strings[2], e.getMessage());
                                }
                            }
                            // After the merge, stored entries come first, then this run's. For
                            // example, [A:5] and [B:3] become [A:5, B:3].
                            tmp.addAll(owner.pages);
                            owner.pages = new ArrayList<>();
                            owner.pages.addAll(tmp);
                        }
                    }
                }
                // If pendingRecord is already loaded, this is the same object, so the changes
                // below also apply to the in-memory record.
                JSONObject recordInSave = owner.loadRecord(context);
                if (recordInSave == null) {
                    recordInSave = new JSONObject();
                }
                JSONArray pages = new JSONArray();
                // Every entry since the session began is written each time, replacing any earlier
                // array. With no entries, the stored array stays as it was.
                for (int i = 0; i < owner.pages.size(); i++) {
                    PageDuration page = owner.pages.get(i);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(page.name, page.duration);
                        pages.put(obj);
                    } catch (JSONException e) {

                    }
                }
                if (pages.length() > 0) {
                    try {
                        recordInSave.put(PageUsageTracker.strings[12], pages);
                    } catch (JSONException e) {
                    }
                }
                // Skipped when there are no pages and no stored record, which leaves the cache
                // unchanged.
                if (recordInSave.length() > 0) {
                    try {
                        long lastStartTime = cn.jiguang.analytics.store.AnalyticsPrefs.getInstance().getLong(context, PageUsageTracker.strings[10], 0);
                        long time;
                        // Zero means buildRecord never stored a session start. The fallback uses
                        // owner.lastStartTime and stores it, so later flushes use the else branch.
                        // Example: stored start 1,000,000 and endTime 1,061,900 give 61 seconds. A
                        // non-positive fallback gap becomes 10.
                        if (lastStartTime == 0) {
                            time = owner.endTime - owner.lastStartTime;
                            if (time > 0) {
                                time = time / 1000;
                            } else {
                                time = 10;
                            }
                            cn.jiguang.analytics.store.AnalyticsPrefs.getInstance().putLong(context, PageUsageTracker.strings[10], owner.lastStartTime);
                        } else {
                            time = (owner.endTime - lastStartTime) / 1000;
                        }
                        // If a put or putDeviceIdentity throws, the later fields are skipped, but
                        // the record is still saved.
                        recordInSave.put(PageUsageTracker.strings[11], time);
                        recordInSave.put(PageUsageTracker.strings[4], cn.jiguang.core.env.CoreInfo.getStamp());
                        recordInSave.put(PageUsageTracker.strings[1], owner.sessionKey);
                        PageUsageTracker.putDeviceIdentity(recordInSave);
                    } catch (Exception e) {
                    }
                    // 覆盖旧的 session record
                    owner.pendingRecord = recordInSave;

                    // 计算被缓存消息的大小
                    if (owner.pendingRecord != null) {
                        try {
                            // The byte count uses the charset named by strings[14]. If that
                            // charset is unsupported, no size is reported.
                            int size = owner.pendingRecord.toString().getBytes(PageUsageTracker.strings[14]).length;
                            ReportHelper.updateCacheSize(context, size);
                        } catch (UnsupportedEncodingException e) {
                        } catch (Exception e) {
                            cn.jiguang.log.Logger.error(PageUsageTracker.strings[2], e.getMessage());
                        }
                    }
                    // loadRecord reads this cache entry back later. A start task that begins a new
                    // session clears it.
                    ReportHelper.saveCache(context, PageUsageTracker.strings[0], recordInSave);
                }
            }
        }
    }
}
