package com.dorlevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dorlevel.AppHost;
import com.dorlevel.SystemProviders;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.netPhone.CzMainActivity;
import com.dorlevel.softphone.AnswerCallDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19 后台：CzCoreService 随应用启动，CzNetConnectionReceiver 响应网络变化 */
@RunWith(RobolectricTestRunner.class)
public class CzCoreServiceTest {
	private AppHost host;

	@After
	public void close() {
		host.close();
		// 应用的静态量在同一 JVM 的测试间不重置：还原成新进程的样子
		CzPhoneCallHistory.callLogs.clear();
		CzPhoneCallHistory.CONTACTLIST.clear();
		DfineAction.CALL_DEFAULT_TYPE = "0";
	}

	/** 服务：取应用配置、报安装；回拨来电广播打开接听提示；通讯录变化重读联系人；未接来电计数进通知，拨号页打开后清掉；回拨专线联系人 */
	@Test
	public void coreServiceStartsWithTheAppAndWatchesThePhone() throws Exception {
		// Cleared before install so that the contact added below is the first in the list.
		CzPhoneCallHistory.CONTACTLIST.clear();
		SystemProviders[] p = SystemProviders.install();
		host = new AppHost();
		// Set before launch so that the config fetched at startup carries it.
		host.server.setAppConfig("call_default_type", "3");
		host.launch();
		host.services();
		assertEquals("3", CzUserConfig.getDataString(host.app, CzUserConfig.JKEY_DEFAULT_CALLBACK_TYPE));
		assertEquals(1, host.server.installs().size());

		host.app.sendBroadcast(new Intent("action_start_listen_system_phone"));
		assertTrue(host.follow() instanceof AnswerCallDialog);

		p[0].addContact("Li Lei", "13700000003");
		assertEquals("Li Lei", CzPhoneCallHistory.CONTACTLIST.get(0).mContactName);
		assertEquals(1, CzUserConfig.getDataInt(host.app, "ContactLocalNum"));

		long now = System.currentTimeMillis();
		// Calls are added oldest first, and the notice counts only the missed ones.
		p[1].addCall("13700000003", "Li Lei", now - 60000, 0, 3);
		p[1].addCall("13600000006", null, now - 30000, 0, 3);
		p[1].addCall("13500000005", null, now - 20000, 45, 1); // 接了的来电不算
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same notification id is read after each change, so each new count replaces the old
		// notice.
		Notification n = shadowOf(nm).getNotification(861927);
		assertEquals("未接来电", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2个未接来电", n.extras.getString(Notification.EXTRA_TEXT));
		p[1].addCall("13700000003", "Li Lei", now - 10000, 0, 3); // 只数新来的，加上还没看过的
		assertEquals("3个未接来电", shadowOf(nm).getNotification(861927).extras.getString(Notification.EXTRA_TEXT));
		// Missed callers are listed in call order, by name when known and by number otherwise.
		assertEquals("Li Lei,13600000006,Li Lei", CzUserConfig.getDataString(host.app, "JKey_missed_call"));

		assertTrue(host.login("13800000001", "secret1") instanceof CzMainActivity); // 拨号页打开
		// Opening the dial page removes the notice and empties the stored list.
		assertNull(shadowOf(nm).getNotification(861927));
		assertEquals("", CzUserConfig.getDataString(host.app, "JKey_missed_call"));

		// 配置下发的回拨专线号码写成一个联系人，名字是专线名
		host.server.setAppConfig("isDisplayNum", "0");
		host.server.setAppConfig("display_num_name", "KC回拨专线");
		host.server.setAppConfig("display_num_list", "4001234567,075512345678");
		host.services();
		// Sorting by data1 makes the order lexical, so 075512345678 comes before 4001234567
		// whatever the configured order.
		Cursor c = p[0].query(Phone.CONTENT_URI, new String[] { "data1" }, "display_name = ?", new String[] { "KC回拨专线" }, "data1");
		List<String> numbers = new ArrayList<String>();
		while (c.moveToNext()) {
			numbers.add(c.getString(0));
		}
		assertEquals(Arrays.asList("075512345678", "4001234567"), numbers);
	}

	/** 网络变化：没在跑的服务被启动，按有无网络发 action_net_change / action_no_network */
	@Test
	public void networkChangeRestartsServiceAndTellsTheApp() throws Exception {
		host = new AppHost();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkChanged();
		// The service was not running, so the receiver starts it.
		assertEquals(CzCoreService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
		assertEquals("action_net_change", lastBroadcast());

		// A null active network counts as no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		networkChanged();
		assertEquals("action_no_network", lastBroadcast());
	}

	/** 系统的网络变化广播交给清单里登记的接收器（Robolectric 不投递清单接收器，这里照系统的做法建起来交给它） */
	private void networkChanged() throws Exception {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Exactly one receiver must be registered for this action. It is built by reflection and
		// called directly.
		List<ResolveInfo> found = host.app.getPackageManager().queryBroadcastReceivers(change, 0);
		assertEquals(1, found.size());
		((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
				.onReceive(host.app, change);
		host.settle();
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// Throws if nothing has been broadcast yet.
		return sent.get(sent.size() - 1).getAction();
	}
}
