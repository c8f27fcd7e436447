package com.dorlevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.GlobalFuntion;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.KcServer;
import standin.MailServer;

/**
 * 宿主的一份：在 Robolectric 里像手机那样启动应用，把应用自己启动的 Activity 依次建起来，
 * 直到界面不再变化；服务器替身开在 127.0.0.1，应用经自己的设置 DfineUriPrefixport 指向它。
 */
public class AppHost {
	public final KcServer server;
	public final MailServer mail;
	public final Application app = RuntimeEnvironment.getApplication();
	/** 每个 AppHost 如同新起的应用进程：同一 JVM 里静态量不重置，丢掉上一个测试留在 CzHttpTools 单例里的服务器地址和 Context */
	private final boolean freshHttpTools = clearStatic(com.dorlevel.http.CzHttpTools.class, "httpTools");
	private ActivityController<? extends Activity> current;
	/** 为真时打印每个静止下来的界面 */
	public boolean print;

	public AppHost() throws Exception {
		// Port 0 takes any free port unless -Dserver.port is given.
		server = KcServer.start(Integer.getInteger("server.port", 0));
		// This must be stored before any Activity is built, because the app's requests read their
		// address from it.
		CzUserConfig.setData(app, "DfineUriPrefixport", server.prefix());
		// 应用写死的主机（res.store.example、admin.config.example、errors.example）经 JVM 的 http 代理设置到服务器替身
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// 异常上报是 https，经设置 errors_url 改走替身的 http
		CzUserConfig.setData(app, "errors_url", "http://errors.example/apperror/info");
		// MiFi 设备地址也指向本机：没有设备替身时无人应答，绝不发往 192.168.0.1
		CzUserConfig.setData(app, "udp_mifi_ip", "127.0.0.1");
		// 发 MiFi 日志的邮件服务器：经设置 mail.smtp.host / mail.smtp.port 指向本机的收信替身
		mail = MailServer.start(0);
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(mail.port()));
	}

	/** 桌面图标启动 */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** 按 intent 建起 Activity，再跟随应用启动的 Activity 直到静止，返回最上面的那个 */
	public Activity start(Intent intent) {
		show(intent);
		return follow();
	}

	/** 跟随应用启动的 Activity 直到静止 */
	public Activity follow() {
		// Shows each Activity that settle returns until a round ends with nothing new started. The
		// loop ends only through the return.
		for (Intent next = settle();; next = settle()) {
			if (print && current != null) {
				System.out.println("== " + current.get().getClass().getName() + (current.get().isFinishing() ? " (finished)" : ""));
				for (String t : texts(current.get())) {
					System.out.println("   " + t);
				}
			}
			if (next == null) {
				return current == null ? null : current.get();
			}
			show(next);
		}
	}

	/** 处理主线程消息与后台请求，直到都做完；返回其间应用启动的下一个 Activity */
	public Intent settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) GlobalFuntion.fixedThreadPool;
		// Three quiet rounds in a row are needed. A round with busy pool threads or a queued task
		// resets the count, so a chain of background requests that ends in a main-thread post is
		// still awaited.
		for (int quiet = 0; quiet < 3;) {
			// idleFor moves the main looper's clock ahead by 3 s, so messages posted with a delay
			// of up to 3 s also run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(app).getNextStartedActivity();
			// getNextStartedActivity consumes the intent. One without a component, such as a dial
			// intent, is dropped here, so tests must read it before settling.
			if (next != null && next.getComponent() != null) {
				return next;
			}
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			try {
				// These are real sleeps, which give pool threads time to finish and post back.
				Thread.sleep(busy ? 100 : 20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			quiet = busy ? 0 : quiet + 1;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void show(Intent intent) {
		// An Activity that is not finishing is only stopped, as if left on the back stack. A
		// finishing one is also destroyed.
		if (current != null && !current.get().isFinishing()) {
			current.pause().stop();
		} else if (current != null) {
			current.pause().stop().destroy();
		}
		try {
			// This needs an explicit component. Intents from settle and the launch intent always
			// have one.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			current = Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** 开一个账户，过了首次引导后经登录页登录；返回登录后静止的界面 */
	public Activity login(String phone, String password) {
		server.addAccount(phone, password);
		// These values make the launch skip the first-run guide and land on the login page.
		CzUserConfig.setData(app, "jkey_frist_login_app", false);
		CzUserConfig.setData(app, "DfineV", CzUtil.getAppVersionName(app));
		Activity login = launch();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return follow();
	}

	/** 当前 Activity 上显示的文字（输入框为空时取提示） */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view is skipped together with all its children.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// An empty EditText contributes its hint instead. Blank text is left out, and the rest
			// is trimmed.
			CharSequence t = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** 开 MiFi 设备替身（127.0.0.1，任一空闲端口），应用经设置 udp_mifi_ip、mifi_port、mifi_http_port 指向它（见 UdpHelper.mifi） */
	public standin.MifiDevice mifi(String device, String version) throws Exception {
		standin.MifiDevice d = standin.MifiDevice.start(device, version, 0, 0);
		// This overrides the constructor's value again, so mifi can be called without relying on
		// it.
		CzUserConfig.setData(app, "udp_mifi_ip", "127.0.0.1");
		CzUserConfig.setData(app, "mifi_port", String.valueOf(d.udpPort()));
		CzUserConfig.setData(app, "mifi_http_port", String.valueOf(d.httpPort()));
		return d;
	}

	private static boolean clearStatic(Class<?> cls, String field) {
		try {
			java.lang.reflect.Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			// The field is static, so the receiver is null. Null is written so the app builds a
			// new instance on first use.
			f.set(null, null);
			return true;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** 建起并启动应用 startService 过的服务（Robolectric 只记下 intent），再 settle */
	@SuppressWarnings("unchecked")
	public void services() throws Exception {
		// Robolectric only records startService intents, so each one is built and started here, in
		// the order recorded.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(s.getComponent().getClassName()), s)
					.create().startCommand(0, 1);
		}
		settle();
	}

	public void close() {
		server.stop();
		mail.stop();
	}
}
