/*
 * Keeps static in-memory caches of contacts and call history. loadCallLog runs on a new thread and
 * fills CONTACTLIST first if it is empty. It merges rows from the app's own phonecallhistory table
 * with the system call log, sorts them newest first and groups them by number into callLogs. It
 * then clears the first-load flag and broadcasts action_loadcalllog_succ. isInMyLogList and
 * CzCallLogManagement rely on each group's first child being its newest call.
 */
package com.dorlevel.db.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.dorlevel.application.CzApplication;
import com.dorlevel.common.CzLocalNameFinder;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.item.CzCallLogItem;
import com.dorlevel.item.CzCallLogListItem;
import com.dorlevel.item.CzContactItem;
import com.dorlevel.util.CzCallUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * 通话记录和通讯录的内存缓存
 */
public class CzPhoneCallHistory {

	/** 通讯录所有联系人 */
	public static ArrayList<CzContactItem> CONTACTLIST = new ArrayList<CzContactItem>();
	/** 拨号盘搜索结果 */
	public static ArrayList<CzContactItem> CONTACTIONFOLIST = new ArrayList<CzContactItem>();
	/** 按号码分组的通话记录 */
	public static ArrayList<CzCallLogListItem> callLogs = new ArrayList<CzCallLogListItem>();
	/** 通话记录列表显示的数据 */
	public static ArrayList<CzCallLogListItem> callLogViewList = new ArrayList<CzCallLogListItem>();

	/**
	 * 在后台读取通话记录（本应用的拨打记录 + 系统通话记录），按号码分组、按时间倒序，
	 * 完成后发送广播 action_loadcalllog_succ
	 */
	public static void loadCallLog() {
		// Each call starts its own thread, so overlapping calls each rebuild callLogs.
		new Thread() {
			public void run() {
				Context context = CzApplication.getContext();
				// An already filled contact list is reused as is.
				if (CONTACTLIST.size() == 0) {
					loadContacts(context);
				}
				ArrayList<CzCallLogItem> items = new ArrayList<CzCallLogItem>();
				Cursor c = context.getContentResolver().query(
						Uri.parse("content://" + DfineAction.projectAUTHORITY + "/phonecallhistory"), null, null, null, null);
				while (c != null && c.moveToNext()) {
					CzCallLogItem item = new CzCallLogItem();
					item.calltimestamp = c.getLong(c.getColumnIndex("calltimestamp"));
					item.callName = c.getString(c.getColumnIndex("callname"));
					item.callNumber = c.getString(c.getColumnIndex("callnumber"));
					item.local = c.getString(c.getColumnIndex("calllocal"));
					item.calltimelength = c.getString(c.getColumnIndex("calltimelength"));
					item.callmoney = c.getString(c.getColumnIndex("callmoney"));
					item.ctype = c.getString(c.getColumnIndex("calltype"));
					item.directCall = c.getInt(c.getColumnIndex("directCall"));
					items.add(item);
				}
				if (c != null) {
					c.close();
				}
				// Reading the system call log needs its own permission; a SecurityException skips
				// this source, and the app's own records are still used.
				try {
					c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER,
							CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE },
							null, null, null);
					while (c != null && c.moveToNext()) {
						CzCallLogItem item = new CzCallLogItem();
						item.callNumber = c.getString(0);
						// Numbers without a cached name show the number as the name; directCall,
						// money and location are not set for system rows.
						item.callName = TextUtils.isEmpty(c.getString(1)) ? item.callNumber : c.getString(1);
						item.calltimestamp = c.getLong(2);
						item.calltimelength = c.getString(3);
						item.ctype = c.getString(4);
						items.add(item);
					}
					if (c != null) {
						c.close();
					}
				} catch (SecurityException e) {
					// 没有读取系统通话记录的权限
					e.printStackTrace();
				}
				// Sorting before grouping makes each group's children newest first; because groups
				// are created on first sight, the groups also end up ordered by their newest call.
				Collections.sort(items, new Comparator<CzCallLogItem>() {
					@Override
					public int compare(CzCallLogItem o1, CzCallLogItem o2) {
						return Long.compare(o2.calltimestamp, o1.calltimestamp);
					}
				});
				// Keyed by the exact number string, so differently formatted numbers form separate
				// groups; the location is looked up once per group.
				LinkedHashMap<String, CzCallLogListItem> groups = new LinkedHashMap<String, CzCallLogListItem>();
				for (CzCallLogItem item : items) {
					CzCallLogListItem group = groups.get(item.callNumber);
					if (group == null) {
						group = new CzCallLogListItem();
						group.setLocalName(CzLocalNameFinder.findLocalName(item.callNumber, false, context));
						groups.put(item.callNumber, group);
					}
					group.getChilds().add(item);
				}
				// callLogs is replaced only after the whole build, so until then readers see the
				// previous result.
				callLogs.clear();
				callLogs.addAll(groups.values());
				CzUserConfig.setData(context, CzUserConfig.JKEY_FRIST_LOAD_CALLLOG, false);
				context.sendBroadcast(new Intent("action_loadcalllog_succ"));
			}
		}.start();
	}

	/** 读取手机通讯录到 CONTACTLIST */
	public static void loadContacts(Context context) {
		// Keyed by contact id, so a contact with several numbers becomes one item; rows arrive in
		// primary sort-key order, and insertion order follows it.
		LinkedHashMap<Long, CzContactItem> contacts = new LinkedHashMap<Long, CzContactItem>();
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.SORT_KEY_PRIMARY);
		while (c != null && c.moveToNext()) {
			CzContactItem item = contacts.get(c.getLong(0));
			if (item == null) {
				item = new CzContactItem();
				item.mContactName = c.getString(1);
				// Position in the final list: 0 for the first new id, 1 for the next.
				item.mIndex = contacts.size();
				contacts.put(c.getLong(0), item);
			}
			// Strips spaces and hyphens, e.g. "138-0000 0000" gives "13800000000".
			item.phoneNumList.add(c.getString(2).replaceAll("[ -]", ""));
		}
		if (c != null) {
			c.close();
		}
		CONTACTLIST.clear();
		CONTACTLIST.addAll(contacts.values());
	}

	/** 已有的该号码的通话记录分组，没有返回 null */
	public static CzCallLogListItem isInMyLogList(String number) {
		for (CzCallLogListItem item : callLogs) {
			// Compares only with the group's first child number, as an exact, null-safe string
			// match.
			if (item.getChilds().size() > 0 && TextUtils.equals(number, item.getChilds().get(0).callNumber)) {
				return item;
			}
		}
		return null;
	}

	/** 去掉号码的国家码前缀（86、+86、0086...）以及空格、横线 */
	public static String removePrefix(String number) {
		return CzCallUtil.filterPhoneNumber(number);
	}

	/** 通讯录转成网页使用的 JSON 字符串：[{"name":..,"phone":..}]，已转义以放进 JS 的单引号字符串 */
	public static String getContactsStr() {
		JSONArray array = new JSONArray();
		try {
			for (CzContactItem item : CONTACTLIST) {
				for (String phone : item.phoneNumList) {
					// One object per phone number, so a contact with two numbers yields two
					// entries with the same name.
					array.put(new JSONObject().put("name", item.mContactName).put("phone", phone));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: it's becomes it\'s.
		return array.toString().replace("\\", "\\\\").replace("'", "\\'");
	}
}
