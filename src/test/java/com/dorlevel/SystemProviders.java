package com.dorlevel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * 宿主的一份：手机自带的通讯录（com.android.contacts）与通话记录（call_log）。Robolectric 不带这两个系统应用，
 * 这里用内存 SQLite 按应用用到的 URI 与列名提供它们：data/phones、phone_lookup/号码、contacts、raw_contacts、data、calls；
 * 增删改后像系统那样通知观察者。条目由测试经 addContact / addCall 放进去，也可由应用自己写入。
 */
public class SystemProviders extends ContentProvider {
	private SQLiteDatabase db;

	/** 注册两个系统提供者，返回 {通讯录, 通话记录} */
	public static SystemProviders[] install() {
		// The same class is registered under both authorities, and each instance keeps its own
		// database. Index 0 is contacts, index 1 is the call log.
		return new SystemProviders[] { Robolectric.setupContentProvider(SystemProviders.class, ContactsContract.AUTHORITY),
				Robolectric.setupContentProvider(SystemProviders.class, CallLog.AUTHORITY) };
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so every install starts empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, account_type TEXT,"
				+ " account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT)");
		// raw_contact_id is exposed as contact_id, and display_name doubles as sort_key. Only
		// phone_v2 rows appear, and deleting a raw contact hides its numbers through the join.
		db.execSQL("CREATE VIEW phones AS SELECT d._id, raw_contact_id AS contact_id, display_name, display_name AS sort_key,"
				+ " data1, data2, data3 FROM data d JOIN raw_contacts r ON r._id = raw_contact_id"
				+ " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name FROM raw_contacts");
		// New rows default to new = 1 and is_read = 0.
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, date INTEGER,"
				+ " duration INTEGER, type INTEGER, new INTEGER DEFAULT 1, is_read INTEGER DEFAULT 0)");
		return true;
	}

	/** 测试放一个联系人 */
	public void addContact(String name, String... numbers) {
		ContentValues raw = new ContentValues();
		raw.put("display_name", name);
		long id = db.insert("raw_contacts", null, raw);
		for (String n : numbers) {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", id);
			v.put("mimetype", "vnd.android.cursor.item/phone_v2");
			v.put("data1", n);
			db.insert("data", null, v);
		}
		// Rows are inserted directly rather than through insert, so observers are notified here by
		// hand.
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
	}

	/** 测试放一条系统通话记录（type：1 来电、2 去电、3 未接），如同电话应用记下的 */
	public void addCall(String number, String cachedName, long date, int duration, int type) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("name", cachedName);
		v.put("date", date);
		v.put("duration", duration);
		v.put("type", type);
		// This goes through insert so that call log observers are notified.
		insert(CallLog.Calls.CONTENT_URI, v);
	}

	private String table(Uri uri) {
		String first = uri.getPathSegments().get(0);
		// The first path segment is used as the table name. "data" followed by another segment, as
		// in data/phones, maps to the phones view, while a bare "data" stays the table.
		return "data".equals(first) && uri.getPathSegments().size() > 1 ? "phones" : first;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if ("phone_lookup".equals(table(uri))) { // 按号码（去掉空格、横线）找联系人
			// Both sides are compared without spaces and dashes, so a stored "137-0000-0003" is
			// found by the lookup 13700000003.
			return db.rawQuery("SELECT display_name, data1 AS number FROM phones WHERE replace(replace(data1, ' ', ''), '-', '') = ?",
					new String[] { uri.getLastPathSegment().replaceAll("[ -]", "") });
		}
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		if ("vnd.android.cursor.item/name".equals(values.getAsString("mimetype"))) { // 姓名行定下联系人的显示名
			ContentValues name = new ContentValues();
			// data1 is preferred when present. Otherwise data2 becomes the display name.
			name.put("display_name", values.containsKey("data1") ? values.getAsString("data1") : values.getAsString("data2"));
			db.update("raw_contacts", name, "_id = ?", new String[] { values.getAsString("raw_contact_id") });
		}
		// An insert always reports one changed row.
		notifyChange(uri, 1);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return notifyChange(uri, db.delete(table(uri), selection, args));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return notifyChange(uri, db.update(table(uri), values, selection, args));
	}

	private int notifyChange(Uri uri, int rows) {
		// The authority's main URI is notified whatever the path, so observers on
		// Contacts.CONTENT_URI or Calls.CONTENT_URI see every change.
		getContext().getContentResolver().notifyChange(
				CallLog.AUTHORITY.equals(uri.getAuthority()) ? CallLog.Calls.CONTENT_URI : ContactsContract.Contacts.CONTENT_URI, null);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
