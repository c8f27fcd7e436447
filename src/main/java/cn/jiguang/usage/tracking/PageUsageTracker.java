/*
 * Measures how long each Activity or named page stays in front and groups these durations into
 * sessions separated by an idle timeout. The public resume, pause and stop callbacks run on the
 * caller's thread: they set start and end times, append PageDuration entries, and queue the slower
 * work as tasks. The tasks run on a single-thread executor, one at a time in call order. The tasks
 * share the package-private fields below, touching pages and pendingRecord only under lock, and
 * they persist one record per session through the preferences store and the report cache. A pause
 * records a duration only when its page name matches the one set by the last resume.
 */
package cn.jiguang.usage.tracking;

import android.app.Application;
import android.content.Context;

import cn.jiguang.core.report.ReportHelper;
import cn.jiguang.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the constructor is private.
 */
@SuppressWarnings("all")
public class PageUsageTracker {
    /**
     * Holds the preference keys, cache keys, field names and log messages used here and by the
     * tasks, filled once by running decode over each entry. The tasks refer to entries by
     * position, so the order must stay fixed.
     */
    static final String[] strings;

    static {
        String[] encoded = {
                "BP\003\025%GB\005\027\037mC\001\023\025@U", "AT\027\003\023]_;\031\036", "bP\003\025/AP\003\025.@P\007\033\037@", "TX\026\003\016\022C\001\003\017_THP\031ZT\007\033\023\\VD\007\022WE\014\025\010\022PD\036\037E\021\027\025\011AX\013\036ZAE\005\002\016A", "[E\015\035\037",
                "SR\020\031\014Wn\020\025\010_X\012\021\016W", "AT\027\003\023]_D\004\023_T\000P\025GEHP\033\022_\001\007ZAT\027\003\023]_D\003\016SC\020\003ZS_\000P\016ZTD\034\033AED\037\024W\021\015\003Z@T\024\037\010FT\000", "FH\024\025", "\\^\020P\016ZTD\035\033[_D\000\010]R\001\003\011\036\021\024\021\035W\021\021\003\033UTD\036\025F\021\026\025\031]C\000\025\036", "^P\027\004%AT\027\003\023]_;\025\024V",
                "AT\027\003\023]_;\003\016SC\020", "VD\026\021\016[^\012", "BP\003\025\011", "^P\027\004%BP\021\003\037", "ge\"]B",
                "BP\003\025ZS]\026\025\033VHD\002\037Q^\026\024\037V\035D\037\024sR\020\031\014[E\035\"\037AD\011\025Z[V\012\037\010WU", "]_%\023\016[G\015\004\003`T\027\005\027W", "]_4\021\035Wa\005\005\011W\021\002\037\010\022P\012\037\016ZT\026P\012SV\001P\016ZP\012P\025\\a\005\027\037`T\027\005\027W\035D\031\035\\^\026\025\036", "]_4\021\035Wa\005\005\011W\021\023\031\016Z^\021\004Z]_4\021\035Wc\001\003\017_THP\023U_\013\002\037V", "\\^\020P\016ZTD\035\033[_D\000\010]R\001\003\011\036\021\012\037ZAT\027\003\023]_D\002\037Q^\026\024ZPD\015\034\016",
                "SR\020\031\014Wn\010\021\017\\R\014", "]_%\023\016[G\015\004\003bP\021\003\037", "]_%\023\016[G\015\004\003bP\021\003\037\022W\013\002ZS_\013\004\022WCD\021\031FX\022\031\016K\021\020\030\033\\\021\020\030\037\022C\001\003\017_T\000P\025\\THP\023U_\013\002\037V", "]_%\023\016[G\015\004\003bP\021\003\037\022F\015\004\022]D\020P\025\\p\007\004\023DX\020\011(WB\021\035\037\036\021\015\027\024]C\001\024", "BP\003\025ZS]\026\025\033VHD\002\037Q^\026\024\037V\035D\037\024bP\003\025(WB\021\035\037\022X\003\036\025@T\000",
                "BP\003\025ZGB\005\027\037\022E\026\021\031YX\012\027Z[BD\024\023AP\006\034\037V", "FY\001P\031]_\020\025\002F\021\015\003ZFY\001P;BA\010\031\031SE\015\037\024\036\021\012\037\016\022PD\000\033UTHP\023U_\013\002\037V\013D", "FY\001P\031]_\020\025\002F\021\015\003Z\\D\010\034V\022X\003\036\025@T\000", "]P\015\024", "S_\000\002\025[U;\031\036"
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PageUsageTracker instance = null;
    /**
     * Set by an accepted activity resume; nothing in this class resets it.
     */
    public static boolean started = false;
    private boolean enabled = true;
    public static boolean stopped = false;

    // ===================== 并发与执行器 =====================
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // ===================== 统计字段 =====================
    private String pageName = null;                 // 当前采集的页面名称
    String sessionKey = null;          // 会话 key
    ArrayList<PageDuration> pages = new ArrayList<>(); // 本次会会话内采集到所有页面 & 时长数据
    /**
     * Idle limit in seconds. The start tasks multiply it by 1000 before comparing it with
     * millisecond gaps.
     */
    long sessionTimeoutSeconds = 30L;  // 会话间隔默认时长
    long startTime = 0;                // 当前采集页面的开始时间
    long endTime = 0;                  // 当前采集页面的结束时间
    boolean shouldReport = false;      // 是否上报
    boolean firstResume = true;        // 是否第一次 resume，用于判断是否为新的会话
    boolean firstFlush = true;         // 是否第一次 flush，用于判断合并本地存储的上一个会话
    private boolean inPage = false;    // 用于标记页面是否已被重复采集，为 true 表明当前页面已被采集
    long lastStartTime = 0;            // 页面开始采集的时刻，用于 flush 在本地未存起始时间时辅助计算时长
    private WeakReference<JSONObject> cachedRecordRef = null;
    JSONObject pendingRecord = null;    // 缓存的统计记录
    final Object lock = new Object(); // 同步锁对象.

    private PageUsageTracker() {
    }

    // 按位置循环异或还原字符串
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // The key cycles every five positions. For example, index 7 takes 7 % 5 = 2 and is
            // XORed with 100. Applying the same XOR again gives back the input.
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        } while (index < chars.length);
        // intern returns the pooled copy, so equal strings share one instance.
        return new String(chars).intern();
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check, made under the
     * class lock, stops two threads from each creating one.
     */
    public static PageUsageTracker getInstance() {
        if (instance == null) {
            synchronized (PageUsageTracker.class) {
                if (instance == null) {
                    instance = new PageUsageTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a new session. The key is a digest of the uid, the package id and the given start
     * time, with empty parts skipped. It is saved to preferences together with the tracker's
     * startTime under strings[10], which the flush tasks use to compute session length. Returns
     * the session-start record, or null when the process check fails or a put throws.
     */
    JSONObject buildRecord(Context ctx, long startTime) {
        JSONObject jsonObject = null;
        cn.jiguang.analytics.store.AnalyticsPrefs.getInstance().putLong(ctx, strings[10], this.startTime);
        StringBuilder sb = new StringBuilder();
        String uid = cn.jiguang.util.IdUtils.getUid(ctx);
        if (!StringUtils.isEmpty(uid)) {
            sb.append(uid);
        }
        String pkg = cn.jiguang.util.IdUtils.getPackageId(ctx);
        if (!StringUtils.isEmpty(pkg)) {
            sb.append(pkg);
        }
        sb.append(startTime);
        this.sessionKey = cn.jiguang.util.IdUtils.digest(sb.toString());
        cn.jiguang.analytics.store.AnalyticsPrefs.getInstance().putString(ctx, strings[1], sessionKey);
        JSONObject json = new JSONObject();
        try {
            if (!cn.jiguang.core.env.ProcessChecker.isValidProcess(ctx)) {
                cn.jiguang.log.Logger.verbose(strings[2], strings[19]);
            } else {
                putDeviceIdentity(json);
                json.put(strings[4], cn.jiguang.core.env.CoreInfo.getStamp());
                json.put(strings[1], sessionKey);
                json.put(strings[7], strings[20]);
                jsonObject = json;
            }
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Splits one comma-separated identity string and writes its first field under strings[29] and
     * its second under strings[28]. A JSONException goes back to the caller.
     */
    static void putDeviceIdentity(JSONObject ret) throws JSONException {
        String regIDSplit = cn.jiguang.core.identity.IdentityStore.getIdentity();
        String android_id = regIDSplit.split(",")[0];
        String oaid = regIDSplit.split(",")[1];
        ret.put(strings[29], android_id);
        ret.put(strings[28], oaid);
    }

    /**
     * Accepts only a non-null context that is not an Application, and only while tracking is
     * enabled, because the page name comes from the context's class. Each rejection logs its
     * reason, and the Application case also appends the caller's point name.
     */
    private boolean canRecord(Context ctx, String poiont) {
        boolean can = false;
        if (!enabled) {
            cn.jiguang.log.Logger.warn(strings[2], strings[25]);
        } else if (ctx == null) {
            cn.jiguang.log.Logger.warn(strings[2], strings[27]);
        } else if (ctx instanceof Application) {
            cn.jiguang.log.Logger.notice(strings[2], new StringBuilder(strings[26]).append(poiont).toString());
        } else {
            can = true;
        }
        return can;
    }

    /**
     * Reads the report cache only while pendingRecord is null, then returns that same object on
     * later calls, so callers that change it change the cached copy. If the cache returns null,
     * the next call tries again.
     */
    final JSONObject loadRecord(Context ctx) {
        if (pendingRecord == null) {
            pendingRecord = ReportHelper.loadCache(ctx, strings[0]);
        }
        return pendingRecord;
    }

    /**
     * 时长统计，页面的开始采集操作
     *
     * @param ctx 用户界面 Activity 上下文
     */
    public final void onActivityResume(Context ctx) {
        if (canRecord(ctx, strings[16])) {
            started = true;
            try {
                inPage = false;
            } catch (ClassCastException e) {
            } catch (Exception e) {
            }
            if (inPage) {
                cn.jiguang.log.Logger.info(strings[2], strings[15]);
            } else {
                inPage = true;
                // startTime and pageName are set on the caller's thread before the task is queued,
                // and submitting to the executor makes these writes visible to SessionStartTask.
                startTime = System.currentTimeMillis();
                this.pageName = ctx.getClass().getName();
                try {
                    // Failures to submit, such as a rejected execution, are swallowed, so the
                    // session check simply does not run.
                    executor.execute(new SessionStartTask(this, ctx));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 页面开始（与页面结束对应）
     *
     * @param pageName 页面名称
     */
    public final void onPageResume(Context ctx, String pageName) {
        // A second onPageResume without a pause in between is logged and ignored, so the first
        // start time is kept.
        if (inPage) {
            cn.jiguang.log.Logger.info(strings[2], strings[24]);
        } else {
            inPage = true;
            this.pageName = pageName;
            startTime = System.currentTimeMillis();
            try {
                // PageResumeTask makes the same session-gap decision as SessionStartTask.
                executor.execute(new PageResumeTask(this, ctx));
            } catch (Exception e) {
            }
        }
    }


    /**
     * 时长统计，页面的结束采集操作
     *
     * @param ctx 当前界面上下文
     */
    public final void onActivityPause(Context ctx) {
        if (canRecord(ctx, strings[21])) {
            stopped = true;
            try {
                inPage = true;
            } catch (ClassCastException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!inPage) {
                cn.jiguang.log.Logger.info(strings[2], strings[23]);
            } else {
                inPage = false;
                // Only a pause from the same class as the resumed page records a duration.
                // Otherwise the open page is dropped with a warning, because inPage has already
                // been cleared.
                if (null != pageName && pageName.equals(ctx.getClass().getName())) {
                    endTime = System.currentTimeMillis();
                    // Whole seconds by integer division: for example, 2,999 ms gives 2.
                    long stayTime = (endTime - startTime) / 1000L;
                    synchronized (lock) {
                        pages.add(new PageDuration(pageName, stayTime));
                    }
                    // lastStartTime feeds the flush tasks' fallback when no session start was
                    // stored.
                    lastStartTime = startTime;
                    try {
                        executor.execute(new SessionFlushTask(this, ctx));
                    } catch (Exception e) {
                    }
                } else {
                    cn.jiguang.log.Logger.warn(strings[2], strings[22]);
                }
            }
        }
    }

    /**
     * 结束采集
     *
     * @param pageName 页面名称
     */
    public final void onPagePause(Context ctx, String pageName) {
        if (!inPage) {
            cn.jiguang.log.Logger.info(strings[2], strings[18]);
        } else {
            inPage = false;
            // inPage is cleared before the name check, so a mismatched name closes the page
            // without recording it.
            if (null == this.pageName || !this.pageName.equals(pageName)) {
                cn.jiguang.log.Logger.notice(strings[2], strings[17]);
            } else {
                endTime = System.currentTimeMillis();
                long stayTime = (endTime - startTime) / 1000L;
                synchronized (lock) {
                    pages.add(new PageDuration(this.pageName, stayTime));
                }
                try {
                    // PagePauseTask saves the entry just appended, along with all earlier ones.
                    executor.execute(new PagePauseTask(this, ctx));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 页面仍在采集时记录其时长并保存（防止未记录结束页面时）
     */
    public final void onActivityStop(Context ctx) {
        try {
            // An entry is added only while a named page is still open. inPage is not changed here.
            if (null != pageName && inPage) {
                endTime = System.currentTimeMillis();
                long stayTime = (endTime - startTime) / 1000L;
                synchronized (lock) {
                    pages.add(new PageDuration(pageName, stayTime));
                }
                // Any exception in this block, including one from the executor, is swallowed, so
                // the stop call returns normally.
                executor.execute(new SessionStopTask(this, ctx));
            }
        } catch (Exception e) {
        }
    }
}
