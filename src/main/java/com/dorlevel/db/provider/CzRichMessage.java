/*
 * Stores rich messages by serialising each whole entry, a CzRichMsgItem followed by its content
 * list, into one blob row keyed by message id and top flag. selectContact reads rows a page at a
 * time into the static RICH_MSG_CONTENTLIST and reports through handler message codes. Both delete
 * methods remove messages from the database and from that list.
 */
package com.dorlevel.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.item.CzRichMsgItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 富媒体消息的本地存储
 * 每条消息为 [CzRichMsgItem, ArrayList<CzRichMsgContentItem>]，整条序列化存入 richmessage 表
 */
public class CzRichMessage {

	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	/** 已加载的消息 */
	public static ArrayList<ArrayList<Object>> RICH_MSG_CONTENTLIST = new ArrayList<ArrayList<Object>>();

	private static Uri getUri() {
		return Uri.parse("content://" + DfineAction.projectAUTHORITY + "/richmessage");
	}

	/** 消息存入数据库（同一 msg_id 覆盖） */
	public static void insertContact(ArrayList<ArrayList<Object>> list, Context context) {
		// Each entry must hold only Serializable objects and have a CzRichMsgItem at index 0; a
		// failure skips just that entry.
		for (ArrayList<Object> item : list) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(item);
				oos.close();
				CzRichMsgItem msg = (CzRichMsgItem) item.get(0);
				ContentValues cv = new ContentValues();
				cv.put("msgid", msg.getMsgId());
				cv.put("top", msg.getTopFlag());
				cv.put("data", bos.toByteArray());
				// The provider inserts with CONFLICT_REPLACE, so an existing msgid is overwritten.
				context.getContentResolver().insert(getUri(), cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从数据库读出一页消息追加到 RICH_MSG_CONTENTLIST
	 * @param currentSize 已加载的条数
	 * @param page 读取的页数
	 * @return 本次读出的条数；通知 handler：100 有数据，110 无数据
	 */
	@SuppressWarnings("unchecked")
	public static int selectContact(Context context, Handler handler, int currentSize, int page) {
		int count = 0;
		Cursor c = context.getContentResolver().query(getUri(), new String[] { "data" }, null, null,
				"top DESC, msgid DESC LIMIT " + (page * PAGE_SIZE) + " OFFSET " + currentSize);
		if (c != null) {
			while (c.moveToNext()) {
				try {
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
					RICH_MSG_CONTENTLIST.add((ArrayList<Object>) ois.readObject());
					count++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			c.close();
		}
		// The code reflects the whole list, not this batch, so 100 is sent even when this page
		// adds nothing but earlier pages did.
		handler.sendEmptyMessage(RICH_MSG_CONTENTLIST.size() > 0 ? 100 : 110);
		return count;
	}

	/** 删除一条消息；通知 handler：200 成功，210 失败 */
	public static void deleteContact(String msgId, Handler handler, Context context) {
		int rows = context.getContentResolver().delete(getUri(), "msgid = ?", new String[] { msgId });
		// Walking backwards keeps indexes valid while removing; the item's id is turned into a
		// string for the comparison.
		for (int i = RICH_MSG_CONTENTLIST.size() - 1; i >= 0; i--) {
			if (msgId.equals(((CzRichMsgItem) RICH_MSG_CONTENTLIST.get(i).get(0)).getMsgId() + "")) {
				RICH_MSG_CONTENTLIST.remove(i);
			}
		}
		// The code reflects only the database delete.
		handler.sendEmptyMessage(rows > 0 ? 200 : 210);
	}

	/** 清空所有消息（退出登录） */
	public static void deleteContact(Context context) {
		context.getContentResolver().delete(getUri(), null, null);
		RICH_MSG_CONTENTLIST.clear();
	}
}
