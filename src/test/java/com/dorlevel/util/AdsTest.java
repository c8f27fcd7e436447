package com.dorlevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.me.CzContactUsActivity;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.netPhone.SplashActivity;
import com.dorlevel.widgets.CzAdDialog;
import com.quadalor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private static final String PHONE = "13800000131", FRIEND = "13900000132";
	private AppHost host;

	@Before
	public void open() throws Exception {
		// Granted before the app starts, ahead of dialing in callService.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		host = new AppHost();
		// callService dials this number from the contact page.
		host.server.setAppConfig("service_phone", FRIEND);
	}

	@After
	public void close() {
		host.close();
	}

	private JSONObject ad(String name, String img, String adtype, String link) throws Exception {
		// In-app ads take their link as "target" and others as "url". The validity window covers
		// the test run.
		return new JSONObject().put("name", name).put("img", host.server.prefix() + "/ad/" + img).put("adtype", adtype)
				.put(adtype.equals("in") ? "target" : "url", link).put("start_time", "2020-01-01").put("end_time", "2099-12-31");
	}

	/** J13：键盘广告点开其网页；开屏载入广告图；拨打前的 CzAdDialog 点开其页面，之后接着呼叫 */
	@Test
	public void configuredAdsShowAndOpenTheirLinks() throws Exception {
		host.server.publishAd("ad_splash", ad("开屏", "splash.png", "in", "3018"));
		host.server.publishAd("ad_dail", ad("充值送话费", "key.png", "wap", "http://promo.example/a").put("des", "keyboard"));
		host.server.publishAd("ad_before_call", ad("拨前广告", "call.png", "in", "3018").put("des", "先看看活动"));
		CzMainActivity main = (CzMainActivity) host.login(PHONE, "pw1313");
		host.services();
		host.server.setBalance(PHONE, 1000);
		assertEquals("充值送话费", ((TextView) main.findViewById(R.id.dial_ad_tv)).getText().toString());
		main.findViewById(R.id.dial_ad_ly).performClick();
		Activity web = host.follow();
		assertTrue(web instanceof CzWebViewActivity && AppHost.texts(web).contains("充值送话费"));
		// The app appends a query to the ad link, so only the prefix is compared.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.cz_web)).getLastLoadedUrl().startsWith("http://promo.example/a?"));

		host.launch();
		// The splash image counts as shown once the server logs its fetch.
		await("127.0.0.1/ad/splash.png");

		Dialog ad = callService();
		assertTrue(ad instanceof CzAdDialog && ad.isShowing());
		assertEquals("先看看活动", ((TextView) ad.findViewById(R.id.ad_des)).getText().toString());
		ad.findViewById(R.id.ad_img).performClick();
		// Tapping the image closes the dialog and opens the ad's target page, and the call still
		// goes out.
		assertFalse(ad.isShowing());
		assertEquals(CzContactUsActivity.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
		host.follow();
		assertEquals(1, host.server.calls().size());
	}

	/** 倒计时中按返回键关掉拨前广告：照常呼叫 */
	@Test
	public void adCancelledDuringCountdownStillCalls() throws Exception {
		// A 5 second countdown, closed with back before it ends.
		Dialog ad = beforeCallAd(ad("拨前广告", "call.png", "in", "3018").put("ad_show_time", 5));
		assertTrue(ad instanceof CzAdDialog && ad.isShowing());
		ad.onBackPressed();
		assertFalse(ad.isShowing());
		host.follow();
		assertEquals(1, host.server.calls().size());
	}

	/** adlevel 2 的拨前广告没有“关闭”按钮，点它的关闭标记关掉并接着呼叫 */
	@Test
	public void levelTwoAdClosesByItsCloseMark() throws Exception {
		Dialog ad = beforeCallAd(ad("拨前广告", "call.png", "in", "3018").put("adlevel", 2));
		// adlevel 2 hides the close button, leaving only the close mark.
		assertEquals(View.GONE, ad.findViewById(R.id.dialog_close_btn).getVisibility());
		ad.findViewById(R.id.dialog_close).performClick();
		assertFalse(ad.isShowing());
		host.follow();
		assertEquals(1, host.server.calls().size());
	}

	/** 没有广告时不显示、直接呼叫；开屏按 splash 开关（不受 discover 开关影响）走广点通，替身没有广告，照常进首页；拨前只留空位，关掉后照常呼叫 */
	@Test
	public void noAdAndGdtNoAdLetTheAppGoOn() throws Exception {
		host.server.setAppConfig("is_union_ad", new JSONObject().put("splash", "yes").put("discover", "no"));
		CzMainActivity main = (CzMainActivity) host.login(PHONE, "pw1313");
		host.services();
		host.server.setBalance(PHONE, 1000);
		assertEquals(View.GONE, main.findViewById(R.id.dial_ad_ly).getVisibility());
		assertFalse(callService() instanceof CzAdDialog);
		host.follow();
		assertEquals(1, host.server.calls().size());

		// An ad with no image and no target, served by gdt.
		host.server.publishAd("ad_before_call", ad("广点通", "", "in", "").put("adprovider", "gdt"));
		// The splash flag alone turns on the union splash. The discover flag being off does not
		// affect it.
		assertTrue(Robolectric.buildActivity(SplashActivity.class).create().get().isAd);
		assertTrue(host.launch() instanceof CzMainActivity);
		Dialog gdt = callService();
		assertTrue(gdt instanceof CzAdDialog && gdt.isShowing());
		assertEquals(View.VISIBLE, gdt.findViewById(R.id.ad_container).getVisibility());
		gdt.findViewById(R.id.dialog_close_btn).performClick();
		host.follow();
		assertEquals(2, host.server.calls().size());
		// Neither ad path fetched any image from the server.
		assertFalse(host.server.hits().stream().anyMatch(h -> h.contains("/ad/")));
	}

	private void await(String hit) throws InterruptedException {
		// Waits up to 100 × 50 ms = 5 s for the server to log the fetch.
		for (int i = 0; i < 100 && !host.server.hits().contains(hit); i++) {
			Thread.sleep(50);
		}
		assertTrue(host.server.hits().toString(), host.server.hits().contains(hit));
	}

	/** 服务器只给这条拨前广告，登录后拨打客服电话，返回拨前的对话框 */
	private Dialog beforeCallAd(JSONObject ad) throws Exception {
		host.server.publishAd("ad_before_call", ad);
		host.login(PHONE, "pw1313");
		host.services();
		host.server.setBalance(PHONE, 1000);
		return callService();
	}

	/** 在“联系我们”用应用拨打客服电话，返回随后最新的对话框 */
	private Dialog callService() {
		Activity contact = host.start(new android.content.Intent(host.app, CzContactUsActivity.class));
		contact.findViewById(R.id.kf_phone_rl).performClick();
		// Confirms the dial prompt. After that, the newest dialog is the ad if there is one.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		return ShadowDialog.getLatestDialog();
	}
}
