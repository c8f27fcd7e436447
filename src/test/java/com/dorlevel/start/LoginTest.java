package com.dorlevel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorlevel.AppHost;
import com.dorlevel.common.CzMd5;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.netPhone.CzMainActivity;
import com.quadalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private AppHost host;

	@Before
	public void open() throws Exception {
		host = new AppHost();
	}

	@After
	public void close() {
		host.close();
	}

	/** J2：手机号 + 密码登录，保存 uid 和手机号，进首页；再启动直接进首页 */
	@Test
	public void loginStoresUidAndPhoneAndShowsMainScreen() {
		Activity main = host.login("13800000001", "secret1");
		assertTrue(main instanceof CzMainActivity);
		assertEquals("10001", CzUserConfig.getDataString(host.app, "jkey_user_id"));
		assertEquals("13800000001", CzUserConfig.getDataString(host.app, "PREFS_PHONE_NUMBER"));
		assertEquals(CzMd5.md5("secret1"), CzUserConfig.getDataString(host.app, "jkey_user_password")); // 不存明文密码
		// A second launch after login goes straight to the main page.
		assertTrue(host.launch() instanceof CzMainActivity);
	}

	/** 空号码、空密码由页面拦下；密码错、号码未注册显示服务器的原因，留在登录页，不保存 uid */
	@Test
	public void refusedLoginsStayOnLoginScreen() {
		// Only this number is registered, so 13900000009 gets the not-registered reply.
		host.server.addAccount("13800000001", "secret1");
		String[][] cases = { { "", "secret1", "手机号码不能为空" }, { "13800000001", "", "密码不能为空" },
				{ "13800000001", "wrong", "密码错误，请重新输入" }, { "13900000009", "secret1", "该手机号尚未注册" } };
		for (String[] c : cases) {
			Activity after = loginAs(host, c[0], c[1]);
			// The message names the failing case.
			assertTrue(c[2], after instanceof CzLoginActivity && !after.isFinishing());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The "" default makes a missing key count as no uid stored.
		assertEquals("", CzUserConfig.getDataString(host.app, "jkey_user_id", ""));
	}

	/** 在登录页输入号码密码点登录，返回之后静止的界面 */
	public static Activity loginAs(AppHost host, String phone, String password) {
		// Each call opens a fresh login page, so earlier cases leave no typed text behind.
		Activity login = host.start(new Intent(host.app, CzLoginActivity.class));
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return host.follow();
	}

	/** 过了首次引导、未登录时从桌面图标启动：登录页 */
	static Activity loginScreen(AppHost host) {
		// Both values are set so that a launch skips the first-run flow and lands on login, as
		// checked below.
		CzUserConfig.setData(host.app, "jkey_frist_login_app", false);
		CzUserConfig.setData(host.app, "DfineV", com.dorlevel.util.CzUtil.getAppVersionName(host.app));
		Activity login = host.launch();
		assertTrue(login instanceof CzLoginActivity);
		assertFalse(login.isFinishing());
		return login;
	}
}
