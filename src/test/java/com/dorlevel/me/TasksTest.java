package com.dorlevel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.recharge.CzRechargeActivity;
import com.dorlevel.util.CzUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quadalor.R;

import java.util.EnumMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
	private static final String PHONE = "13800000101";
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
	 * J10：应用配置给出的“我的 -> 签到”进签到赚钱页即签到：服务器入账奖励，引流框显示结果，按钮去充值；
	 * 当天再签被拒，页面提示服务器的原因，不再入账
	 */
	@Test
	public void signInRewardsOncePerDay() throws Exception {
		host.login(PHONE, "pw1010");
		host.services();
		Activity main = meTab();
		assertTrue(main.findViewById(R.id.me_signin_ll).isShown());

		main.findViewById(R.id.me_signin_ll).performClick();
		Activity drainage = host.follow();
		assertTrue(drainage instanceof CzDrainageDialog);
		// The balance is counted in hundredths, so the 0.10 reward is 10.
		assertEquals("签到成功，获得0.10元话费", text(drainage, R.id.drainage_msg));
		assertEquals(10, host.server.balance(PHONE));
		drainage.findViewById(R.id.drainage_btn).performClick();
		assertTrue(host.follow() instanceof CzRechargeActivity);

		// On the second tap the same day, the task page opens instead of the drainage dialog, and
		// the server's refusal shows in a dialog.
		main.findViewById(R.id.me_signin_ll).performClick();
		Activity task = host.follow();
		assertTrue(task instanceof CzTaskEarnMoneyActivity);
		assertEquals("今天已经签到过了，明天再来吧",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString());
		assertEquals("每日签到，赚取通话时长", text(task, R.id.signin_noticeViewFirst));
		// The balance is still 10, so the refused sign-in credited nothing.
		assertEquals(10, host.server.balance(PHONE));
	}

	/** J10：签到赚钱页的“去分享”按钮与所在的整行一样进邀请页 */
	@Test
	public void shareButtonOpensInvite() throws Exception {
		host.login(PHONE, "pw1010");
		// The first start uses up the day's sign-in, so the second start stays on the task page
		// instead of moving on.
		host.start(new Intent(host.app, CzTaskEarnMoneyActivity.class)); // 当天首次进来即签到
		Activity task = host.start(new Intent(host.app, CzTaskEarnMoneyActivity.class));
		assertTrue(task instanceof CzTaskEarnMoneyActivity);
		task.findViewById(R.id.share_to_btn2).performClick();
		assertTrue(host.follow() instanceof CzInviteActivity);
	}

	/** J10：邀请页点亮服务器记下的邀请人数；邀请 -> 分享框 -> 短信，内容是服务器给的邀请文案，带本人的下载链接 */
	@Test
	public void inviteShowsCountAndSharesBySms() throws Exception {
		host.login(PHONE, "pw1010");
		host.server.addInvitee(PHONE, "13900000001", "f1");
		host.server.addInvitee(PHONE, "13900000002", "f2");
		Activity main = host.launch(); // 首页再取邀请人数
		CzUtil.startActivity(main, "3003", null);
		Activity invite = host.follow();
		assertTrue(invite instanceof CzInviteActivity);
		// With two invitees, the first two numbers are white and the third is not.
		assertEquals(Color.WHITE, color(invite, R.id.tv_invite_number1));
		assertEquals(Color.WHITE, color(invite, R.id.tv_invite_number2));
		assertFalse(Color.WHITE == color(invite, R.id.tv_invite_number3));

		Thread.sleep(600); // 应用不理 0.5 秒内的第二次点击
		invite.findViewById(R.id.btn_invite).performClick();
		// tv_message is the SMS choice in the share dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).performClick();
		Intent sms = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The body is the failure message, so a mismatch prints the whole text.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("快来下载：" + link()));
	}

	/** J10：下载二维码页的二维码扫出来是服务器邀请文案里的下载链接；没有文案时是应用自带的下载地址 */
	@Test
	public void qrCodeEncodesTheDownloadLink() throws Exception {
		Intent qr = new Intent(host.app, CzQrCodeDownloadActivity.class);
		// Before login there is no invite text, so the code holds the app's own wap_url.
		assertEquals(host.app.getString(R.string.wap_url), scan(host.start(qr)));
		host.login(PHONE, "pw1010");
		assertEquals(link(), scan(host.start(qr)));
	}

	private Activity meTab() {
		Activity main = host.launch();
		main.findViewById(R.id.cz_tp_me).performClick();
		// Lets the tab switch finish before the caller looks up its views.
		host.settle();
		return main;
	}

	/**
	 * The link must match both the end of the SMS body and the text in the QR code.
	 */
	private String link() {
		return host.server.prefix() + "/d?uid=10001";
	}

	private static String scan(Activity qrPage) throws Exception {
		Bitmap bm = ((BitmapDrawable) ((ImageView) qrPage.findViewById(R.id.qrcode_down_img)).getDrawable()).getBitmap();
		// One int per pixel, row by row; for example, a 300×300 image needs 90000.
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px);
		// 整幅就是二维码（中间盖着 logo），按纯码读，不靠找定位图形
		Map<DecodeHintType, Object> pure = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		pure.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		// decode throws when the image holds no readable code, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), pure).getText();
	}

	private static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
