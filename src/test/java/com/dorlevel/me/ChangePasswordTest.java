package com.dorlevel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.start.CzLoginActivity;
import com.dorlevel.start.LoginTest;
import com.quadalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private static final String PHONE = "13800000004";
	private AppHost host;

	@Before
	public void open() throws Exception {
		host = new AppHost();
	}

	@After
	public void close() {
		host.close();
	}

	/** J5：首页“我的” -> 个人信息 -> 修改密码；之后新密码能登录，旧密码不能 */
	@Test
	public void changedPasswordIsTheOneThatLogsIn() {
		// Both tests sign in with old123 first, so each starts from a known password.
		Activity change = changeScreen("old123");
		submit(change, "old123", "new456");
		assertTrue(change.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Order matters here. The toast check below reads the message left by this failed login
		// before the successful login that follows replaces it.
		assertTrue(LoginTest.loginAs(host, PHONE, "old123") instanceof CzLoginActivity);
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(LoginTest.loginAs(host, PHONE, "new456") instanceof CzMainActivity);
	}

	/** 空输入由页面拦下；原密码错显示服务器的原因，留在本页，密码不变 */
	@Test
	public void refusedChangesKeepThePassword() {
		Activity change = changeScreen("old123");
		// The page itself refuses an empty old password. dialogMessage dismisses that dialog, so
		// the next read gets the dialog from the following submit.
		submit(change, "", "new456");
		assertEquals("原密码和新密码不能为空", dialogMessage());
		submit(change, "wrong", "new456");
		assertEquals("原密码错误", dialogMessage());
		// The screen stays open after both refusals, so the same activity can take another
		// submission.
		assertFalse(change.isFinishing());
		// Logging in with old123 shows that neither refused attempt changed the password.
		assertTrue(LoginTest.loginAs(host, PHONE, "old123") instanceof CzMainActivity);
	}

	/** 登录后从首页“我的”页签进个人信息，点“修改密码” */
	private Activity changeScreen(String password) {
		Activity main = host.login(PHONE, password);
		main.findViewById(R.id.cz_tp_me).performClick();
		main.findViewById(R.id.me_information_layout).performClick();
		Activity data = host.follow();
		assertTrue(data instanceof CzUserDataActivity);
		data.findViewById(R.id.set_change_pwd_ly).performClick();
		Activity change = host.follow();
		assertTrue(change instanceof CzChangePasswordActivity);
		return change;
	}

	/**
	 * Fills both fields, taps the button, then calls host.follow() so the caller sees what the
	 * click caused.
	 */
	private void submit(Activity change, String oldPwd, String newPwd) {
		((EditText) change.findViewById(R.id.old_pwd)).setText(oldPwd);
		((EditText) change.findViewById(R.id.new_pwd)).setText(newPwd);
		change.findViewById(R.id.change_pwd_btn).performClick();
		host.follow();
	}

	/** 最近弹出的提示对话框的内容，读后点“确定”关掉 */
	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.custom_dialog_positive).performClick();
		assertFalse(d.isShowing());
		return ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString();
	}
}
