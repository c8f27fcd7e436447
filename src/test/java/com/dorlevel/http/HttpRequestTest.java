package com.dorlevel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.start.CzLoginActivity;
import com.dorlevel.start.LoginTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private AppHost host;

	@After
	public void close() {
		host.close();
	}

	/** 请求到不了服务器：没有网络（并广播网络不可用）、服务器不应答，都显示原因、留在登录页、不保存登录 */
	@Test
	public void unreachableServerRefusesLoginWithReason() throws Exception {
		host = new AppHost();
		host.server.addAccount("13800000005", "secret5");
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so the second half can restore it.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is how the app sees "no network".
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(LoginTest.loginAs(host, "13800000005", "secret5") instanceof CzLoginActivity);
		assertEquals("网络异常，请检查您的网络。", ShadowToast.getTextOfLatestToast());
		boolean told = false;
		// Every broadcast is scanned because others may come after it. The |= keeps the flag set
		// once the action is seen.
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			told |= DfineAction.ACTION_NETWORK_NOT_AVAILABLE.equals(i.getAction());
		}
		assertTrue(told);

		shadowOf(cm).setActiveNetworkInfo(network);
		// The port now refuses connections, which differs from having no network at all.
		host.server.stop(); // 端口上没有服务在听
		assertTrue(LoginTest.loginAs(host, "13800000005", "secret5") instanceof CzLoginActivity);
		assertEquals("连接服务器失败,请稍后再试。", ShadowToast.getTextOfLatestToast());
		// The "" default shows that the failed login saved no user id.
		assertEquals("", CzUserConfig.getDataString(host.app, "jkey_user_id", ""));
	}
}
