/*
 * Decides, when a named page resumes, whether a new session begins. If it does, the task reports
 * the new session together with the previous session's stored record. Otherwise it reloads the
 * saved session key. It runs on the tracker's executor after onPageResume sets startTime. The flag
 * it leaves in owner.shouldReport controls whether the first flush merges stored pages.
 */
package cn.jiguang.usage.tracking;

import android.content.Context;

import cn.jiguang.core.report.ReportHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class PageResumeTask implements Runnable {
    final PageUsageTracker owner;
    final Context context;

    PageResumeTask(PageUsageTracker owner,
                   Context ctx) {
        this.owner = owner;
        this.context = ctx;
    }

    public final void run() {
        boolean report = false;
        // In a process that fails this check, no decision is made and shouldReport keeps its
        // previous value.
        if (!cn.jiguang.core.env.ProcessChecker.isValidProcess(context)) {
            cn.jiguang.log.Logger.verbose(PageUsageTracker.strings[2], PageUsageTracker.strings[8]);
            return;
        }
        if (owner.firstResume) {
            // 只执行一次，判断当前是否为新的会话
            owner.firstResume = false;
            cn.jiguang.log.Logger.info(PageUsageTracker.strings[2], PageUsageTracker.strings[3]);
            // 判断会话时间间隔
            // 取最后一次退出的时间点，与本次启动的时间点相减
            long lastEndInSaved = cn.jiguang.analytics.store.AnalyticsPrefs.getInstance().getLong(context, PageUsageTracker.strings[9], -1);
            // A stored value of -1 means no end time was ever saved, which counts as a new
            // session. Example with the default 30 s limit (30,000 ms): last end 1,000,000 and
            // start 1,040,000 give 40,000 ms, so a new session starts.
            long sessionTime = owner.startTime - lastEndInSaved;
            if (lastEndInSaved == -1 || sessionTime > (owner.sessionTimeoutSeconds * 1000)) {
                report = true;
            }
        } else if (owner.startTime - owner.endTime > (owner.sessionTimeoutSeconds * 1000)) {
            // After the first resume, the gap is measured against the in-memory endTime that the
            // latest pause set.
            report = true;
        }
        owner.shouldReport = report;
        if (owner.shouldReport) {
            cn.jiguang.log.Logger.info(PageUsageTracker.strings[2], PageUsageTracker.strings[6]);
            // 超过最大间隔，直接上报，并合并保存的数据。
            // 超过最大间隔，新建的会话
            JSONArray array = new JSONArray();
            // buildRecord also stores a new session key. It returns null in an invalid process; in
            // that case only the old record is sent.
            JSONObject jsonObject = owner.buildRecord(context, owner.startTime);
            if (jsonObject != null) {
                array.put(jsonObject);
            }
            JSONObject pureStatData = null;
            // 磁盘获取上一次会话
            synchronized (owner.lock) {
                JSONObject savedRecord = owner.loadRecord(context);
                if (savedRecord != null && savedRecord.length() > 0) {
                    try {
                        // The old record is tagged and re-stamped before it is sent. The cache,
                        // pendingRecord and pages are then reset under the lock, so the next flush
                        // starts the new session with an empty page list.
                        savedRecord.put(PageUsageTracker.strings[7], PageUsageTracker.strings[5]);
                        savedRecord.put(PageUsageTracker.strings[4], cn.jiguang.core.env.CoreInfo.getStamp());
                    } catch (Exception e) {
                    }
                    // 合并上一次遗留的时长统计数据，移除遗留与新建的页面缓存。
                    ReportHelper.saveCache(context, PageUsageTracker.strings[0], null);
                    owner.pendingRecord = null;
                    owner.pages = new ArrayList<>();
                    pureStatData = savedRecord;
                }
            }
            if (pureStatData != null && pureStatData.length() > 0) {
                array.put(pureStatData);
            }
            // The array holds the new-session record first, then the previous one, and is empty if
            // both are absent.
            ReportHelper.report(context, array);
        } else {
            // 状态恢复
            owner.sessionKey = cn.jiguang.analytics.store.AnalyticsPrefs.getInstance().getString(context, PageUsageTracker.strings[1], null);
        }
    }
}
