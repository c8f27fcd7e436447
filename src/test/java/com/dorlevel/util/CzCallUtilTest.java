package com.dorlevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dorlevel.common.CzDialogManager;
import com.dorlevel.dataprovider.GlobalFuntion;
import com.quadalor.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CzCallUtilTest {

	/** 号码筛选：去空格、横线；长于 11 位才去掉 86、+86、086、0086、+0086 国家码；短号、外国号码不动 */
	@Test
	public void filterPhoneNumberStripsOnlyTheChinaPrefix() {
		assertEquals("13900000002", CzCallUtil.filterPhoneNumber("+86 139-0000-0002"));
		assertEquals("13900000002", CzCallUtil.filterPhoneNumber("8613900000002"));
		assertEquals("13900000002", CzCallUtil.filterPhoneNumber("008613900000002"));
		assertEquals("13900000002", CzCallUtil.filterPhoneNumber("+008613900000002"));
		// With spaces gone this is 14 digits, over 11, so the leading 086 goes and the landline
		// 02088886666 stays.
		assertEquals("02088886666", CzCallUtil.filterPhoneNumber("086 020 8888 6666"));
		// Only five digits, not over 11, so the leading 86 is kept.
		assertEquals("86123", CzCallUtil.filterPhoneNumber("86123"));
		// 00852 is none of the China prefixes, so only the spaces go.
		assertEquals("0085221234567", CzCallUtil.filterPhoneNumber("00852 2123 4567"));
	}

	/** 通话记录的时间：今天“今天 时:分”，昨天“昨天 时:分”（月初、年初的昨天也是），更早“月-日” */
	@Test
	public void callLogTimeSaysTodayYesterdayOrTheDate() {
		Calendar c = Calendar.getInstance();
		assertEquals(String.format("今天 %02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)),
				CzCallUtil.getCallLogTime(c.getTimeInMillis()));
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(String.format("昨天 %02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)),
				CzCallUtil.getCallLogTime(c.getTimeInMillis()));
		// Forty more days back always falls before yesterday, so the month-day form is expected;
		// MONTH counts from 0, hence the +1.
		c.add(Calendar.DAY_OF_MONTH, -40);
		assertEquals(String.format("%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
				CzCallUtil.getCallLogTime(c.getTimeInMillis()));
	}

	/** 安全电话的进度框（带“正在呼叫”文字）：前一页的进度框已按返回键关掉、页面已关，新页显示的是它自己的、带新文字的框 */
	@Test
	public void progressDialogShowsOnTheNewPageWithItsMessage() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		CzDialogManager.getInstance().loadProgressDialog(first);
		// Dismissed and finished as after the back key, so the second page runs with a stale
		// dialog left over from a finished page.
		ShadowDialog.getLatestDialog().dismiss();
		first.finish();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		CzDialogManager.getInstance().loadProgressDialog(second, "正在呼叫");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("正在呼叫", ((TextView) shown.findViewById(R.id.tipTextView)).getText().toString());
		CzDialogManager.getInstance().dismissProgressDialog();
	}

	/** 提示条（CzUtil.showToast）显示在主线程上，连着提示几次后，请求线程池里的任务照样做完 */
	@Test
	public void showToastLeavesThePoolFree() throws Exception {
		for (int i = 0; i < 6; i++) {
			CzUtil.showToast("已保存");
		}
		// This empty task must finish within 5 seconds; get throws TimeoutException if the toasts
		// have tied up the pool.
		GlobalFuntion.fixedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get(5, TimeUnit.SECONDS);
		// The toasts go through the main looper, so run its queue before reading the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
	}
}
