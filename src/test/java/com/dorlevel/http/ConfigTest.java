package com.dorlevel.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.FileUtils;
import com.dorlevel.widgets.UpdateDialog;
import com.quadalor.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	private static final String PHONE = "13800000121";
	private AppHost host;

	@Before
	public void open() throws Exception {
		host = new AppHost();
	}

	@After
	public void close() {
		host.close();
	}

	/**
	 * The three bytes act as the install package. cancelNumber is how many times the dialog may be
	 * dismissed.
	 */
	private void publish(String version, int cancelNumber) throws Exception {
		host.server.publishVersion(new JSONObject().put("new_version", version).put("update_info", "修复若干问题")
				.put("mandatory", "auto").put("tips_number", "5").put("cancel_number", cancelNumber), new byte[] { 1, 2, 3 });
	}

	/** 等线程池以外的后台线程（下载、异常上报） */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for at most 100 × 50 ms = 5 s. The last check runs after the loop so that a
		// timeout fails the test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private boolean reported(String target) {
		// A report counts only when "others" names the request path and error_con is not empty.
		return host.server.errors().stream().anyMatch(e -> target.equals(e.get("others")) && !e.get("error_con").isEmpty());
	}

	private static UpdateDialog updateDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog is another kind or has been dismissed, so callers
		// can assert that no upgrade prompt is shown.
		return d instanceof UpdateDialog && d.isShowing() ? (UpdateDialog) d : null;
	}

	/** J12：应用配置、模板网址、扩展配置存到应用读的地方；新版本的升级框与安装包；流量令牌、通话令牌 */
	@Test
	public void configUpdateAndTokens() throws Exception {
		host.server.setAppConfig("found_url", "http://found.example/index.html");
		host.server.setTplUrl("wap_game_url", "wap?param={\"url\":\"http://game.example/\",\"title\":\"游戏中心\"}");
		host.server.setExtension(new JSONObject().put("take_cash", new JSONObject().put("content", "余额提现")
				.put("image_url", "").put("extension_url", "http://cash.example/")));
		publish("8.4.6", 3);
		Activity main = host.login(PHONE, "pw1212");
		UpdateDialog dialog = updateDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.update_version_tv)).getText().toString().contains("8.4.6"));
		// The package downloads on its own thread. Clicking OK before it has been fetched would
		// not start the install.
		await(() -> host.server.hits().contains("127.0.0.1/update/8.4.6.apk"));
		dialog.findViewById(R.id.update_ok_btn).performClick();
		Intent view = shadowOf(host.app).getNextStartedActivity();
		assertEquals(host.server.prefix() + "/update/8.4.6.apk", view.getDataString());
		assertEquals("已开通", ((TextView) main.findViewById(R.id.traffic_info)).getText().toString());

		// found_url and the extension reach CzUserConfig only after these service calls.
		host.services(); // /config/app 与扩展配置
		assertEquals("http://found.example/index.html", CzUserConfig.getDataString(main, "JKEY_FOUND_URL"));
		assertTrue(host.server.hits().contains("admin.config.example/admin/packconfig/extension/info"));
		// Relaunching is needed because the earlier main screen was built before the extension
		// config arrived.
		main = host.launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_enchashment).getVisibility());
		assertEquals("余额提现", ((TextView) main.findViewById(R.id.me_enchashment_name)).getText().toString());

		CzHttpControl.getInstance(main).getToken(new Handler());
		host.settle();
		assertEquals(32, CzUserConfig.getDataString(main, "kc_token").length());
	}

	/** 升级包下载：服务器不给长度（分块传送）时也存到位、报成功；服务器上没有（404）时报失败 */
	@Test
	public void downloadWithoutLengthIsSavedAndMissingFileFails() throws Exception {
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/update/8.4.7.apk", ex -> {
			ex.sendResponseHeaders(200, 0); // 0：分块传送，不给长度
			ex.getResponseBody().write(new byte[] { 1, 2, 3 });
			ex.close();
		});
		chunked.start();
		// The server is stopped even when the assertion fails, so its port is not left bound.
		try {
			assertTrue(CzHttpTools.getInstance(host.app).getDownLoadFile(DfineAction.updateFilePath,
					"http://127.0.0.1:" + chunked.getAddress().getPort() + "/update/8.4.7.apk", host.app));
		} finally {
			chunked.stop(0);
		}
		// The package lands in updateFilePath when the SD card is usable, otherwise in the app's
		// files directory.
		String dir = FileUtils.IsCanUseSdCard() ? DfineAction.updateFilePath : host.app.getFilesDir().getPath() + File.separator;
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "8.4.7.apk").toPath()));
		// 8.4.8 was never published, so the server answers 404 and the download must report
		// failure.
		assertFalse(CzHttpTools.getInstance(host.app).getDownLoadFile(DfineAction.updateFilePath,
				host.server.prefix() + "/update/8.4.8.apk", host.app));
	}

	/** 同版本不弹框（非 0 的应答上报异常服务）；取消次数用完不再弹；更新的版本（8.4.10 比 8.4.6 新）重给取消次数 */
	@Test
	public void updateBranches() throws Exception {
		// Per the test's description, 8.4.5 counts as the same version, so no dialog appears and
		// the non-zero answer is reported.
		publish("8.4.5", 3);
		host.login(PHONE, "pw1212");
		assertTrue(updateDialog() == null);
		await(() -> reported("/config/update"));

		publish("8.4.6", 1);
		host.launch();
		updateDialog().findViewById(R.id.update_cancel_btn).performClick();
		// One dismissal uses up a cancel_number of 1, leaving 0, so the next launch must not
		// prompt.
		assertEquals(0, CzUserConfig.getDataInt(host.app, "JKEY_CANCEL_NUMBER"));
		host.launch();
		assertTrue(updateDialog() == null);

		// Parts are compared as numbers: 10 > 6, even though "10" sorts before "6" as text. A
		// newer version restores the cancel count.
		publish("8.4.10", 1);
		host.launch();
		assertTrue(((TextView) updateDialog().findViewById(R.id.update_version_tv)).getText().toString().contains("8.4.10"));
	}

	/** 两次连不上接入点后，经 store 主机的列表换用检测可用的接入点 */
	@Test
	public void failedHostSwitchesToStoreList() throws Exception {
		// Nothing listens on port 1. The fail counter starts at 0 so that the failures below are
		// the only ones counted.
		CzHttpTools.getInstance(host.app).setCurrentAgwHost("http://127.0.0.1:1");
		CzHttpTools.setConnectFailTimes(host.app, 0);
		// Two failed attempts trigger the switch, so the third request runs against the host found
		// through the store list.
		for (int i = 0; i < 3; i++) {
			CzHttpControl.getInstance(host.app).getAdConfig(null);
			host.settle();
		}
		assertTrue(host.server.hits().toString(), host.server.hits().containsAll(
				Arrays.asList("res.store.example/3g/agw.html", "127.0.0.1/version")));
		assertEquals(host.server.prefix(), CzUserConfig.getDataString(host.app, "DfineUriPrefixport"));
		assertEquals("1", CzUserConfig.getDataString(host.app, "jkey_addata_flag"));
		await(() -> reported("/inline/ad_config"));
	}
}
