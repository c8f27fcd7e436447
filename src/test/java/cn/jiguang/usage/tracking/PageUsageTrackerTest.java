package cn.jiguang.usage.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import cn.jiguang.core.report.ReportHelper;

import com.dorlevel.me.CzAboutActivity;
import com.dorlevel.me.CzQrCodeDownloadActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 页面停留时长统计：应用的页面（CzBaseActivity）resume / pause 时记录，会话结束后上报给本机的统计服务替身。
 * cn.jiguang 按 Robolectric 的时钟计时（instrumentedPackages），页面停留几秒用 idleFor 推进。
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.jiguang.")
public class PageUsageTrackerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LinkedBlockingQueue<JSONArray> reports = new LinkedBlockingQueue<JSONArray>();
	private HttpServer receiver;

	@Before
	public void startReceiver() throws Exception {
		// Port 0 picks a free port, and the real port is read back for the report URL.
		receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/report", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			try {
				// Each POST body must be a JSON array of events. One request adds one entry to
				// reports.
				reports.add(new JSONArray(body.toString("UTF-8")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// A length of -1 means no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		receiver.start();
		// Points the tracker's reports at this local server for each test.
		System.setProperty("jiguang.report.url", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/report");
		// Drops any tracker instance left over from a previous test.
		newRun();
	}

	@After
	public void stopReceiver() {
		System.clearProperty("jiguang.report.url");
		receiver.stop(0);
	}

	/** 应用一页的开与停：停留 seconds 秒后离开 */
	private void show(Class<? extends Activity> page, int seconds) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(page).setup();
		// Lets the work queued on resume finish before time is advanced.
		drain();
		// Moves the main-looper clock. cn.jiguang reads the same clock because it is instrumented.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		c.pause();
		drain();
	}

	/** 等统计的后台任务做完 */
	private static void drain() throws Exception {
		// Waiting on an empty task only covers earlier tasks if the executor runs them in order.
		Field f = PageUsageTracker.class.getDeclaredField("executor");
		f.setAccessible(true);
		((ExecutorService) f.get(PageUsageTracker.getInstance())).submit(() -> {
		}).get();
	}

	/** 应用重新启动：新进程里是一个新的统计对象，本地保存的记录还在 */
	private static void newRun() throws Exception {
		Field f = PageUsageTracker.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Clearing the static field makes getInstance build a new tracker. The saved cache is left
		// untouched.
		f.set(null, null);
	}

	private JSONObject saved() {
		return ReportHelper.loadCache(app, "page_usage_record");
	}

	private static String pages(JSONObject record) throws Exception {
		JSONArray a = record.getJSONArray("pages");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			// Each page entry is a one-key object mapping class name to seconds, rendered as e.g.
			// CzAboutActivity=5.
			String name = a.getJSONObject(i).keys().next();
			sb.append(i == 0 ? "" : ",").append(name.substring(name.lastIndexOf('.') + 1)).append('=').append(a.getJSONObject(i).getLong(name));
		}
		return sb.toString();
	}

	/** 第一次打开页面开始新会话并上报；离开时保存本会话的页面与时长；会话内再开页面只累加，不上报 */
	@Test
	public void appPagesStartSessionAndRecordTimeShown() throws Exception {
		show(CzAboutActivity.class, 5);
		JSONArray launch = reports.poll();
		assertEquals(1, launch.length());
		JSONObject start = launch.getJSONObject(0);
		assertEquals("active_launch", start.getString("type"));
		assertEquals("00000000-0000-0000-0000-000000000000", start.getString("oaid"));
		assertNotNull(start.optString("android_id", null));
		String session = start.getString("session_id");
		// The session id is 32 characters long.
		assertEquals(32, session.length());

		JSONObject record = saved();
		assertEquals("CzAboutActivity=5", pages(record));
		assertEquals(5, record.getLong("duration"));
		assertEquals(session, record.getString("session_id"));

		// Ten seconds away stays inside the 30-second session gap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		show(CzQrCodeDownloadActivity.class, 3);
		// Nothing is reported while the session continues.
		assertNull(reports.poll());
		record = saved();
		assertEquals("CzAboutActivity=5,CzQrCodeDownloadActivity=3", pages(record));
		// Duration covers the whole session including time away: 5 + 10 + 3 = 18.
		assertEquals(18, record.getLong("duration"));
		assertEquals(session, record.getString("session_id"));
	}

	/** 离开超过会话间隔（30 秒）再回来：新会话，上一会话作为结束记录一起上报，本地记录从新会话开始 */
	@Test
	public void awayPastTimeoutStartsNewSessionAndReportsTheLastOne() throws Exception {
		show(CzAboutActivity.class, 5);
		String first = reports.poll().getJSONObject(0).getString("session_id");

		// 31 seconds is past the 30-second gap, so the next page starts a new session.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		show(CzQrCodeDownloadActivity.class, 2);
		JSONArray sent = reports.poll();
		assertEquals(2, sent.length());
		JSONObject launch = sent.getJSONObject(0), end = sent.getJSONObject(1);
		assertEquals("active_launch", launch.getString("type"));
		assertFalse(first.equals(launch.getString("session_id")));
		assertEquals("active_terminate", end.getString("type"));
		assertEquals(first, end.getString("session_id"));
		assertEquals("CzAboutActivity=5", pages(end));
		assertEquals(5, end.getLong("duration"));

		JSONObject record = saved();
		assertEquals("CzQrCodeDownloadActivity=2", pages(record));
		assertEquals(launch.getString("session_id"), record.getString("session_id"));
		assertEquals(2, record.getLong("duration"));
	}

	/** 保存的记录跨越应用重启：间隔内重启接着原会话累加；间隔外重启时上一会话（两次运行的页面）被上报 */
	@Test
	public void recordKeptAcrossRuns() throws Exception {
		show(CzAboutActivity.class, 5);
		String first = reports.poll().getJSONObject(0).getString("session_id");

		newRun();
		// A restart 20 seconds later is still inside the gap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		show(CzQrCodeDownloadActivity.class, 4);
		assertNull(reports.poll());
		JSONObject record = saved();
		assertEquals("CzAboutActivity=5,CzQrCodeDownloadActivity=4", pages(record));
		assertEquals(first, record.getString("session_id"));
		// 5 + 20 + 4 = 29, since the restart continued the same session.
		assertEquals(29, record.getLong("duration"));

		newRun();
		// 60 seconds is past the gap, so the session spanning both runs is reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		show(CzAboutActivity.class, 1);
		JSONArray sent = reports.poll();
		assertEquals(2, sent.length());
		JSONObject end = sent.getJSONObject(1);
		assertEquals("active_terminate", end.getString("type"));
		assertEquals(first, end.getString("session_id"));
		assertEquals("CzAboutActivity=5,CzQrCodeDownloadActivity=4", pages(end));
		assertEquals(29, end.getLong("duration"));
		// The local record restarts with only the new session's page.
		assertEquals("CzAboutActivity=1", pages(saved()));
	}
}
