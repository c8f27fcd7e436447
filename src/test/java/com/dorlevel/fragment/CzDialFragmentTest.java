package com.dorlevel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.SystemProviders;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.html.CzWebViewActivity;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.softphone.CzCallBackActivity;
import com.quadalor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6 拨号与回拨、J7 通话记录与号码搜索：从拨号页的键盘起，经应用自己的类到服务器替身 */
@RunWith(RobolectricTestRunner.class)
public class CzDialFragmentTest {
	private static final String ME = "13800000001", FRIEND = "13900000002";
	private static final int[] KEYS = { R.id.DigitZeroButton, R.id.DigitOneButton, R.id.DigitTwoButton, R.id.DigitThreeButton,
			R.id.DigitFourButton, R.id.DigitFiveButton, R.id.DigitSixButton, R.id.DigitSevenButton, R.id.DigitEightButton,
			R.id.DigitNineButton };
	private AppHost host;
	private SystemProviders contacts, callLog;

	@Before
	public void setUp() throws Exception {
		// host is still null before the first test, so this only resets the statics.
		close(); // 之前的测试留下的也清掉
		// The providers are installed before the host, so the app's first queries reach them.
		SystemProviders[] p = SystemProviders.install();
		contacts = p[0];
		callLog = p[1];
		contacts.addContact("Zhang Wei", FRIEND);
		// The permission is granted before any page starts, so dialing is not held up by a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		host = new AppHost();
	}

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
		// 应用的静态量在同一 JVM 的测试间不重置：还原成新进程的样子
		CzPhoneCallHistory.callLogs.clear();
		CzPhoneCallHistory.CONTACTLIST.clear();
		// "0" is the value a new process starts with.
		DfineAction.CALL_DEFAULT_TYPE = "0";
	}

	/** J6：键盘拨号 -> 回拨页显示联系人与呼叫状态，服务器受理；J7 的开头：这次通话记进应用的通话记录，重启后仍在首行 */
	@Test
	public void dialCallsBackAndTheCallIsLogged() {
		CzMainActivity main = (CzMainActivity) host.login(ME, "secret1");
		// The balance is set after login, because login creates the account on the server.
		host.server.setBalance(ME, 500);
		Activity callback = dial(main, FRIEND);
		assertTrue(callback instanceof CzCallBackActivity);
		assertTrue(AppHost.texts(callback).containsAll(Arrays.asList("Zhang Wei", "正在呼叫…")));
		assertEquals(Arrays.asList(ME + "->" + FRIEND), host.server.calls());

		CzPhoneCallHistory.callLogs.clear(); // 像重新启动进程：通话记录从应用的数据库读回
		List<String> shown = AppHost.texts(host.launch());
		// The first row under the "最近通话" header holds the name, and index + 2 skips the number
		// line to the time.
		assertEquals("Zhang Wei", shown.get(shown.indexOf("最近通话") + 1));
		assertTrue(shown.get(shown.indexOf("Zhang Wei") + 2).startsWith("今天 "));
		assertEquals(1, appCallLogRows());
	}

	/** 拒绝：余额为零、服务器不认识的账户显示服务器的原因；拨自己、号码不对在本机就拦下 */
	@Test
	public void refusedCallsShowTheReason() throws Exception {
		CzMainActivity main = (CzMainActivity) host.login(ME, "secret1");
		assertTrue(AppHost.texts(dial(main, FRIEND)).contains("您的余额不足，请充值后再拨打"));
		assertTrue(host.server.calls().isEmpty());

		assertTrue(dial((CzMainActivity) host.launch(), ME) instanceof CzMainActivity);
		assertEquals(DfineAction.product + "不能拨打自己的号码", ShadowToast.getTextOfLatestToast());
		// This number has 12 digits, one more than FRIEND, and no request is sent.
		assertTrue(dial((CzMainActivity) host.launch(), "139000000021") instanceof CzMainActivity);
		assertEquals("号码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());

		host.close();
		// The new host's server knows no accounts, while the app still holds the earlier login.
		host = new AppHost(); // 新的服务器不认识这台手机登录的账户
		assertTrue(AppHost.texts(dial((CzMainActivity) host.launch(), FRIEND)).contains("用户不存在，请重新登录"));
		assertEquals(0, appCallLogRows());
	}

	/** 拨打方式：服务器配置的默认方式（手动：弹出选择，选回拨）、用户选的直拨（不发回拨请求）、加密电话（拨服务器给的虚拟号，写进通讯录，余额不足去充值页） */
	@Test
	public void dialTypeDecidesHowTheCallGoes() throws Exception {
		// This must be set before launch, because the service started from the splash page fetches
		// the config.
		host.server.setAppConfig("call_default_type", "3");
		host.launch();
		host.services(); // 启动页起的 CzCoreService 取来应用配置
		CzMainActivity main = (CzMainActivity) host.login(ME, "secret1");
		host.server.setBalance(ME, 500);
		assertTrue(dial(main, FRIEND) instanceof CzMainActivity);
		ViewGroup choose = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_list);
		assertEquals(Arrays.asList("回拨", "取消"), texts(choose));
		choose.getChildAt(0).performClick();
		// Clicking "回拨" goes on to the callback page.
		assertTrue(host.follow() instanceof CzCallBackActivity);

		main = (CzMainActivity) host.launch();
		((CzDialFragment) main.mFragments[0]).showDialogCallSetting();
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_call_soft_layout).performClick();
		type(main, FRIEND);
		main.findViewById(R.id.btn_bottom_call).performClick();
		// The intent is read before follow, because settle consumes started intents and drops
		// those without a component.
		Intent direct = shadowOf(host.app).getNextStartedActivity(); // 直拨：手机直接拨出
		assertEquals(Intent.ACTION_CALL, direct.getAction());
		assertEquals("tel:" + FRIEND, direct.getDataString());
		assertTrue(host.follow() instanceof CzMainActivity);
		// Still one call, so a direct dial sends nothing to the server.
		assertEquals(1, host.server.calls().size());

		CzUserConfig.setData(main, CzUserConfig.JKEY_CALLBACK_TYPE, "4"); // 设置页存下的“加密电话”
		dial(main, FRIEND);
		dial(main, "13700000003");
		// The list keeps earlier calls: the first callback, then two encrypted calls through the
		// server's virtual number.
		assertEquals(Arrays.asList(ME + "->" + FRIEND, ME + "->" + FRIEND + " via 17000000001",
				ME + "->13700000003 via 17000000001"), host.server.calls());
		// This log entry holds the virtual number that was dialled, not FRIEND.
		assertEquals("17000000001", CzPhoneCallHistory.callLogs.get(1).getChilds().get(0).callNumber);
		Cursor c = main.getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"),
				new String[] { "display_name" }, "data1 = ?", new String[] { "17000000001" }, null);
		assertEquals(1, c.getCount()); // 两次加密通话只写一个联系人
		c.moveToFirst();
		assertEquals("KC加密电话", c.getString(0));
		c.close();

		host.server.setBalance(ME, 0);
		// A zero balance on an encrypted call opens the web page for recharging instead of
		// calling.
		assertTrue(dial(main, FRIEND) instanceof CzWebViewActivity);
	}

	/** J7：列表按时间倒序，有联系人的显示名字、国际号码显示归属地；键入数字按号码和按名字收窄搜索，删除键放宽，长按清空 */
	@Test
	public void callLogListAndKeypadSearch() {
		long now = System.currentTimeMillis();
		contacts.addContact("Li Lei", "137-0000-0003");
		contacts.addContact("Wang Fang", "02088886666");
		// The calls are 1 h, 2 h and 1.5 h old, so the list shows 137…, then 020…, then 0085….
		// Each row takes four texts, hence top, top + 4 and top + 8.
		callLog.addCall("13700000003", null, now - 3600000, 0, 3);
		callLog.addCall("0085221234567", null, now - 7200000, 65, 2);
		callLog.addCall("02088886666", "Wang Fang", now - 5400000, 30, 1);
		CzMainActivity main = (CzMainActivity) host.login(ME, "secret1");
		List<String> shown = AppHost.texts(main);
		int top = shown.indexOf("最近通话") + 1;
		// The stored number has dashes, yet the name is found through the stripped-number lookup.
		assertEquals(Arrays.asList("Li Lei", "13700000003"), shown.subList(top, top + 2));
		assertEquals(Arrays.asList("Wang Fang", "02088886666"), shown.subList(top + 4, top + 6));
		assertEquals(Arrays.asList("0085221234567", "中国香港特别行政区"), shown.subList(top + 8, top + 10));

		type(main, "0003");
		assertEquals(Arrays.asList("Li Lei", "13700000003"), searchRows(main)); // 号码中间的数字
		main.findViewById(R.id.DigitDeleteButton).performClick();
		host.settle();
		// Deleting one digit leaves "000", which FRIEND's 13900000002 also contains.
		assertEquals(Arrays.asList("Li Lei", "13700000003", "Zhang Wei", FRIEND), searchRows(main)); // "000"
		type(main, "926");
		// 9, 2 and 6 are the keys of W, a and n.
		assertEquals(Arrays.asList("Wang Fang", "02088886666"), searchRows(main)); // W-a-n 的按键
		main.findViewById(R.id.DigitDeleteButton).performLongClick();
		host.settle();
		// A long press clears the input, and the call log list shows again.
		assertTrue(searchRows(main).isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.calllog_list).getVisibility());
	}

	/** J7：通话记录更新的广播清空后重读通话记录，新的一通显示出来 */
	@Test
	public void callLogUpdateBroadcastReloadsTheList() throws Exception {
		CzMainActivity main = (CzMainActivity) host.login(ME, "secret1");
		callLog.addCall("13700000003", null, System.currentTimeMillis(), 0, 3);
		main.sendBroadcast(new Intent(DfineAction.ACTION_UPDATE_CALLLOG));
		host.settle();
		// Reloading happens on the app's own thread. The test waits up to 50 × 100 ms for the list
		// to refill.
		for (int i = 0; i < 50 && CzPhoneCallHistory.callLogs.isEmpty(); i++) {
			Thread.sleep(100); // 重读在应用自己的线程里
		}
		host.settle();
		assertTrue(AppHost.texts(main).contains("13700000003"));
	}

	/** J6：带着要拨的号码启动（经启动页转给首页）：拨号框里正是这个号码 */
	@Test
	public void numberGivenAtStartIsShownAsIs() {
		host.login(ME, "secret1");
		Intent start = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		CzMainActivity main = (CzMainActivity) host.start(start.putExtra("callNumber", FRIEND));
		assertEquals(FRIEND, ((CzDialFragment) main.mFragments[0]).mTitleTextView.getText().toString());
	}

	private Activity dial(CzMainActivity main, String number) {
		type(main, number);
		main.findViewById(R.id.btn_bottom_call).performClick();
		return host.follow();
	}

	/** 清空输入再在键盘上按下 digits */
	private void type(CzMainActivity main, String digits) {
		// A long press on delete clears whatever was typed before.
		main.findViewById(R.id.DigitDeleteButton).performLongClick();
		for (char d : digits.toCharArray()) {
			// Only '0' to '9' are allowed. Any other character falls outside KEYS.
			main.findViewById(KEYS[d - '0']).performClick();
		}
		host.settle();
	}

	private List<String> searchRows(CzMainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a new row view for every item.
			rows.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private int appCallLogRows() {
		Cursor c = host.app.getContentResolver().query(Uri.parse("content://" + DfineAction.projectAUTHORITY + "/phonecallhistory"),
				null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
