package com.dorlevel.http;

import static com.dorlevel.mifi.MifiTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.set.CzSetActivity;
import com.quadalor.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MifiDevice;

/** MiFi 页面（网页）经 SchemeUtil / CzUtil 发给设备的 UDP 命令，及设置页的日志命令 */
@RunWith(RobolectricTestRunner.class)
public class UdpHelperTest {
	/**
	 * This is the -998 answer as the page receives it: a quoted JSON string passed to the
	 * callback.
	 */
	private static final String ERROR_998 = "('{\"msg\":\"ERROR\", \"code\":-998}')";
	private AppHost host;
	private MifiDevice device;
	private CzWebViewActivity page;

	@After
	public void close() {
		device.stop();
		host.close();
	}

	/** 读设备状态、改 Wi-Fi 密码得到设备的应答；设备号不是页面绑定的那台时按未绑定回 -998，不开升级页 */
	@Test
	public void commandsGetTheDeviceAnswer() throws Exception {
		start();
		JSONObject status = new JSONObject(call("business", "{\"type\":\"getWifiMsg\",\"callback\":\"get\",\"deviceid\":\"12345678\"}"));
		assertEquals(200, status.getInt("code"));
		assertEquals("V1.2.0(20170301)", status.getJSONObject("data").getString("version"));
		assertEquals("12345678", status.getJSONObject("data").getString("wifipwd"));

		JSONObject set = new JSONObject(call("business",
				"{\"type\":\"setWifiPwd\",\"callback\":\"set\",\"deviceid\":\"12345678\",\"newPwd\":\"wifi2017\"}"));
		assertEquals("SET", set.getString("msg"));
		assertEquals(200, set.getInt("code"));
		status = new JSONObject(call("business", "{\"type\":\"getWifiMsg\",\"callback\":\"get\",\"deviceid\":\"12345678\"}"));
		assertEquals("wifi2017", status.getJSONObject("data").getString("wifipwd"));

		// 99999999 is not the device bound to the page. The answer is -998 and no new screen
		// opens, so follow returns the same page.
		link(page.getWebView(), "inline", "{\"page\":\"5002\",\"callback\":\"up\",\"deviceid\":\"99999999\"}");
		until(() -> ("javascript:up" + ERROR_998).equals(loaded()));
		assertSame(page, host.follow());
	}

	/** 设备不应答：重试后 UdpHelper 给出错误结果，网页收到 -998（查升级、读状态），取日志收到 -999，设置页提示下载日志失败 */
	@Test
	public void deviceNotAnsweringGivesTheErrorResult() throws Exception {
		start();
		// With the device stopped, every command times out after its retries.
		device.stop();
		link(page.getWebView(), "business", "{\"type\":\"getWifiMsg\",\"callback\":\"get\",\"deviceid\":\"12345678\"}");
		until(() -> ("javascript:get" + ERROR_998).equals(loaded()));
		link(page.getWebView(), "inline", "{\"page\":\"5002\",\"callback\":\"up\",\"deviceid\":\"12345678\"}");
		until(() -> ("javascript:up" + ERROR_998).equals(loaded()));
		link(page.getWebView(), "business", "{\"type\":\"sendLog\",\"callback\":\"log\"}");
		// Log upload fails with -999, not -998.
		until(() -> "javascript:log('{\"msg\":\"ERROR\", \"code\":-999}')".equals(loaded()));

		Activity set = host.start(new Intent(host.app, CzSetActivity.class));
		set.findViewById(R.id.set_sumitlog_layout).performClick();
		until(() -> "下载日志失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 命令用的套接字用完即关：设备应答后，发命令的本地端口可再绑定（UdpHelper，及升级页用的 CzHttpTools） */
	@Test
	public void commandSocketIsClosedAfterTheAnswer() throws Exception {
		host = new AppHost();
		device = host.mifi("860012345678", "V1.2.0(20170301)");
		UdpHelper udp = new UdpHelper();
		assertPortFreed(answeredFrom(h -> udp.sendMsg("{\"msg\":\"GET\"}", h, 1)));
		assertPortFreed(answeredFrom(h -> CzHttpTools.getInstance(host.app).sendMsg("{\"msg\":\"GET\"}", h, 'e')));
	}

	/** 本测试当设备：收下命令、应答，等应用的 Handler 收到应答，返回应用发命令的端口 */
	private int answeredFrom(Consumer<Handler> send) throws Exception {
		// The test socket stands in for the device on a loopback ephemeral port. The 10 s timeout
		// makes a lost command fail instead of hang.
		try (DatagramSocket dev = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			dev.setSoTimeout(10000);
			// The app reads the device port from mifi_port, so this must be set before sending.
			CzUserConfig.setData(host.app, "mifi_port", String.valueOf(dev.getLocalPort()));
			// An array holder lets the anonymous Handler write its result back.
			Object[] got = new Object[1];
			send.accept(new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message m) {
					got[0] = m.obj;
				}
			});
			DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
			dev.receive(in);
			// 12 is the byte length of {"code":200}.
			dev.send(new DatagramPacket("{\"code\":200}".getBytes(), 12, in.getSocketAddress()));
			until(() -> got[0] != null);
			assertEquals("{\"code\":200}", got[0]);
			// The sender's port is the app's local command port, which must be free again
			// afterwards.
			return in.getPort();
		}
	}

	private static void assertPortFreed(int port) throws Exception {
		// The socket may close shortly after the handler runs. Binding is retried for up to 3 s,
		// and a BindException means the port is still held.
		for (long end = System.currentTimeMillis() + 3000;; Thread.sleep(50)) {
			try {
				new DatagramSocket(port).close();
				return;
			} catch (java.net.BindException e) {
				assertTrue("port " + port + " still held", System.currentTimeMillis() < end);
			}
		}
	}

	private void start() throws Exception {
		host = new AppHost();
		device = host.mifi("860012345678", "V1.2.0(20170301)");
		Intent intent = new Intent(host.app, CzWebViewActivity.class);
		intent.putExtra("AboutBusiness", new String[] { "MiFi", "", host.server.prefix() + "/mifi" });
		page = (CzWebViewActivity) host.start(intent);
	}

	/** 网页发出链接，等页面的回调 javascript:<callback>('<应答>')，返回应答 */
	private String call(String kind, String json) throws Exception {
		String callback = "javascript:" + new JSONObject(json).getString("callback") + "('";
		link(page.getWebView(), kind, json);
		until(() -> loaded().startsWith(callback));
		String js = loaded();
		// Resetting to about:blank stops the next call from matching this answer.
		page.getWebView().loadUrl("about:blank");
		// Drops the prefix and the trailing "')" (two characters). Example:
		// javascript:get('{"code":200}') gives {"code":200}.
		return js.substring(callback.length(), js.length() - 2);
	}

	private String loaded() {
		String url = shadowOf(page.getWebView()).getLastLoadedUrl();
		// Before any load the URL is null. Returning "" keeps startsWith and equals usable.
		return url == null ? "" : url;
	}

	private void until(BooleanSupplier done) {
		// The 30 s deadline covers UDP retries. settle() lets main-looper posts deliver the
		// answers.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.settle();
		}
	}
}
