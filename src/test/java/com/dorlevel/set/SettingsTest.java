package com.dorlevel.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.me.CzAboutActivity;
import com.dorlevel.me.CzDisplayPhonoActivity;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14 设置页与拨打方式 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Indexed by digit value, so KEYS[d - '0'] is the key for digit d. For example, '1' gives
	 * KEYS[1].
	 */
	private static final int[] KEYS = { R.id.DigitZeroButton, R.id.DigitOneButton, R.id.DigitTwoButton, R.id.DigitThreeButton,
			R.id.DigitFourButton, R.id.DigitFiveButton, R.id.DigitSixButton, R.id.DigitSevenButton, R.id.DigitEightButton,
			R.id.DigitNineButton };
	private AppHost host;

	@After
	public void close() {
		host.close();
	}

	/** 我的 -> 通用设置：各项；拨打方式设为手动后，拨号页下一次拨打先让人选择方式，设置页显示新的方式 */
	@Test
	public void settingsItemsAndDialType() throws Exception {
		host = new AppHost();
		CzMainActivity main = (CzMainActivity) host.login("13800000001", "secret1");
		main.findViewById(R.id.me_set_layout).performClick();
		Activity set = host.follow();
		assertTrue(set instanceof CzSetActivity);
		assertEquals(View.GONE, set.findViewById(R.id.dial_set_ly).getVisibility()); // config.properties: safecall=no
		assertEquals("回拨", ((TextView) set.findViewById(R.id.dial_set_tv)).getText().toString());
		CheckBox update = (CheckBox) set.findViewById(R.id.set_update_cb);
		assertTrue(update.isChecked());
		update.performClick();
		// The default of true makes this pass only if false was actually stored.
		assertFalse(CzUserConfig.getDataBoolean(set, "jkey_open_autoupdate", true));
		set.findViewById(R.id.open_to_layout).performClick();
		assertTrue(host.follow() instanceof CzDisplayPhonoActivity);
		set.findViewById(R.id.me_about_layout).performClick();
		assertTrue(host.follow() instanceof CzAboutActivity);

		CzUtil.startActivity(set, "3027", null); // 拨号方式设置（安全通话的品牌在设置页上也有入口）
		Activity type = host.follow();
		assertTrue(type instanceof CzDialSetTypeActivity);
		assertEquals(R.drawable.dial_set_checked, image(type, R.id.callback_img));
		type.findViewById(R.id.calldirect_type_layout).performClick();
		// Defaults of true mean both flags must have been written as false.
		assertFalse(CzUserConfig.getDataBoolean(type, "wifi_callback", true)); // 直拨：任何网络都不回拨
		assertFalse(CzUserConfig.getDataBoolean(type, "callback_3g_4g", true));
		type.findViewById(R.id.callmanual_type_layout).performClick();
		assertEquals(R.drawable.dial_set_checked, image(type, R.id.callmanual_img));
		assertEquals(R.drawable.dial_set_check, image(type, R.id.calldirect_img));

		main = (CzMainActivity) host.launch();
		// A long press on delete clears any digits already in the field before the number is
		// typed.
		main.findViewById(R.id.DigitDeleteButton).performLongClick();
		for (char d : "13900000002".toCharArray()) {
			main.findViewById(KEYS[d - '0']).performClick();
		}
		main.findViewById(R.id.btn_bottom_call).performClick();
		// The manual type shows a chooser on the dial page instead of calling, so no call reaches
		// the server.
		assertTrue(host.follow() instanceof CzMainActivity);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title);
		assertEquals("请选择拨打方式", title.getText().toString());
		assertTrue(host.server.calls().isEmpty());

		CzUtil.startActivity(main, "3011", null);
		assertEquals("手动选择", ((TextView) host.follow().findViewById(R.id.dial_set_tv)).getText().toString());
	}

	/** 提交日志：已有日志包，邮件服务器连不上（发信失败）：提示失败，不报成功 */
	@Test
	public void failedLogMailIsReportedAsFailure() throws Exception {
		host = new AppHost();
		// A two-byte file is enough for the log package to exist, so submission goes on to the
		// mail step.
		File zip = new File(Environment.getExternalStorageDirectory(), "data/zipMifiLog.zip");
		zip.getParentFile().mkdirs();
		Files.write(zip.toPath(), new byte[] { 'P', 'K' });
		// With the mail server stopped, sending the log cannot succeed.
		host.mail.stop();
		Activity set = host.start(new Intent(host.app, CzSetActivity.class));
		set.findViewById(R.id.set_sumitlog_layout).performClick();
		// Polls for up to 30 s of wall time until any toast appears.
		for (long end = System.currentTimeMillis() + 30000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end;) {
			host.settle();
		}
		assertEquals("日志提交失败！", ShadowToast.getTextOfLatestToast());
	}

	private static int image(Activity a, int id) {
		// Identifies the drawable by the resource it was created from, which tells checked from
		// unchecked.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
