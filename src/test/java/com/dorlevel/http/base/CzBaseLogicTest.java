package com.dorlevel.http.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.AppHost;
import com.dorlevel.common.CzMd5;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.me.CzChangePasswordActivity;
import com.quadalor.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CzBaseLogicTest {
	private AppHost host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * 服务器以 result 101 拒绝失效的登录：CzBaseLogic 直接发失败消息（带服务器原因和 result），不交给各 Logic；
	 * 页面显示原因。失效的 uid、另一台手机改过密码（本机签名用的密码已旧）都是这样。
	 */
	@Test
	public void result101BecomesFailureMessageWithServersReason() throws Exception {
		host = new AppHost();
		Activity main = host.login("13800000006", "secret6");
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		// The real uid is kept so the second case can restore it.
		String uid = CzUserConfig.getDataString(host.app, "jkey_user_id");
		// An unknown uid makes the server answer result 101.
		CzUserConfig.setData(host.app, "jkey_user_id", "99999");
		CzHttpControl.getInstance(main).changePassword(passwords("secret6", "new6"), handler);
		host.settle();
		// Exactly one message is expected: CzBaseLogic posts the failure itself and the
		// change-password logic adds nothing.
		assertEquals(1, got.size());
		Bundle data = got.get(0).getData();
		assertEquals(CzBaseLogic.SHOW_FAIL_MESSAGE, got.get(0).what);
		assertEquals("101", data.getString("result"));
		assertEquals("用户不存在，请重新登录", data.getString("reason"));
		assertEquals("com.kc.logic.change_pwd", data.getString("flag"));

		CzUserConfig.setData(host.app, "jkey_user_id", uid);
		// A stale local password makes the request signature wrong, which the server also rejects
		// with 101.
		CzUserConfig.setData(host.app, "jkey_user_password", "changedElsewhere");
		Activity change = host.start(new Intent(host.app, CzChangePasswordActivity.class));
		((EditText) change.findViewById(R.id.old_pwd)).setText("secret6");
		((EditText) change.findViewById(R.id.new_pwd)).setText("new6");
		change.findViewById(R.id.change_pwd_btn).performClick();
		host.follow();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("签名校验失败", ((TextView) shown.findViewById(R.id.custom_dialog_message)).getText().toString());
		// After the failure the change-password screen stays open.
		assertFalse(change.isFinishing());
	}

	private static Hashtable<String, String> passwords(String oldPwd, String newPwd) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		// Passwords are sent as CzMd5 hashes, just as the change-password screen sends them.
		p.put("old_passwd", CzMd5.md5(oldPwd));
		p.put("new_passwd", CzMd5.md5(newPwd));
		return p;
	}
}
