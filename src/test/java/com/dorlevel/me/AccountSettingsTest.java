package com.dorlevel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.start.CzLoginActivity;
import com.dorlevel.widgets.CustomDialog;
import com.quadalor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14 号码显示、更换绑定手机、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
	private static final String ME = "13800000001", NEW = "13700000009", PWD = "secret1";
	private AppHost host;

	@Before
	public void open() throws Exception {
		host = new AppHost();
	}

	@After
	public void close() {
		host.close();
	}

	/** 号码显示：首次开通先确认；开关状态存在服务器上，重开页面照样显示；关闭后再开不再确认 */
	@Test
	public void showOwnNumberIsSwitchedOnTheServer() {
		Activity main = host.login(ME, PWD);
		main.findViewById(R.id.me_open_toshow).performClick();
		Activity show = host.follow();
		assertEquals("号码显示未开通", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.check_close_img, switchImage(show));
		show.findViewById(R.id.cid_open_close).performClick();
		// Switching on for the first time asks for confirmation, so the positive button must be
		// pressed.
		ok(ShadowDialog.getLatestDialog());
		assertEquals("号码显示已开通", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.check_open_img, switchImage(show));
		// The shown time is today's date in this format.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()),
				((TextView) show.findViewById(R.id.display_phone_time)).getText().toString());

		CzUserConfig.setData(main, "JKey_IsCallDispalystatus", 0); // 本机不记得：由服务器告知
		main.findViewById(R.id.me_open_toshow).performClick();
		show = host.follow();
		assertEquals(R.drawable.check_open_img, switchImage(show));
		show.findViewById(R.id.cid_open_close).performClick();
		host.settle();
		assertEquals("号码显示已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.check_close_img, switchImage(show));
		show.findViewById(R.id.cid_open_close).performClick(); // 已关闭（2）的再开通不用确认
		host.settle();
		// Re-enabling after closing must not show the confirmation dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals(R.drawable.check_open_img, switchImage(show));
	}

	/** 更换手机号：新号码收到验证码后绑定；退出登录清掉登录信息，再启动是登录页；新号码可登录同一账户，旧号码不行 */
	@Test
	public void bindNewPhoneLogOutAndLogInWithIt() {
		Activity change = changePhoneScreen(host.login(ME, PWD));
		String uid = CzUserConfig.getDataString(change, "jkey_user_id");
		assertTrue(AppHost.texts(change).contains("已绑定手机号：" + ME));
		requestCode(change, NEW);
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
		Activity main = bind(change, code(NEW));
		assertTrue(main instanceof CzMainActivity);
		// The bound number is stored locally as the new phone.
		assertEquals(NEW, CzUserConfig.getDataString(change, "PREFS_PHONE_NUMBER"));

		main.findViewById(R.id.me_information_layout).performClick();
		Activity data = host.follow();
		data.findViewById(R.id.user_exit_bt).performClick();
		assertTrue(ok(ShadowDialog.getLatestDialog()) instanceof CzLoginActivity);
		assertTrue(main.isFinishing()); // exitsApp 关掉登记过的页面（首页）
		assertEquals("", CzUserConfig.getDataString(data, "jkey_user_id"));
		assertEquals("", CzUserConfig.getDataString(data, "jkey_user_password"));

		Activity login = host.launch();
		assertTrue(login instanceof CzLoginActivity);
		// After the rebind, the old number no longer maps to any account.
		assertTrue(logIn(login, ME) instanceof CzLoginActivity);
		assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(login, NEW) instanceof CzMainActivity);
		// The same uid proves the new number reaches the original account.
		assertEquals(uid, CzUserConfig.getDataString(login, "jkey_user_id"));
	}

	/** 拒绝：号码格式不对（本机拦下）、号码已是别的账户的、验证码不对；都不改绑 */
	@Test
	public void refusedBinds() {
		host.server.addAccount("13600000006", "other1");
		Activity change = changePhoneScreen(host.login(ME, PWD));
		// Ten digits are rejected on the phone before any request is sent.
		requestCode(change, "1370000000");
		assertEquals("请输入正确的手机号码", message(ShadowDialog.getLatestDialog()));
		requestCode(change, "13600000006");
		assertEquals("该手机号已被绑定", message(ShadowDialog.getLatestDialog()));
		// No SMS may be sent to a number owned by another account.
		assertNull(host.server.lastSms("13600000006"));

		requestCode(change, NEW);
		String code = code(NEW);
		// Picks a code that always differs from the real one.
		bind(change, code.equals("1234") ? "4321" : "1234");
		assertEquals("验证码错误", message(ShadowDialog.getLatestDialog()));
		assertEquals(ME, CzUserConfig.getDataString(change, "PREFS_PHONE_NUMBER"));
		// The bind was refused, so the new number still cannot log in.
		assertTrue(logIn(host.start(new android.content.Intent(host.app, CzLoginActivity.class)), NEW) instanceof CzLoginActivity);
	}

	/** 我的 -> 个人资料 -> 更换手机号 */
	private Activity changePhoneScreen(Activity main) {
		main.findViewById(R.id.me_information_layout).performClick();
		host.follow().findViewById(R.id.change_phone_ly).performClick();
		Activity change = host.follow();
		assertTrue(change instanceof CzChangePhoneActivity);
		return change;
	}

	private void requestCode(Activity change, String phone) {
		((EditText) change.findViewById(R.id.reg_phonenum)).setText(phone);
		change.findViewById(R.id.get_code).performClick();
		host.settle();
	}

	private Activity bind(Activity change, String code) {
		((EditText) change.findViewById(R.id.reg_code)).setText(code);
		change.findViewById(R.id.cz_regiser_btn).performClick();
		return host.follow();
	}

	/** 短信里的 4 位验证码 */
	private String code(String phone) {
		// Skips leading non-digits, keeps the first four digits and drops the rest. Example: "code
		// 4821 valid" gives "4821". Text without four digits in a row comes back unchanged.
		return host.server.lastSms(phone).replaceAll("\\D*(\\d{4}).*", "$1");
	}

	private Activity logIn(Activity login, String phone) {
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText(PWD);
		login.findViewById(R.id.login_btn).performClick();
		return host.follow();
	}

	/** 点对话框的确定，返回其后的界面 */
	private Activity ok(Dialog dialog) {
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		return host.follow();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString();
	}

	private static int switchImage(Activity show) {
		// Drawables are compared by the resource id they were created from.
		return shadowOf(((ImageView) show.findViewById(R.id.cid_open_close)).getDrawable()).getCreatedFromResId();
	}
}
