package com.dorlevel.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorlevel.AppHost;
import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.http.logic.CzOrderPayLogic;
import com.dorlevel.me.CzBalanceActivity;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;
import com.quadalor.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private static final String PHONE = "13800000091";
	private AppHost host;
	private Activity main;

	@Before
	public void open() throws Exception {
		host = new AppHost();
		main = host.login(PHONE, "pw9999");
		// Opens the "me" tab before each test, because rechargeScreen clicks an entry on that tab.
		main.findViewById(R.id.cz_tp_me).performClick();
	}

	@After
	public void close() {
		host.close();
	}

	/**
	 * J9：“我的” -> 充值：服务器的商品；选 50 元 -> 收银台 -> 支付宝。替身答未付：提示失败，留在收银台，余额不变；
	 * 测试设为已付：充值完成页；支付平台通知后服务器入账一次，完成页的“话费余额”显示到账和有效期
	 */
	@Test
	public void alipayUnpaidThenPaid() {
		Activity recharge = rechargeScreen();
		// These names come from the server's goods list, so index 1 below picks the 50元 package.
		assertEquals(Arrays.asList("20元", "50元", "100元"), goodsNames(recharge));
		Activity payTypes = choose(recharge, 1);
		assertTrue(payTypes instanceof CzRechargePayTypes);
		assertEquals("50", text(payTypes, R.id.kc_recharge_packages_number));

		// With no preset result the payment does not succeed, so pay returns the cashier itself
		// rather than a new page.
		assertEquals(payTypes, pay(payTypes, 0));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.server.balance(PHONE));

		// The next Alipay result carries status 9000, which the app treats as paid, as the
		// completed page below shows.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		Activity done = pay(payTypes, 0);
		assertTrue(done instanceof CzRechargeCompletedActivity);
		assertTrue(AppHost.texts(done).contains("50元话费充值成功，快去【话费余额】查看详情吧！"));
		// The completed page credits nothing by itself. The balance moves only when the payment
		// platform notifies the server.
		assertEquals(0, host.server.balance(PHONE));
		assertTrue(host.server.notifyPaid(CzOrderPayLogic.orderId));
		// A second notice for the same order is refused, so the order is credited exactly once.
		assertFalse(host.server.notifyPaid(CzOrderPayLogic.orderId));

		done.findViewById(R.id.btn_nav_left).performClick();
		Activity balance = host.follow();
		assertTrue(balance instanceof CzBalanceActivity);
		List<String> texts = AppHost.texts(balance);
		assertTrue(texts.toString(), texts.contains("账户余额：50.00元"));
		// Only the year and the dash after it are checked, so the month and day of the expiry are
		// not fixed.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertTrue(texts.toString(), texts.toString().contains("有效期至：" + nextYear + "-"));
	}

	/** 微信：替身答取消 -> 微信结果页提示失败并关闭，余额不变；测试设为已付 -> 充值完成页，通知后入账 */
	@Test
	public void weChatUnpaidThenPaid() {
		Activity payTypes = choose(rechargeScreen(), 0);
		Activity entry = weChat(payTypes);
		assertTrue(entry.isFinishing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.server.balance(PHONE));

		WXAPIFactory.setNextPayErrCode(0);
		assertTrue(weChat(payTypes) instanceof CzRechargeCompletedActivity);
		assertTrue(host.server.notifyPaid(CzOrderPayLogic.orderId));
		// The balance is kept in hundredths of a yuan. Package 0 is 20元, so the balance is 2000.
		assertEquals(2000, host.server.balance(PHONE));
	}

	/** 网页收银台（scheme 的 pay 业务）：支付宝结果、网页的 callback、订单号按原样作为字符串交回网页的 clientCallback */
	@Test
	public void webPayResultReachesThePageAsStrings() throws Exception {
		SchemeUtil.schemeToWap("http://pay.example/cashier", "", main, null);
		Activity web = host.follow();
		assertTrue(web instanceof CzWebViewActivity);
		// Toasts are counted first so the loop below stops once the app reports the payment
		// result.
		int toasts = ShadowToast.shownToastCount();
		// The callback holds single quotes to check that it reaches the page unchanged inside a
		// double-quoted JavaScript string.
		SchemeUtil.skipForScheme("threegadspace://business?param=" + new JSONObject().put("type", "rechargetype")
				.put("action", "pay").put("paytype", "239").put("goodsvalue", "50").put("goodsid", "2002")
				.put("callback", "充值'50元'"), web, null);
		// Alipay pays on its own thread, which follow does not wait on, so this allows up to 50
		// rounds.
		for (int n = 0; n < 50 && ShadowToast.shownToastCount() == toasts; n++) {
			host.follow();
		}
		host.settle();
		// All three arguments are passed quoted, including the result code and the order id.
		assertEquals("clientCallback(\"-1\",\"充值'50元'\",\"" + CzOrderPayLogic.orderId + "\")",
				shadowOf(((CzWebViewActivity) web).getWebView()).getLastEvaluatedJavascript());
	}

	/** 充值卡：服务器不认识的卡、卡号不对的卡被拒并给出原因；测试发行的卡入账面值一次，再用被拒 */
	@Test
	public void cardCreditsOnceAndRefusesOthers() {
		Activity payTypes = choose(rechargeScreen(), 0);
		tap(row(payTypes, 2)); // 移动充值卡
		Activity card = host.follow();
		assertTrue(card instanceof CzRechargeKcCardActivity);
		// The card page shows the package chosen on the recharge screen, here index 0.
		assertEquals("20元", text(card, R.id.recharge_mobilecard_money));

		// Before addCard the server knows no card, so this one is refused.
		assertEquals(card, submitCard(card, "1234567890", "111122223333"));
		assertEquals("充值卡卡号或密码错误", ShadowToast.getTextOfLatestToast());
		host.server.addCard("1234567890", "111122223333", 3000);
		// The number differs from the issued card in its last digit while the password matches.
		assertEquals(card, submitCard(card, "1234567899", "111122223333"));
		assertEquals("充值卡卡号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.server.balance(PHONE));

		assertTrue(submitCard(card, "1234567890", "111122223333") instanceof CzRechargeCompletedActivity);
		assertEquals(3000, host.server.balance(PHONE));
		// Reusing a credited card is refused, and the balance stays at the card's face value.
		submitCard(card, "1234567890", "111122223333");
		assertEquals("该充值卡已被使用", ShadowToast.getTextOfLatestToast());
		assertEquals(3000, host.server.balance(PHONE));
	}

	/** 支付方式没有名称（配置里 desc 为空）：卡号框照样显示，移动充值卡照样充值 */
	@Test
	public void cardWithoutPayTypeNameShowsNumberField() {
		tap(row(choose(rechargeScreen(), 0), 2));
		// A copy of the started intent without mPayTypeDesc plays the part of a pay type whose
		// name is empty.
		Intent it = new Intent(host.follow().getIntent());
		it.removeExtra("mPayTypeDesc");
		Activity card = host.start(it);
		assertEquals(View.VISIBLE, card.findViewById(R.id.kccard_number).getVisibility());
		host.server.addCard("1234567890", "111122223333", 3000);
		assertTrue(submitCard(card, "1234567890", "111122223333") instanceof CzRechargeCompletedActivity);
	}

	/** 支付页带 RESULT_OK 返回却没有 pay_result（或没有任何附加数据）：收银台不崩 */
	@Test
	public void payResultWithoutExtrasDoesNotCrash() {
		CzRechargePayTypes payTypes = (CzRechargePayTypes) choose(rechargeScreen(), 0);
		// One result has no extras at all. The other has an extra but no pay_result. Neither may
		// finish the cashier.
		payTypes.onActivityResult(10, Activity.RESULT_OK, new Intent());
		payTypes.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("xml", new byte[0]));
		assertFalse(payTypes.isFinishing());
	}

	/** 网页选联系人：手机号排在住宅电话前面时回给网页的是手机号 */
	@Test
	public void pickedContactGivesItsMobileNumber() {
		// Registering under the contacts authority sends the app's contact queries to Contacts
		// below.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		CzRechargeActivity recharge = (CzRechargeActivity) rechargeScreen();
		// Contact id 7 matches the single contact row that Contacts returns.
		recharge.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("javascript:CallBackName('13812345678')", shadowOf(recharge.mWebView).getLastLoadedUrl());
	}

	/** 系统通讯录替身：联系人 7 有手机号和住宅电话 */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Contact queries get one contact that has a phone. Every other query gets its phone
			// rows, mobile before home. Projection, selection and sort are ignored.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { "7", 1 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER, Phone.TYPE });
			c.addRow(new Object[] { "13812345678", Phone.TYPE_MOBILE });
			c.addRow(new Object[] { "010-88886666", Phone.TYPE_HOME });
			return c;
		}

		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** 运营方清空商品：应用按空列表显示默认套餐；默认套餐服务器不认，下单被拒并提示原因 */
	@Test
	public void emptyGoodsListShowsDefaultPackages() {
		// The first visit loads the server's goods. The second visit shows what the app does once
		// that list is emptied.
		rechargeScreen();
		host.server.setGoods(new JSONArray());
		Activity recharge = rechargeScreen();
		// The default list starts at 30元, unlike the server's 20元, so it cannot be mistaken for
		// the earlier list.
		assertEquals(Arrays.asList("30元", "50元", "100元"), goodsNames(recharge));
		Activity payTypes = choose(recharge, 0);
		assertEquals(payTypes, pay(payTypes, 0));
		assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.server.balance(PHONE));
	}

	private Activity rechargeScreen() {
		main.findViewById(R.id.me_rechage_layout).performClick();
		Activity recharge = host.follow();
		assertTrue(recharge instanceof CzRechargeActivity);
		return recharge;
	}

	private static List<String> goodsNames(Activity recharge) {
		ListView list = (ListView) recharge.findViewById(R.id.charge_package_listview);
		List<String> names = new ArrayList<String>();
		// A null convert view makes the adapter build a fresh row for each position, without a
		// layout pass.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_recharge_money_now))
					.getText().toString());
		}
		return names;
	}

	/** 点套餐列表第 i 项，进收银台 */
	private Activity choose(Activity recharge, int i) {
		ListView list = (ListView) recharge.findViewById(R.id.charge_package_listview);
		tap(list.getAdapter().getView(i, null, list));
		return host.follow();
	}

	/** 收银台第 i 种支付方式（默认：支付宝、微信、移动充值卡、联通充值卡） */
	private static View row(Activity payTypes, int i) {
		ListView list = (ListView) payTypes.findViewById(R.id.charge_package_listview);
		// Pay-type rows are tapped on this inner layout, not on the row view itself.
		return list.getAdapter().getView(i, null, list).findViewById(R.id.charge_package_layout);
	}

	/** 点支付方式，等到应用给出结果提示（支付宝在自己的线程里付款，AppHost 只等 http 线程池） */
	private Activity pay(Activity payTypes, int i) {
		int toasts = ShadowToast.shownToastCount();
		tap(row(payTypes, i));
		Activity top = host.follow();
		// Stops at the first new toast or after 50 rounds, and returns whatever is on top at that
		// point.
		for (int n = 0; n < 50 && ShadowToast.shownToastCount() == toasts; n++) {
			top = host.follow();
		}
		return top;
	}

	/** 选微信支付：微信 SDK 启动 <包名>.wxapi.WXPayEntryActivity，即清单里指向 WXPayEntryActivity 的别名 */
	private Activity weChat(Activity payTypes) {
		tap(row(payTypes, 1));
		// settle hands back the intent the pay step started. That intent names the alias, so the
		// activity is started by its class instead.
		Intent wx = host.settle();
		assertEquals(host.app.getPackageName() + ".wxapi.WXPayEntryActivity", wx.getComponent().getClassName());
		return host.start(new Intent(wx).setClass(host.app, WXPayEntryActivity.class));
	}

	private Activity submitCard(Activity card, String number, String password) {
		((EditText) card.findViewById(R.id.kccard_number)).setText(number);
		((EditText) card.findViewById(R.id.kccard_pwd)).setText(password);
		tap(card.findViewById(R.id.kccard_btn));
		return host.follow();
	}

	/** 应用不理 0.5 秒内的第二次点击（CzUtil.isFastDoubleClick） */
	private static void tap(View v) {
		try {
			// 600 ms is past the 0.5 s window, so taps in quick succession within a test all
			// count.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		v.performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
