package com.mimeno.api.promotesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.dorlevel.AppHost;
import com.dorlevel.aplpay.Base64;
import com.dorlevel.common.CzRc4;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.CzUtil;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
	private static final String MARKET = "com.mimeno.app.market";
	private AppHost host;

	@After
	public void close() {
		host.close();
	}

	/** 链接 5001 打开游戏平台：没有存储权限去应用设置页；游戏中心未装为初始化未完成；装好后带凭证和悬浮球位置打开，并清掉旧版 apk */
	@Test
	public void linkOpensGameCenterWithTokenAndFloatBall() throws Exception {
		host = new AppHost();
		Activity main = host.login("13800000021", "secret21");

		CzUtil.startActivity(main, "5001", null);
		// Without storage permission the link opens this app's details page in Settings instead.
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + main.getPackageName(), settings.getDataString());

		shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CzUtil.startActivity(main, "5001", null);
		// With permission granted but the game center not yet installed, only a toast follows.
		assertEquals("初始化未完成", ShadowToast.getTextOfLatestToast());

		// 游戏中心装在手机上；下载目录里有当前版与旧版 apk
		ComponentName launcher = new ComponentName(MARKET, MARKET + ".MainActivity");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter makes the activity the package's launcher entry, not merely
		// present.
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		File apk = GameCenterFiles.apkFile(host.app);
		File dir = apk.getParentFile();
		// MARKET_<n>.apk and its .sl file are the old version to be deleted; notes.txt checks that
		// other files are kept.
		File old = new File(dir, MARKET + "_1.apk"), oldSl = new File(dir, MARKET + "_1.apk.sl"), other = new File(dir, "notes.txt");
		for (File f : new File[] { apk, old, oldSl, other }) {
			assertTrue(f.createNewFile());
		}
		// This file is already written before the game center is launched.
		assertEquals("114", new String(java.nio.file.Files.readAllBytes(new File(dir, ".sdk_version").toPath()), "UTF-8"));

		CzUtil.startActivity(main, "5001", null);
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(launcher, game.getComponent());
		assertEquals(main.getPackageName(), game.getStringExtra("hostpackagename"));
		String token = Base64.encode((CzRc4.encry_RC4_string("10001", DfineAction.passwad_key) + "" + DfineAction.brandid).getBytes());
		assertEquals(token, game.getStringExtra("account_token"));
		assertEquals("LEFT", game.getStringExtra("float_ball_pos"));
		// This is five sixths of the screen height in whole pixels, e.g. a height of 1920 gives
		// 1600.
		assertEquals(main.getResources().getDisplayMetrics().heightPixels * 5 / 6, game.getIntExtra("float_ball_top", -1));
		// The old files may be removed after the call returns, so wait up to 50 × 100 ms = 5
		// seconds.
		for (int i = 0; i < 50 && old.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(old.exists() || oldSl.exists());
		assertTrue(apk.exists() && other.exists());
	}
}
