package com.calsato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dorlevel.AppHost;
import com.dorlevel.me.CzUserDataActivity;
import com.dorlevel.util.CzCallUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
	private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE, WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private AppHost host;
	private ActivityController<CzUserDataActivity> page;

	/** 记下回调的结果 */
	private static class Result extends PermissionsResultAction {
		String got = "";

		@Override
		public void onGranted() {
			got += "granted;";
		}

		@Override
		public void onDenied(String permission) {
			got += "denied " + permission + ";";
		}
	}

	@Before
	public void open() throws Exception {
		host = new AppHost();
		// CAMERA is granted before the page is built, so the page's own request asks only for READ
		// and WRITE, and a CAMERA request is answered at once.
		shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
		page = Robolectric.buildActivity(CzUserDataActivity.class, new Intent(host.app, CzUserDataActivity.class)).setup();
		host.settle();
	}

	@After
	public void close() {
		host.close();
	}

	private Result request(String... permissions) {
		Result r = new Result();
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(page.get(), permissions, r);
		return r;
	}

	/** 应用里：个人资料页只请求还没授予的权限；拨打安全电话时没有拨号权限就先请求 */
	@Test
	public void appRequestsOnlyMissingPermissions() throws Exception {
		// This is the request the page made while it was being set up, before any call in this
		// test.
		PermissionsRequest asked = shadowOf((Activity) page.get()).getLastRequestedPermission();
		assertArrayEquals(new String[] { READ, WRITE }, asked.requestedPermissions);

		CzCallUtil.safeCall(page.get(), "13900000022", "", "");
		asked = shadowOf((Activity) page.get()).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE }, asked.requestedPermissions);
		assertEquals(3, asked.requestCode);
	}

	/** 已授予的立即回调 onGranted；请求中的在权限对话框关掉（页面回到前台）后按结果回调 */
	@Test
	public void grantedRunsGrantedAction() throws Exception {
		assertEquals("granted;", request(Manifest.permission.CAMERA).got);

		Result r = request(READ, Manifest.permission.CAMERA);
		assertEquals("", r.got);
		shadowOf(host.app).grantPermissions(READ);
		// Pausing and resuming stands in for the permission dialog closing. Pending results are
		// delivered only when the page comes back to the foreground.
		page.pause().resume();
		assertEquals("granted;", r.got);
	}

	/** 被拒绝（或清单里没有声明）的回调 onDenied，只回调一次 */
	@Test
	public void deniedRunsDeniedAction() throws Exception {
		assertEquals("denied " + Manifest.permission.RECORD_AUDIO + ";", request(Manifest.permission.RECORD_AUDIO).got);

		Result r = request(READ, WRITE);
		assertEquals("", r.got);
		// Neither READ nor WRITE was granted, but only READ is reported, in a single onDenied
		// call.
		page.pause().resume();
		assertEquals("denied " + READ + ";", r.got);
		// A second return to the foreground must not report the same request again.
		page.pause().resume();
		assertEquals("denied " + READ + ";", r.got);
	}
}
