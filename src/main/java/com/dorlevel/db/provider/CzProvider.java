/*
 * Serves the app's SQLite database through a ContentProvider, taking the table from the first path
 * segment of each URI. The helper creates all three tables on first open at version 1, and every
 * operation passes that table name straight to SQLiteDatabase.
 */
package com.dorlevel.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 应用自己的数据库：content://<DfineAction.projectAUTHORITY>/<表名>
 * 表：phonecallhistory（通话记录）、richmessage（富媒体消息）、useraction（用户行为统计）
 */
public class CzProvider extends ContentProvider {

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Building the helper does not open the database; it is created on the first
		// getReadableDatabase or getWritableDatabase call.
		mHelper = new SQLiteOpenHelper(getContext(), "cz.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE phonecallhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, calltimestamp INTEGER,"
						+ " callname TEXT, callnumber TEXT, calllocal TEXT, calltimelength TEXT, callmoney TEXT,"
						+ " calltype TEXT, directCall INTEGER)");
				// msgid is the explicit primary key, which lets an insert with an existing msgid
				// replace that row.
				db.execSQL("CREATE TABLE richmessage (msgid INTEGER PRIMARY KEY, top INTEGER, data BLOB)");
				db.execSQL("CREATE TABLE useraction (_id INTEGER PRIMARY KEY AUTOINCREMENT, actiontype INTEGER,"
						+ " actioncode TEXT, actiontime TEXT, actionvalue TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** uri 的第一段路径即表名 */
	private String table(Uri uri) {
		// Any table name is passed through; a name missing from the schema fails inside SQLite.
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// CONFLICT_REPLACE deletes a row with the same primary key before inserting; if the insert
		// fails, the id is -1 and -1 is appended to the URI.
		long id = mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
}
