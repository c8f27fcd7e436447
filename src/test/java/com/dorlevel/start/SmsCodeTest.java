package com.dorlevel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.util.MySmsReceiver;
import com.quadalor.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {
	private static final String PHONE = "13800000002";
	private AppHost host;

	@Before
	public void open() throws Exception {
		host = new AppHost();
	}

	@After
	public void close() {
		host.close();
	}

	/** J3：登录页 -> 注册 -> 取验证码，短信到达自动填入 -> 下一步 -> 设密码 -> 已登录进首页；之后可用该密码登录 */
	@Test
	public void registerWithSmsCodeLogsIn() {
		Activity code = codeScreen(R.id.login_register);
		assertEquals("注册", text(code, R.id.sys_title_txt));
		askCode(code, PHONE);
		receiveSms(host.server.lastSms(PHONE));
		// The received SMS fills the code field without any typing.
		assertEquals(sentCode(), text(code, R.id.reg_code));
		Activity main = setPassword(code, "pass123");
		assertTrue(main instanceof CzMainActivity);
		String uid = CzUserConfig.getDataString(host.app, "jkey_user_id");
		assertEquals(PHONE, CzUserConfig.getDataString(host.app, "PREFS_PHONE_NUMBER"));
		assertTrue(LoginTest.loginAs(host, PHONE, "pass123") instanceof CzMainActivity);
		assertEquals(uid, CzUserConfig.getDataString(host.app, "jkey_user_id"));
	}

	/** J4：忘记密码 -> 取验证码 -> 输入验证码 -> 新密码，重置后即登录；旧密码不再能登录，新密码可以 */
	@Test
	public void resetForgottenPassword() {
		host.server.addAccount(PHONE, "old123");
		Activity code = codeScreen(R.id.login_forget_pwd);
		assertEquals("重置密码", text(code, R.id.sys_title_txt));
		askCode(code, PHONE);
		// The reset path types the code by hand instead of receiving the SMS.
		type(code, R.id.reg_code, sentCode());
		assertTrue(setPassword(code, "new456") instanceof CzMainActivity);
		assertEquals("密码错误，请重新输入", refusedLogin("old123"));
		assertTrue(LoginTest.loginAs(host, PHONE, "new456") instanceof CzMainActivity);
	}

	/** 号码为空或不对由页面拦下；已注册号码不能再注册、错的验证码，都显示服务器的原因并留在验证码页 */
	@Test
	public void refusedCodesStayOnCodeScreen() {
		host.server.addAccount("13800000003", "pass");
		Activity code = codeScreen(R.id.login_register);
		// The page catches the first two cases and the server refuses the third.
		String[][] cases = { { "", "手机号码不能为空" }, { "12345", "请输入正确的手机号码" }, { "13800000003", "该手机号已注册，请直接登录" } };
		for (String[] c : cases) {
			type(code, R.id.reg_phonenum, c[0]);
			code.findViewById(R.id.get_code).performClick();
			assertEquals(code, host.follow());
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		askCode(code, PHONE);
		// This is the sent code plus one, wrapped to four digits. 1234 becomes 1235 and 9999
		// becomes 0000, so it never matches.
		type(code, R.id.reg_code, String.format("%04d", (Integer.parseInt(sentCode()) + 1) % 10000));
		code.findViewById(R.id.cz_regiser_btn).performClick();
		assertEquals(code, host.follow());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A refused code leaves no uid stored.
		assertEquals("", CzUserConfig.getDataString(host.app, "jkey_user_id", ""));
	}

	/** 从登录页点“注册”或“忘记密码”进验证码页 */
	private Activity codeScreen(int link) {
		LoginTest.loginScreen(host).findViewById(link).performClick();
		Activity code = host.follow();
		assertTrue(code instanceof CzSmsCodeActivity);
		return code;
	}

	/** 输入号码点“获取验证码”：服务器发出短信 */
	private void askCode(Activity code, String phone) {
		type(code, R.id.reg_phonenum, phone);
		code.findViewById(R.id.get_code).performClick();
		assertEquals(code, host.follow());
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
	}

	/** 下一步（服务器校验验证码）-> 设密码页，输入密码点确定，返回之后静止的界面 */
	private Activity setPassword(Activity code, String password) {
		code.findViewById(R.id.cz_regiser_btn).performClick();
		Activity setPwd = host.follow();
		assertTrue(setPwd instanceof CzRegisterSetPwdActivity);
		type(setPwd, R.id.setpwd_pwd, password);
		setPwd.findViewById(R.id.setpwd_btn).performClick();
		return host.follow();
	}

	private String refusedLogin(String password) {
		assertTrue(LoginTest.loginAs(host, PHONE, password) instanceof CzLoginActivity);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/** 服务器发出的短信里的 4 位验证码 */
	private String sentCode() {
		// The code must be the first digits in the text, so "code 1234, valid" gives "1234".
		// Without a match the SMS comes back unchanged.
		return host.server.lastSms(PHONE).replaceAll("\\D*(\\d{4}).*", "$1");
	}

	/** 短信到达手机：一条 UCS2 编码的 SMS-DELIVER PDU 广播 */
	private void receiveSms(String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] head = { 0x00, 0x04, 0x04, (byte) 0x81, 0x01, 0x68, 0x00, 0x08, 0, 0, 0, 0, 0, 0, 0 };
		// UCS2 text, two bytes per character.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(head, 0, head.length);
		// The length is written as a single byte, so the body must stay within 255 bytes, that is
		// 127 characters.
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		// The receiver reads the PDUs from the "pdus" extra. settle lets it run before the code
		// field is checked.
		host.app.sendBroadcast(new Intent(MySmsReceiver.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] { pdu.toByteArray() }));
		host.settle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
