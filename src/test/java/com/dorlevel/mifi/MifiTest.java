package com.dorlevel.mifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.set.CzSetActivity;
import com.quadalor.R;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MailServer;
import standin.MifiDevice;

@RunWith(RobolectricTestRunner.class)
public class MifiTest {
	private AppHost host;
	private MifiDevice device;

	@After
	public void close() {
		device.stop();
		host.close();
	}

	/** MiFi 页面查升级：设备报 V1.2.0，服务器有 V1.3.0，下载后传给设备装上，显示升级成功；再进来设备报新版本、已是最新 */
	@Test
	public void updateDownloadsNewerFirmwareAndInstallsItOnTheDevice() throws Exception {
		host = new AppHost();
		// The device reports V1.2.0(20170301). Pages show only the part before the parenthesis.
		device = host.mifi("860012345678", "V1.2.0(20170301)");
		host.server.publishMifiFirmware("V1.3.0", "修复断线", MifiDevice.firmware("V1.3.0(20170401)"));
		WebView page = mifiTab();

		Activity update = openUpdate(page, null);
		assertEquals("V1.2.0", text(update, R.id.mifi_version_info));
		assertEquals("V1.3.0", text(update, R.id.mifi_update_version_info));
		update.findViewById(R.id.mifi_update_btn).performClick();
		// The update runs in the background, so this polls until the button text changes.
		until(() -> text(update, R.id.mifi_update_btn).equals("升级成功"));
		assertEquals("V1.3.0", text(update, R.id.mifi_version_info));
		assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
		// The device now reports the new full version, so the firmware actually reached it.
		assertEquals("V1.3.0(20170401)", device.version());

		// Passing the first update page makes openUpdate wait for a new page instead of returning
		// the old one.
		Activity again = openUpdate(page, update);
		assertEquals("V1.3.0", text(again, R.id.mifi_version_info));
		assertEquals("V1.3.0", text(again, R.id.mifi_update_version_info));
		again.findViewById(R.id.mifi_update_btn).performClick();
		assertEquals("已经是最新版本无需更新！", ShadowToast.getTextOfLatestToast());
	}

	/** 固件下载失败（服务器上没有这个文件）显示下载失败、不去安装；设备不收的固件包、连不上设备都显示升级失败；设备都不变 */
	@Test
	public void failedDownloadOrRefusedFirmwareIsNotShownAsSuccess() throws Exception {
		host = new AppHost();
		device = host.mifi("860012345678", "V1.2.0(20170301)");
		// No file content: the version is listed but the download fails.
		host.server.publishMifiFirmware("V1.3.0", "修复断线", null);
		Activity update = openUpdate(mifiTab(), null);
		update.findViewById(R.id.mifi_update_btn).performClick();
		// Waits until the button leaves the downloading state, whatever state it ends in.
		until(() -> !text(update, R.id.mifi_update_btn).startsWith("正在下载"));
		assertEquals("下载失败", text(update, R.id.mifi_update_btn));

		// These bytes were not built by MifiDevice.firmware, so the device refuses them.
		host.server.publishMifiFirmware("V1.3.0", "修复断线", "not a firmware".getBytes(StandardCharsets.UTF_8));
		update.findViewById(R.id.mifi_update_btn).performClick();
		until(() -> text(update, R.id.mifi_update_btn).startsWith("升级"));
		assertEquals("升级失败", text(update, R.id.mifi_update_btn));
		assertEquals("V1.2.0", text(update, R.id.mifi_version_info));
		assertEquals("V1.2.0(20170301)", device.version());

		// Port 0 binds any free port. Closing it leaves a port where nothing listens, so
		// connecting to the device fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		CzUserConfig.setData(host.app, "mifi_http_port", String.valueOf(closed.getLocalPort()));
		host.server.publishMifiFirmware("V1.3.0", "修复断线", MifiDevice.firmware("V1.3.0(20170401)"));
		update.findViewById(R.id.mifi_update_btn).performClick();
		until(() -> text(update, R.id.mifi_update_btn).startsWith("升级"));
		assertEquals("升级失败", text(update, R.id.mifi_update_btn));
	}

	/** 服务器上只有旧固件（版本按数字比较：V1.9.0 比 V1.10.0 旧）：不给下载地址，点升级只提示已是最新，设备不变 */
	@Test
	public void olderFirmwareIsNotOffered() throws Exception {
		host = new AppHost();
		// Versions compare as numbers: 10 > 9, so V1.9.0 is older even though it sorts after
		// V1.10.0 as a string.
		device = host.mifi("860012345678", "V1.10.0(20170301)");
		host.server.publishMifiFirmware("V1.9.0", "旧版", MifiDevice.firmware("V1.9.0(20170101)"));
		Activity update = openUpdate(mifiTab(), null);
		assertEquals("V1.10.0", text(update, R.id.mifi_update_version_info));
		update.findViewById(R.id.mifi_update_btn).performClick();
		host.settle();
		assertEquals("已经是最新版本无需更新！", ShadowToast.getTextOfLatestToast());
		// The button never enters a 正在 state, so no download started.
		assertFalse(text(update, R.id.mifi_update_btn).startsWith("正在"));
		assertEquals("V1.10.0(20170301)", device.version());
	}

	/** 设置 -> 提交日志：问过设备后取回它的日志文件打成 zip；再点一次把 zip 作附件发邮件到收信替身，发完删掉 */
	@Test
	public void submitLogCollectsDeviceLogsAndMailsTheZip() throws Exception {
		host = new AppHost();
		device = host.mifi("860012345678", "V1.2.0(20170301)");
		Activity set = host.start(new Intent(host.app, CzSetActivity.class));

		set.findViewById(R.id.set_sumitlog_layout).performClick();
		// Waits for a dialog that has a positive button. A dialog without one does not end the
		// wait.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		until(() -> "日志提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		File zip = new File(Environment.getExternalStorageDirectory(), "data/zipMifiLog.zip");
		Map<String, String> logs = unzip(zip);
		assertEquals("boot 860012345678 V1.2.0(20170301)\n", logs.get("mifiLog/sys/boot.log"));
		// seq 4294967295 is 2^32 − 1. The log has to show it in this form, not as -1.
		assertTrue(logs.get("mifiLog/log/udp.log").contains("{\"msg\":\"GET\",\"seq\":4294967295}"));
		// The bytes are kept because the file is deleted after sending and the attachment is
		// compared against them.
		byte[] zipped = Files.readAllBytes(zip.toPath());

		// Without the reset, the toast from the first click would end the wait below at once.
		ShadowToast.reset();
		set.findViewById(R.id.set_sumitlog_layout).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("日志提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.mail.received().size());
		MailServer.Mail m = host.mail.received().get(0);
		assertEquals(Arrays.asList("logs@mail.example"), m.to);
		// 27 is the length of the marker: filename="zipMifiLog.zip" is 25 characters, plus two
		// newlines. The Base64 body ends at the next line starting with --.
		String attached = m.data.substring(m.data.indexOf("filename=\"zipMifiLog.zip\"\n\n") + 27);
		// The MIME decoder skips the line breaks inside the Base64 body.
		assertArrayEquals(zipped, Base64.getMimeDecoder().decode(attached.substring(0, attached.indexOf("\n--"))));
		assertFalse(zip.exists());
	}

	/**
	 * MiFi 页面：登录后点底部 MiFi 标签（mifi_config 让它显示，标签名、网址取自配置）。
	 * 替身里网页不运行，页面发出的链接直接交给它的 WebViewClient，如同网页点击
	 */
	private WebView mifiTab() throws Exception {
		host.server.setAppConfig("mifi_config",
				new JSONObject().put("url", "http://mifi.example/index.html").put("title", "随身WiFi").put("isshow", "yes"));
		host.login("13800000001", "secret1");
		host.services();
		CzMainActivity main = (CzMainActivity) host.launch();
		// The web view is taken from mFragments[1]; index 5 must be hidden once this tab shows.
		WebView web = (WebView) main.mFragments[1].getView().findViewById(R.id.cz_webview);
		// The page is loaded before the tab is clicked, with a query string added to the
		// configured url.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://mifi.example/index.html?"));
		View tab = main.findViewById(R.id.cz_tp_indiana);
		assertEquals("随身WiFi", ((TextView) tab.findViewById(R.id.vs_mifi_tv)).getText().toString());
		tab.performClick();
		host.settle();
		assertTrue(main.mFragments[1].isVisible() && main.mFragments[5].isHidden());
		assertEquals("随身WiFi", ((TextView) main.mFragments[1].getView().findViewById(R.id.sys_title_txt)).getText().toString());
		return web;
	}

	/** 网页发出的链接：scheme_head + kind + "?param=" + json */
	public static void link(WebView web, String kind, String json) throws Exception {
		// Hands the link straight to the page's WebViewClient; the json is URL-encoded into param.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				DfineAction.scheme_head + kind + "?param=" + URLEncoder.encode(json, "UTF-8"));
	}

	/** 网页的“查询升级”（链接 5002）：问过设备后打开升级页 */
	private Activity openUpdate(WebView page, Activity before) throws Exception {
		link(page, "inline", "{\"page\":\"5002\",\"callback\":\"cb\",\"deviceid\":\"12345678\"}");
		// A one-element array so the lambda can store the activity it found.
		Activity[] top = new Activity[1];
		// Keeps following until an update page appears that is not the one passed in.
		until(() -> (top[0] = host.follow()) instanceof CzMifiUpdateActivity && top[0] != before);
		return top[0];
	}

	private void until(BooleanSupplier done) {
		// Gives up after 30 seconds of wall time. Each pass calls settle() so background work can
		// post its results.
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
			// Entry names keep their folders, for example mifiLog/sys/boot.log.
			for (ZipEntry e : java.util.Collections.list(zip.entries())) {
				out.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return out;
	}
}
