package com.dorlevel.bakcontact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.dorlevel.aplpay.Base64;
import com.dorlevel.common.CzJsonTool;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 通讯录备份与恢复，数据格式为 vCard（服务器字段 vcard_contacts，Base64 编码）
 */
public class ContactSync {

	private static ContactSync instance;

	public static synchronized ContactSync getInstance() {
		if (instance == null) {
			instance = new ContactSync();
		}
		return instance;
	}

	/** 手机通讯录转成 vCard 文本，每个联系人一张：FN 姓名，TEL 号码 */
	public String getBakContactData(Context context) {
		StringBuilder sb = new StringBuilder();
		String lastId = null;
		// Sorted by CONTACT_ID so all numbers of one contact arrive together. One card per contact
		// depends on that order.
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.CONTACT_ID);
		while (c != null && c.moveToNext()) {
			String id = c.getString(0);
			// A new id closes the previous card, if there is one, and opens the next.
			if (!id.equals(lastId)) {
				if (lastId != null) {
					sb.append("END:VCARD\r\n");
				}
				// Only the first row's name is used. Newlines become spaces so the name stays on
				// the FN line.
				String name = c.getString(1) == null ? "" : c.getString(1);
				sb.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(name.replace("\n", " ")).append("\r\n");
				lastId = id;
			}
			sb.append("TEL:").append(c.getString(2)).append("\r\n");
		}
		// Closes the last card. With no rows the result is an empty string.
		if (lastId != null) {
			sb.append("END:VCARD\r\n");
		}
		// A null cursor also gives an empty string.
		if (c != null) {
			c.close();
		}
		return sb.toString();
	}

	/** 用服务器下载的备份覆盖手机通讯录：先删除全部联系人，再逐个写入 */
	public boolean recoverPhoneContatcs_Cover(JSONObject json, Context context) {
		try {
			// The payload is Base64 of UTF-8 vCard text.
			String vcard = new String(Base64.decode(CzJsonTool.GetStringFromJSON(json, "vcard_contacts")), "UTF-8");
			// Checked before deleting, so data without a card leaves the phone's contacts
			// untouched.
			if (!vcard.contains("BEGIN:VCARD")) {
				return false;
			}
			// Everything is deleted before any card is written. An exception after this point
			// returns false with the deletion already done.
			context.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
			String name = "";
			ArrayList<String> numbers = new ArrayList<String>();
			// Accepts both CRLF and LF line ends.
			for (String line : vcard.split("\r?\n")) {
				if (line.startsWith("BEGIN:VCARD")) {
					name = "";
					numbers.clear();
				} else if (line.startsWith("FN:")) {
					name = line.substring(3);
				} else if (line.startsWith("TEL")) {
					// "TEL" with parameters is also accepted; the number is whatever follows the
					// first colon.
					numbers.add(line.substring(line.indexOf(':') + 1));
				} else if (line.startsWith("END:VCARD")) {
					// Each card is written in its own batch. A card without FN gets an empty name.
					addContact(context, name, numbers);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void addContact(Context context, String name, ArrayList<String> numbers) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Null account type and name make a device-local raw contact.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// Back reference 0 is the raw contact inserted by the first operation.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		for (String number : numbers) {
			// Every number is stored as TYPE_MOBILE, whatever type it had.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}
}
