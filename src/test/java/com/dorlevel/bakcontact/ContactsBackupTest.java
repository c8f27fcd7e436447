package com.dorlevel.bakcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import com.dorlevel.AppHost;
import com.dorlevel.SystemProviders;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 通讯录备份与恢复（手机通讯录为 SystemProviders） */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {
	private AppHost host;
	private ContentResolver resolver;
	private SystemProviders book;

	@Before
	public void open() throws Exception {
		// The providers are installed before the host, so the app finds them from its first query.
		book = SystemProviders.install()[0];
		host = new AppHost();
		resolver = host.app.getContentResolver();
	}

	@After
	public void close() {
		host.close();
	}

	/** 备份到云端，本机通讯录改动后从云端恢复，回到备份时的样子；再进来显示云端的记录 */
	@Test
	public void backUpThenRestore() throws Exception {
		book.addContact("张三", "13911112222", "010-62345678");
		book.addContact("Li Si", "13933334444");
		Activity backup = open(host.login("13800000001", "secret1"));
		// The two counts are the initial state: two local contacts and nothing on the server yet.
		assertTrue(AppHost.texts(backup).containsAll(Arrays.asList("本机联系人：2个", "云端联系人：0个")));

		assertEquals("备份成功，云端共2个联系人", toastAfterClick(backup, R.id.backup_btn));
		assertTrue(AppHost.texts(backup).contains("云端联系人：2个"));
		List<String> saved = phoneBook();

		// This deletes every raw contact. Their data rows stay in the table but drop out of the
		// phones view through the join.
		resolver.delete(RawContacts.CONTENT_URI, null, null);
		book.addContact("王五", "13955556666");
		backup.findViewById(R.id.renew_btn).performClick();
		assertEquals("联系人恢复成功", toastAfterClick(ShadowDialog.getLatestDialog(), R.id.custom_dialog_positive));
		assertEquals(saved, phoneBook());
		// The list is sorted, and 张三 appears twice, once per number.
		assertEquals(Arrays.asList("Li Si:13933334444", "张三:010-62345678", "张三:13911112222"), saved);

		CzUserConfig.setData(backup, "ContactServerNum", 0); // 本机不记得：由服务器告知
		CzUserConfig.setData(backup, "ContactBakTime", "");
		CzUserConfig.setData(backup, "ContactRenewBakTime", "");
		backup = open(backup);
		// The format uses local time. Both the backup and the restore above happened today.
		String today = new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date());
		assertTrue(AppHost.texts(backup).containsAll(Arrays.asList("本机联系人：2个", "云端联系人：2个",
				"上次备份：" + today, "上次恢复：" + today)));
	}

	/** 恢复覆盖本机：已有的联系人不重复，备份里没有的被删掉 */
	@Test
	public void restoreCoversPhoneBookThatHoldsSomeOfTheContacts() throws Exception {
		book.addContact("张三", "13911112222");
		book.addContact("Li Si", "13933334444");
		Activity backup = open(host.login("13800000001", "secret1"));
		toastAfterClick(backup, R.id.backup_btn);

		// The phones view exposes raw_contact_id as contact_id, so this removes only Li Si.
		resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] { contactId("Li Si") });
		book.addContact("王五", "13955556666");
		backup.findViewById(R.id.renew_btn).performClick();
		toastAfterClick(ShadowDialog.getLatestDialog(), R.id.custom_dialog_positive);
		// Li Si comes back once, 张三 is not duplicated, and 王五 is removed.
		assertEquals(Arrays.asList("Li Si:13933334444", "张三:13911112222"), phoneBook());
	}

	/** 云端没有备份、备份是空通讯录：恢复都不动本机通讯录 */
	@Test
	public void restoreWithoutBackupOrFromEmptyBackupKeepsPhoneBook() throws Exception {
		Activity backup = open(host.login("13800000001", "secret1"));
		book.addContact("张三", "13911112222");
		backup.findViewById(R.id.renew_btn).performClick();
		// Nothing has been backed up for this account yet.
		assertEquals("云端没有通讯录备份", toastAfterClick(ShadowDialog.getLatestDialog(), R.id.custom_dialog_positive));
		assertEquals(Arrays.asList("张三:13911112222"), phoneBook());

		resolver.delete(RawContacts.CONTENT_URI, null, null);
		assertEquals("备份成功，云端共0个联系人", toastAfterClick(backup, R.id.backup_btn));
		book.addContact("张三", "13911112222");
		backup.findViewById(R.id.renew_btn).performClick();
		// A backup of zero contacts counts as a failed restore, and the phone book is left as it
		// was.
		assertEquals("联系人恢复失败", toastAfterClick(ShadowDialog.getLatestDialog(), R.id.custom_dialog_positive));
		assertEquals(Arrays.asList("张三:13911112222"), phoneBook());
		assertTrue(AppHost.texts(open(backup)).contains("云端联系人：0个"));
	}

	/** 通讯录读不出（如没给读联系人的权限）：备份提示失败，不上传 */
	@Test
	public void unreadablePhoneBookReportsBackupFailure() throws Exception {
		Activity backup = open(host.login("13800000001", "secret1"));
		// This replaces the contacts authority with a provider whose every query throws
		// SecurityException.
		Robolectric.setupContentProvider(Unreadable.class, ContactsContract.AUTHORITY);
		assertEquals("读取通讯录失败，备份未完成", toastAfterClick(backup, R.id.backup_btn));
	}

	public static class Unreadable extends SystemProviders {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			throw new SecurityException("Permission Denial: reading contacts");
		}
	}

	/** 经应用的链接 3008 打开通讯录备份 */
	private Activity open(Activity from) {
		CzUtil.startActivity(from, "3008", null);
		Activity a = host.follow();
		assertTrue(a instanceof CzBackUpContactsActivity);
		return a;
	}

	/** 点一下，等后台做完，返回其后显示的提示 */
	private String toastAfterClick(Object window, int id) {
		// The toast is reset so the loop waits for a toast raised by this click, not an earlier
		// one.
		ShadowToast.reset();
		(window instanceof Activity ? ((Activity) window).findViewById(id) : ((android.app.Dialog) window).findViewById(id))
				.performClick();
		// Settle is repeated until a toast shows, at most 100 times. If none shows, the result is
		// null.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			host.settle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private String contactId(String name) {
		Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID }, Phone.DISPLAY_NAME + "=?",
				new String[] { name }, null);
		// This assumes the name exists. With no match, getString fails.
		c.moveToFirst();
		String id = c.getString(0);
		c.close();
		return id;
	}

	/** 通讯录：按序的 "姓名:号码" */
	private List<String> phoneBook() {
		List<String> out = new ArrayList<String>();
		Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		while (c.moveToNext()) {
			out.add(c.getString(0) + ":" + c.getString(1));
		}
		c.close();
		Collections.sort(out);
		return out;
	}
}
