package com.dorlevel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.quadalor.R;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
	private static final String PHONE = "13800000081";
	private AppHost host;
	private Activity main;

	@Before
	public void open() throws Exception {
		host = new AppHost();
		main = host.login(PHONE, "pw8888");
		// Opens the "me" tab so its rows exist for the tests to click.
		main.findViewById(R.id.cz_tp_me).performClick();
	}

	@After
	public void close() {
		host.close();
	}

	/** J8：“我的” -> 余额：服务器的余额、本月通话时长；套餐详情页（没有套餐） */
	@Test
	public void balanceScreenShowsWalletAndMonthCallTime() {
		// The balance is kept in hundredths: 1234 is shown as 12.34 yuan.
		host.server.setBalance(PHONE, 1234);
		host.server.addCallTime(PHONE, 20);
		// Call times add up: 20 + 5 = 25 minutes this month.
		host.server.addCallTime(PHONE, 5);
		main.findViewById(R.id.me_balance_layout).performClick();
		Activity balance = host.follow();
		assertTrue(balance instanceof CzBalanceActivity);
		List<String> texts = AppHost.texts(balance);
		assertTrue(texts.toString(), texts.contains("账户余额：12.34元"));
		assertTrue(texts.toString(), texts.contains("本月通话：25分钟"));

		balance.findViewById(R.id.balance_meal).performClick();
		Activity meal = host.follow();
		assertTrue(meal instanceof CzRechargeMealActivity);
		assertTrue(AppHost.texts(meal).contains("暂无套餐"));
	}

	/** J8：个人信息显示 uid、手机号、VIP；改昵称（空的被拦下）、性别和生日（WheelMain，再打开时从已选生日开始） */
	@Test
	public void userDataEditsNameSexAndBirthday() {
		Activity data = userData();
		List<String> texts = AppHost.texts(data);
		assertTrue(texts.toString(), texts.contains("10001") && texts.contains(PHONE) && texts.contains("未开通"));

		data.findViewById(R.id.set_name_ly).performClick();
		Activity editor = host.follow();
		assertTrue(editor instanceof CzUserDataEditorActivity);
		// An empty name is refused with a toast, and the editor stays open.
		editor.findViewById(R.id.name_edit_btn).performClick();
		assertEquals(editor.getString(R.string.name_edit_error), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		((EditText) editor.findViewById(R.id.name_edit)).setText(" 小明 ");
		// Surrounding spaces are trimmed: " 小明 " is saved as "小明".
		editor.findViewById(R.id.name_edit_btn).performClick();
		data = host.follow();
		assertTrue(data instanceof CzUserDataActivity);
		assertEquals("小明", text(data, R.id.set_name_tv));

		data.findViewById(R.id.set_sex_ly).performClick();
		editor = host.follow();
		assertTrue(editor.findViewById(R.id.sex_check_ly).isShown());
		editor.findViewById(R.id.sex_women_rl).performClick();
		// The sex editor closes itself, so the data screen is reopened to read the saved value.
		data = userData();
		assertEquals("女", text(data, R.id.set_sex_tv));

		data.findViewById(R.id.set_birthday_ly).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// With no birthday set, the year wheel starts at the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), wheel(picker, R.id.year).getValue());
		wheel(picker, R.id.year).setValue(1990);
		// Month 5 and day 17 are shown zero-padded as 05 and 17.
		wheel(picker, R.id.month).setValue(5);
		wheel(picker, R.id.day).setValue(17);
		picker.findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals("1990-05-17", text(data, R.id.set_birthday_tv));

		data.findViewById(R.id.set_birthday_ly).performClick();
		picker = ShadowDialog.getLatestDialog();
		assertEquals(1990, wheel(picker, R.id.year).getValue());
		assertEquals(5, wheel(picker, R.id.month).getValue());
		assertEquals(17, wheel(picker, R.id.day).getValue());
		// A freshly opened data screen shows the same date, so the birthday is stored rather than
		// kept only in the view.
		assertEquals("1990-05-17", text(userData(), R.id.set_birthday_tv));
	}

	/** J8：头像选拍照，在相机里取消（相机页本身替身里开不了，直接回结果）：不去裁剪（没有照片） */
	@Test
	public void cancelledCameraDoesNotCrop() {
		CzUserDataActivity data = (CzUserDataActivity) userData();
		// Earlier permission requests are drained so that the final check sees only what the
		// cancel causes.
		while (shadowOf(data).getNextStartedActivityForResult() != null) {
		} // 之前的权限请求
		// A cancelled capture with null data must not start the crop screen.
		data.onActivityResult(CzUserDataActivity.REQUESTCODE_TAKE_A_PICTURE, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(data).getNextStartedActivityForResult());
	}

	private Activity userData() {
		main.findViewById(R.id.me_information_layout).performClick();
		Activity data = host.follow();
		assertTrue(data instanceof CzUserDataActivity);
		return data;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static NumberPicker wheel(Dialog d, int id) {
		return (NumberPicker) d.findViewById(id);
	}
}
