package com.dorlevel.netPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.dorlevel.AppHost;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.recharge.CzRechargeActivity;
import com.dorlevel.start.CzLoginActivity;
import com.quadalor.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppHost host;

	@After
	public void close() {
		host.close();
	}

	/** 首次启动：引导页，最后一页进登录页；再启动直接登录页 */
	@Test
	public void firstRunShowsGuideThenLogin() throws Exception {
		host = new AppHost();
		Activity guide = host.launch();
		assertTrue(guide instanceof SlideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.slide_pager);
		// Moves to the last guide page, where the start button is expected to be visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// The pager also holds neighbouring pages as children, so only a visible button counts.
		clickVisible(pager, R.id.slide_start_btn);
		assertTrue(host.follow() instanceof CzLoginActivity);

		// The second launch skips the guide.
		assertTrue(host.launch() instanceof CzLoginActivity);
	}

	/** 已登录：启动进首页（四个页签），安装统计带 uid 只发一次 */
	@Test
	public void storedLoginStartsMainScreenAndRecordsInstallOnce() throws Exception {
		host = new AppHost();
		assertTrue(host.login("13800000001", "secret1") instanceof CzMainActivity);

		FragmentActivity main = (FragmentActivity) host.launch();
		assertTrue(main instanceof CzMainActivity);
		for (int id : new int[] { R.id.fragment_dial, R.id.fragment_contacts_list, R.id.fragment_found, R.id.fragment_me }) {
			assertNotNull(main.getSupportFragmentManager().findFragmentById(id));
		}
		// A second launch must not record another install.
		host.launch();
		assertEquals(1, host.server.installs().size());
		assertEquals("10001", host.server.installs().get(0).get("uid"));
	}

	/** 已登录时经消息链接启动：打开链接的页面（充值），不再在它上面盖一个首页 */
	@Test
	public void messageLinkOpensOnlyTheLinkedScreen() throws Exception {
		host = new AppHost();
		host.login("13800000001", "secret1");
		// The splash screen is built directly with the messagelink extra instead of going through
		// host.launch.
		Robolectric.buildActivity(SplashActivity.class, new Intent(DfineAction.goMainAction).putExtra("messagelink", "2000")).setup();
		// Moves the main looper 3 seconds ahead so any delayed start posted by the splash screen
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The next started screen is the recharge screen and not CzMainActivity.
		assertEquals(CzRechargeActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	private static void clickVisible(ViewPager pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View v = pager.getChildAt(i).findViewById(id);
			if (v != null && v.getVisibility() == android.view.View.VISIBLE) {
				v.performClick();
				return;
			}
		}
		// Reached only when no child page shows the button.
		throw new AssertionError("no visible start button");
	}
}
