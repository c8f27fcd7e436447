package com.dorlevel.mifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.set.CzSetActivity;
import com.quadalor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MifiDevice;

@RunWith(RobolectricTestRunner.class)
public class MifiTest {
	private AppHost host;
	private MifiDevice device;

	@After
	public void close() {
		device.stop();
		host.close();
		System.clearProperty("mail.smtp.port");
	}

	/** MiFi 页面查升级：设备报 V1.2.0，服务器有 V1.3.0，下载后传给设备装上，显示升级成功；再进来设备报新版本、已是最新 */
	@Test
	public void updateDownloadsNewerFirmwareAndInstallsItOnTheDevice() throws Exception {
		host = new AppHost();
		device = host.mifi("860012345678", "V1.2.0(20170301)");
		host.server.publishMifiFirmware("V1.3.0", "修复断线", MifiDevice.firmware("V1.3.0(20170401)"));
		host.login("13800000001", "secret1");
		CzWebViewActivity page = mifiPage();

		Activity update = openUpdate(page, null);
		assertEquals("V1.2.0", text(update, R.id.mifi_version_info));
		assertEquals("V1.3.0", text(update, R.id.mifi_update_version_info));
		update.findViewById(R.id.mifi_update_btn).performClick();
		until(() -> text(update, R.id.mifi_update_btn).equals("升级成功"));
		assertEquals("V1.3.0", text(update, R.id.mifi_version_info));
		assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
		assertEquals("V1.3.0(20170401)", device.version());

		Activity again = openUpdate(page, update);
		assertEquals("V1.3.0", text(again, R.id.mifi_version_info));
		assertEquals("V1.3.0", text(again, R.id.mifi_update_version_info));
		again.findViewById(R.id.mifi_update_btn).performClick();
		assertEquals("已经是最新版本无需更新！", ShadowToast.getTextOfLatestToast());
	}

	/** 服务器上只有旧固件（版本按数字比较：V1.9.0 比 V1.10.0 旧）：不给下载地址，点升级只提示已是最新，设备不变 */
	@Test
	public void olderFirmwareIsNotOffered() throws Exception {
		host = new AppHost();
		device = host.mifi("860012345678", "V1.10.0(20170301)");
		host.server.publishMifiFirmware("V1.9.0", "旧版", MifiDevice.firmware("V1.9.0(20170101)"));
		host.login("13800000001", "secret1");

		Activity update = openUpdate(mifiPage(), null);
		assertEquals("V1.10.0", text(update, R.id.mifi_update_version_info));
		update.findViewById(R.id.mifi_update_btn).performClick();
		host.settle();
		assertEquals("已经是最新版本无需更新！", ShadowToast.getTextOfLatestToast());
		assertFalse(text(update, R.id.mifi_update_btn).startsWith("正在"));
		assertEquals("V1.10.0(20170301)", device.version());
	}

	/** 设置 -> 提交日志：问过设备后取回它的日志文件打成 zip；再点一次把 zip 作附件发邮件，发完删掉 */
	@Test
	public void submitLogCollectsDeviceLogsAndMailsTheZip() throws Exception {
		host = new AppHost();
		device = host.mifi("860012345678", "V1.2.0(20170301)");
		ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getLocalPort()));
		FutureTask<String> mail = new FutureTask<String>(() -> receiveMail(smtp));
		new Thread(mail).start();
		Activity set = host.start(new Intent(host.app, CzSetActivity.class));

		set.findViewById(R.id.set_sumitlog_layout).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		until(() -> "日志提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		File zip = new File(Environment.getExternalStorageDirectory(), "data/zipMifiLog.zip");
		Map<String, String> logs = unzip(zip);
		assertEquals("boot 860012345678 V1.2.0(20170301)\n", logs.get("mifiLog/sys/boot.log"));
		assertTrue(logs.get("mifiLog/log/udp.log").contains("{\"msg\":\"GET\",\"seq\":4294967295}"));
		byte[] zipped = Files.readAllBytes(zip.toPath());

		ShadowToast.reset();
		set.findViewById(R.id.set_sumitlog_layout).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("日志提交成功！", ShadowToast.getTextOfLatestToast());
		String m = mail.get(10, TimeUnit.SECONDS);
		assertTrue(m.contains("RCPT TO:<logs@mail.example>"));
		String attached = m.substring(m.indexOf("filename=\"zipMifiLog.zip\"\n\n") + 27);
		assertArrayEquals(zipped, Base64.getMimeDecoder().decode(attached.substring(0, attached.indexOf("\n--"))));
		assertFalse(zip.exists());
		smtp.close();
	}

	/** MiFi 页面（网页）：替身里网页不运行，页面发出的链接直接交给它的 WebViewClient，如同网页点击 */
	private CzWebViewActivity mifiPage() {
		Intent intent = new Intent(host.app, CzWebViewActivity.class);
		intent.putExtra("AboutBusiness", new String[] { "MiFi", "", host.server.prefix() + "/mifi" });
		return (CzWebViewActivity) host.start(intent);
	}

	/** 网页发出的链接：scheme_head + kind + "?param=" + json */
	public static void link(CzWebViewActivity page, String kind, String json) throws Exception {
		WebView web = page.getWebView();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				DfineAction.scheme_head + kind + "?param=" + URLEncoder.encode(json, "UTF-8"));
	}

	/** 网页的“查询升级”（链接 5002）：问过设备后打开升级页 */
	private Activity openUpdate(CzWebViewActivity page, Activity before) throws Exception {
		link(page, "inline", "{\"page\":\"5002\",\"callback\":\"cb\",\"deviceid\":\"12345678\"}");
		Activity[] top = new Activity[1];
		until(() -> (top[0] = host.follow()) instanceof CzMifiUpdateActivity && top[0] != before);
		return top[0];
	}

	private void until(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.settle();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, String> unzip(File file) throws Exception {
		Map<String, String> out = new HashMap<String, String>();
		try (ZipFile zip = new ZipFile(file)) {
			for (ZipEntry e : java.util.Collections.list(zip.entries())) {
				out.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	/** 本机的一个 SMTP 收件端：收一封信，返回整段对话（客户端发来的行） */
	private static String receiveMail(ServerSocket server) throws Exception {
		StringBuilder all = new StringBuilder();
		try (Socket s = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			out.write("220 ready\r\n".getBytes());
			boolean data = false;
			for (String line; (line = in.readLine()) != null && !line.startsWith("QUIT");) {
				all.append(line).append('\n');
				String reply = data ? (line.equals(".") ? "250 queued" : null) : line.startsWith("DATA") ? "354 go on"
						: line.startsWith("AUTH") ? "235 ok" : "250 ok";
				data = data ? !line.equals(".") : line.startsWith("DATA");
				if (reply != null) {
					out.write((reply + "\r\n").getBytes());
				}
			}
			out.write("221 bye\r\n".getBytes());
		}
		return all.toString();
	}
}
