/*
 * Static helpers behind dialing, contact editing and call-log display. They format call durations
 * and timestamps, normalize typed numbers, look up and edit system contacts through the
 * ContentResolver, and wrap search matches in orange HTML. The dial path runs callNumber →
 * callToNumber, which ends in dialphone (direct dial or callback screen) or safeCall (a
 * server-issued number, logged through addCallLog). setCallType writes the wifi_callback and
 * callback_3g_4g flags in CzUserConfig that dialphone reads, so callToNumber calls it before
 * dialing. Shared state is the static dialog and isCalling fields plus the in-memory lists in
 * CzPhoneCallHistory.
 */
package com.dorlevel.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.common.CzLocalNameFinder;
import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.common.CzSearchSql;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.http.base.CzBaseLogic;
import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.item.CzCallLogItem;
import com.dorlevel.item.CzCallLogListItem;
import com.dorlevel.item.CzContactItem;
import com.dorlevel.softphone.CzCallBackActivity;
import com.dorlevel.widgets.CustomAlertDialog;
import com.dorlevel.widgets.CzAdDialog;
import com.dorlevel.widgets.CzRechargeDialog;
import com.quadalor.R;
import com.calsato.PermissionsManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/************************
 * 拨打电话的工具类
 ************************/
@SuppressLint("NewApi")
public class CzCallUtil {
    /**
     * Log tag used by addCallLog; the other log calls in this class pass the literal string
     * instead.
     */
    private final static String TAG = "CzCallUtil";

    /**
     * 获取通话时长“12分23秒”格式
     * 如果无法通过，就显示的“无法通过”
     */
    static public String getFormatDuration(long duration) {
        String result = "";
        // -1 is the marker for a call that did not connect and maps to the not_through resource
        // text; every other value is treated as a count of seconds.
        if (duration == -1) {
            result = DfineAction.RES.getString(R.string.not_through);

        } else {
            // Whole minutes and leftover seconds, despite the name h: 743 gives 743 / 60 = 12 and
            // 743 % 60 = 23, so "12分23秒". 59 gives "0分59秒". There is no hour field, so 3700 gives
            // "61分40秒".
            long h = duration / 60;
            long s = duration % 60;
            result = h + "分" + s + "秒";

        }

        return result;
    }

    /**
     * 根据号码查询通讯录联系人 这里考虑修改 这种直接拿数据的的方法 会不会不稳定 
     * @param phoneNum
     * @return
     */
    public static CzContactItem getContactsItem(String phoneNum) {
        // Linear scan of the in-memory contact list. contains() on phoneNumList needs an exact
        // string match, so the number must already be in the same form as the stored one. An empty
        // list or no match gives null.
        if (CzPhoneCallHistory.CONTACTLIST.size() > 0) {
            for (CzContactItem item : CzPhoneCallHistory.CONTACTLIST) {
                if (item.phoneNumList.contains(phoneNum)) {
                    return item;
                }
            }
        } else {

            return null;
        }
        return null;

    }
    /**
     * 电话查询姓名
     * @param context
     * @param phoneNo
     * @return
     * @throws Exception
     */
    public static ArrayList<String> selectPhoneToName(Context context, String phoneNo) throws Exception {
        ArrayList<String> nameList = null;

        // An empty or null number skips the query and returns null. Otherwise the result is a
        // list, possibly empty, holding one display name per matching row.
        if (!TextUtils.isEmpty(phoneNo)) {
            nameList = new ArrayList<String>();
            String[] projection = new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER };
            // PhoneLookup matches on the number appended to the filter URI; Uri.encode keeps
            // characters such as '+' or '#' from breaking the path.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            // A null cursor also returns null, so callers see null both for empty input and for a
            // failed query.
            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {

                nameList.add(cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)));

            }
            cursor.close();
        }

        return nameList;
    }

    /**
     * 判断一个联系人是否存在
     */
    static public boolean isContactName(Context mContext, String name) {
        try {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            ContentResolver resolver = mContext.getContentResolver();
            // Exact match on display name. A null cursor or any query failure throws, is caught
            // below, and yields false.
            Cursor cursor = resolver.query(uri, new String[] { Contacts._ID, }, Contacts.DISPLAY_NAME + "=?",
                    new String[] { name }, null);
            if (cursor.moveToFirst()) {
                int discCode = cursor.getInt(0);
                if (cursor != null) {
                    cursor.close();
                }
                // The contact counts as existing only if the first row's _ID is non-zero. Any
                // later rows with the same name are ignored.
                return discCode != 0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 添加联系人
     */
    static public void addContact(Context mContext, String address) {
        // Anything other than a string of digits, for example "12a" or "+861", is replaced by an
        // empty phone extra, so the insert screen opens with no number prefilled.
        if (!isNumeric(address)) { // 如不是数字则清空地址
            address = "";
        }
        // Opens the system contact-insert screen instead of writing rows directly, so the user
        // confirms the save. If no activity handles the intent, the exception is only printed.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断字符串是否为数字
     */
    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so an empty string counts as numeric; a null str throws
        // from matcher().
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * @param mContext
     * @param name
     *            设置回拨名称
     */
    static public void setCallbackName(Context mContext, String name) {
        String cb_number = CzUserConfig.getDataString(mContext, "call_back_list");
        // Fallback numbers used when no stored list exists.
        String[] number_s = { "4000000001", "4000000002", "4000000003", "4000000004", "4000000005", "4000000006",
                "4000000007", "4000000008", "4000000009", "4000000010", "4000000011", "4000000012", "4000000013",
                "4000000014", "076000000000", };
        // A stored "call_back_list" replaces the fallback numbers only when it is longer than one
        // character. Its comma-separated parts become the number array, so "a,b" gives two
        // entries.
        if (cb_number != null && cb_number.length() > 1) {

            number_s = cb_number.split(",");
        }

        try {


            // The existing contact with this display name has its phone rows replaced; otherwise a
            // new contact is created. Failures from either path are printed and dropped.
            if (isContactName(mContext, name)) {
                update(mContext, number_s, name);
            } else {
                addContact(mContext, number_s, name);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 通讯录添加联系人
     * 
     * @param mContext
     * @param number
     * @param name
     * @throws Exception
     */
    static public void addContact(Context mContext, String[] number, String name) throws Exception {
        // Builds one batch: operation 0 inserts an empty raw contact, operation 1 adds its name,
        // and one more operation per number adds a phone row.
        Uri uri = RawContacts.CONTENT_URI;
        ContentResolver resolver = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // 插入一条空的原始联系人
        ContentProviderOperation rawInsertOp = ContentProviderOperation.newInsert(uri).withValue("account_name", null)
                .build();
        operations.add(rawInsertOp);
        // Name and phone rows go to the contacts data table.
        uri = Uri.parse("content://com.android.contacts/data");
        // withValueBackReference("raw_contact_id", 0) fills in the id produced by operation 0, so
        // every data row attaches to the raw contact created in this batch. That back reference
        // needs the raw insert to stay first in the list.
        ContentProviderOperation nameInsertOp = ContentProviderOperation.newInsert(uri)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/name").withValue("data2", name).build();
        operations.add(nameInsertOp);

        // An empty number array still creates the contact with a name but no phone rows.
        for (int x = 0; x < number.length; x++) {
            // Each number is written with data2 (type) 0 and the contact name as data3 (label).
            ContentProviderOperation phoneInsertOp = ContentProviderOperation.newInsert(uri)
                    .withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", number[x])
                    .withValue("data2", 0).withValue("data3", name).build();
            operations.add(phoneInsertOp);
        }

        // Runs the operations in list order as one batch. A failure propagates to the caller as an
        // exception.
        resolver.applyBatch("com.android.contacts", operations);
    }

    // update contactDatabase
    /**
     * 修改联系人
     * 
     * @param mContext
     * @param number
     * @param name
     * @throws Exception
     */
    static public void update(Context mContext, String[] number, String name) throws Exception {
        Uri uri = RawContacts.CONTENT_URI;
        ContentResolver resolver = mContext.getContentResolver();
        // Looks up raw contacts whose display name equals name. Only the first row's id is used.
        Cursor nameCursor = resolver.query(uri, new String[] { RawContacts._ID }, Contacts.DISPLAY_NAME + "=?",
                new String[] { name }, null);
        // If no raw contact matches, nothing is written and the method only closes the cursor.
        if (nameCursor.moveToFirst()) {
            int personId = nameCursor.getInt(0);
            uri = Uri.parse("content://com.android.contacts/data");
            // Deletes every existing phone row of that raw contact first, so after the inserts
            // below the contact holds exactly the numbers in the array.
            resolver.delete(uri, "mimetype=? and raw_contact_id=?", new String[] { "vnd.android.cursor.item/phone_v2",
                    "" + personId });
            ContentValues values2 = new ContentValues();
            // values2 is reused and cleared on each pass so that no column carries over between
            // inserts. Each number is stored as a custom-type phone labelled with name.
            for (int x = 0; x < number.length; x++) {
                values2.clear();
                // 关联id
                values2.put(android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, personId);
                // 电话号码
                values2.put(android.provider.ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                        android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // 值
                values2.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, number[x]);
                // 类型
                values2.put(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
                        android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                // 标签
                values2.put(android.provider.ContactsContract.CommonDataKinds.Phone.LABEL, name);
                mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values2);

            }
        }
        // Reached on both the found and not-found paths. If the query throws instead, the
        // exception leaves the method before this close.
        if (nameCursor != null) {
            nameCursor.close();
        }

    }

    /**
     * 得到通话记录的显示时间
     * @param calltimestamp
     * @return
     */
    public static String getCallLogTime(long calltimestamp) {
        String result = "";
        // 获取当前日期
        Calendar calendarNow = Calendar.getInstance();
        // Month is shifted by one so it compares directly with the padded month printed below.
        int year_now = calendarNow.get(Calendar.YEAR);
        int month_now = calendarNow.get(Calendar.MONTH) + 1;
        int day_now = calendarNow.get(Calendar.DAY_OF_MONTH);

        // 获取通话记录时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(calltimestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 根据时间算出显示的内容
        // 同一个月的
        if (year_now == year && month_now == month) {
            // 同一天的
            if (day_now == day) {
                // Same year and month as now, and same day: shown as "今天 HH:mm", for example 9:05
                // becomes "今天 09:05".
                result = "今天 " + getFormateTimeNumber(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                        + getFormateTimeNumber(calendar.get(Calendar.MINUTE));
            } else if ((day_now - day) == 1) {

				// Same month with the day one earlier gives "昨天 HH:mm". Any other day in the same
				// month falls to "MM-dd".
				result = "昨天 " + getFormateTimeNumber(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + getFormateTimeNumber(calendar
                        .get(Calendar.MINUTE));
            } else {

                result = getFormateTimeNumber(month) + "-" + getFormateTimeNumber(day);
            }
        } else if ((year_now == year && (month_now - month) == 1) || (year_now - year == 1 && month_now == 1 && month == 12)) {
            // 相差一个月的
            if (((calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + day_now) - day) == 1) {
                // 昨天
				result = "昨天 " + getFormateTimeNumber(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + getFormateTimeNumber(calendar
                        .get(Calendar.MINUTE));
            } else {
                // Reached when the call was in the previous month, including December before
                // January, but not on its last day relative to today. The test above adds the call
                // month's actual length to today's day: a call on the 31st of a 31-day month
                // viewed on the 1st gives 31 + 1 − 31 = 1, so it shows as yesterday. A call on the
                // 30th gives 2 and lands here as "MM-dd".
                result = getFormateTimeNumber(month) + "-" + getFormateTimeNumber(day);
            }
        } else {
            // 其他

            result = getFormateTimeNumber(month) + "-" + getFormateTimeNumber(day);
        }

        return result;
    }

    /**
     * 不足两位的数字前面补零
     * @param number
     * @return
     */
    public static String getFormateTimeNumber(int number) {
        String result = "";
        // Pads single digits for time and date fields: 7 gives "07", and 12 stays "12".
        if (number < 10) {

            result = "0" + number;
        } else {
            result = number + "";
        }
        return result;
    }

	/************************************************************************************************************************************************
	   名字：kc_times_conversion_forcallog

	   功能：处理日志记录列表的时间显示：今天显示时间；昨天显示：昨天；前天显示：前天

	   形参：year 日期（yyyy-MM-dd）；hour 时间

	   返回值：显示的时间字符串

	**************************************************************************************************************************************************/
	public static String kc_times_conversion_forcallog(String year,String hour) {
		String showTime = "";
		Calendar  cal = Calendar.getInstance();
		// The three comparison strings use the same yyyy-MM-dd pattern as the expected year
		// argument, so plain string equality decides the day.
		String Tday=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		
		// cal is moved back in place, one day at a time: first to yesterday, then to the day
		// before.
		cal.add(cal.DATE, -1);
		String Yday=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		
		cal.add(cal.DATE, -1);
		String Qday=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	
		// Today shows only hour. Yesterday and the day before get their resource prefix. Any other
		// date is shown as the date, a space, then hour.
		if(year.equals(Tday)) {
			//today
			showTime = hour;
		}else if(year.equals(Yday)) {
			//yesterday
			showTime =  DfineAction.RES.getString(R.string.yesterday) +hour;
		}else if(year.equals(Qday)) {
			showTime =  DfineAction.RES.getString(R.string.before_yesterday)+hour;
		}else{
			showTime = year + " " + hour;
		}
		return showTime;
	}


	/************************************************************************************************************************************************
		名字：kc_times_conversion_forcallog_too

		功能：处理日志记录列表的时间显示：今天显示时分；昨天显示：昨天；今年显示：月/日；往年显示：年/月/日（月、日去掉前导零）

		形参：oldtime 毫秒数

		返回值：显示的时间字符串

	**************************************************************************************************************************************************/
	  public static String kc_times_conversion_forcallog_too(Long oldtime) {
	        String showTime =null;
	        Calendar  cal = Calendar.getInstance();
	        // Dates are formatted as yyyy/MM/dd strings and compared by equality, so the match
	        // works on calendar day in the default time zone, not on a 24-hour difference.
	        String Tday=new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
	        
	        cal.add(cal.DATE, -1);
	        String Yday=new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
	        
	        String OldDay=new SimpleDateFormat("yyyy/MM/dd").format(new Date(oldtime));
	        
	        // cal has already been moved back one day here, so the "same year" test below compares
	        // against the year of yesterday's date.
	        String Yyear=new SimpleDateFormat("yyyy").format(cal.getTime());
	        String OldYear=new SimpleDateFormat("yyyy").format(new Date(oldtime));
	        
	        // Today gives HH:mm. Yesterday gives the resource word with no time. The same year as
	        // above gives month/day. Anything else gives yy/MM/dd, with leading zeros removed from
	        // month and day.
	        if(OldDay.equals(Tday)){
	            //today
	            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	            showTime = sdf.format(new Date(oldtime));
	        }else if(OldDay.equals(Yday)) {
	            //yesterday
	            showTime =  DfineAction.RES.getString(R.string.yesterday) ;
	        }else if(OldYear.equals(Yyear)) {
	            //year
	            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
	            showTime = sdf.format(new Date(oldtime));
	            // Index 0 is the month's tens digit. After dropping a leading zero the slash is at
	            // index 1, so the day's tens digit moves to index 2.
	            if('0' == showTime.charAt(0)) {
	                showTime = showTime.substring(1); // 03/04 -> 3/04

	                if('0' == showTime.charAt(2)) {
	                    showTime = showTime.substring(0, 2) + showTime.substring(3); // 3/04 -> 3/4
	                }
	            }else{
	                // Two-digit month: the day's tens digit is at index 3. For example "10/05"
	                // becomes "10/5", and the month's own zero is left alone.
	                if('0' == showTime.charAt(3)) {
	                    showTime = showTime.substring(0, 3) + showTime.substring(4); // 12/04 -> 12/4
	                }                   
	            }      
	        }else{
	            // 往年
	            SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
	            // The two-digit year is kept as is. Only month and day zeros are removed, at
	            // positions shifted by the "yy/" prefix.
	            showTime = sdf.format(new Date(oldtime));
	            
	            // Index 3 is the month's tens digit. After it is removed, the day's tens digit
	            // sits at index 5; otherwise it is at index 6.
	            if('0' == showTime.charAt(3)) {
	                showTime = showTime.substring(0, 3) + showTime.substring(4); // 99/03/04 -> 99/3/04
	                
	                if('0' == showTime.charAt(5)) {
	                    showTime = showTime.substring(0, 5) + showTime.substring(6); // 99/3/04 -> 99/3/4
	                }
	            }else{
	                if('0' == showTime.charAt(6)) {
	                    showTime = showTime.substring(0, 6) + showTime.substring(7); // 99/12/04 -> 99/12/4
	                }                   
	            }
	            
	            
	            
	        }
	        return showTime;
	    }


    /**
     * 创建联系人
     * 
     * @param mContext
     * @param address
     */
    static public void addCurrentContact(Context mContext, String address) {
        // Opens the system contact-insert screen with the number prefilled and no digit check.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType("vnd.android.cursor.item/person");
        // Each setType call replaces the previous one, so only the raw_contact type is sent with
        // the intent.
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化Html
     * @param zhong
     * @param pinyin
     * @param ch
     * @param zh_pinyin
     * @param flag
     * @return
     */
    public static Spanned formatHtml(String zhong, String pinyin, String ch, String zh_pinyin, int flag) {
        Spanned ss = null;
        // flag picks how ch is located in zhong or pinyin. Any failure inside a case is swallowed
        // and leaves ss null, and a flag outside 0–7 also returns null.
        switch (flag) {
        // 全拼、简拼识别
        case 0:

        case 1:
            try {
                // ch is located in zh_pinyin, and the same offset and length are cut from zhong.
                // This assumes the two strings line up character for character.
                int m = zh_pinyin.indexOf(ch);
                // An index of -1 (not found) makes substring throw, and the method returns null.
                String ch1 = zhong.substring(m, m + ch.length());
                char[] c = ch1.toCharArray();
                int index = 0;
                StringBuffer sb = new StringBuffer();
                char[] b = pinyin.toCharArray();
                // Walks pinyin and highlights characters that match ch1 in order, each match
                // moving index forward. With pinyin "zhangsan" and ch1 "zs", the z and the first s
                // after it are coloured and the rest is copied plain.
                for (int i = 0; i < pinyin.length(); i++) {
                    if (index < c.length ) {
                        if ((b[i] == c[index])) {
                            sb.append("<font color=#FF6600>" + b[i] + "</font>");
                            index++;
                            continue;
                        }
                    }


                    sb.append(b[i]);
                }
                ss = Html.fromHtml(sb.toString());
            } catch (Exception e) {
            }
            break;
        // The input is digits. Each digit from '2' up picks a character set from CzSearchSql.array
        // and becomes a bracketed regex class, and the first run in zhong matching all classes in
        // sequence is highlighted.
        case 2:
            try {
                String changeString = "";
                StringBuffer sb = new StringBuffer();
                char[] c = ch.toCharArray();



                try {
                    for (int i = 0; i < ch.length(); i++) {
                        // A digit below '2' or beyond the array gives a negative or out-of-range
                        // index. The inner catch stops the loop there and keeps the classes built
                        // so far.
                        changeString = CzSearchSql.array[c[i] - '2'];
                        sb.append("[" + changeString + "]");

                    }
                } catch (Exception e) {
                }
                // $1 refers to the whole matched group, so the matched text is wrapped in the font
                // tag unchanged.
                ss = Html.fromHtml(zhong.replaceFirst("(" + sb + ")", "<font color=#FF6600>$1</font>"));
            } catch (Exception e) {
            }
            break;
            // 号码识别
        case 3:

            try {
                // ch is used as a regex, so characters such as '+' or '(' change the match or
                // throw; a throw leaves ss null.
                ss = Html.fromHtml(zhong.replaceFirst("(" + ch + ")", "<font color=#FF6600>$1</font>"));
            } catch (Exception e) {
            }
            break;
        // 拼音识别

        case 4:
            try {
                // zhong is lowercased before matching, so the returned text is lowercase too, even
                // where it had capitals.
                ss = Html.fromHtml(zhong.toLowerCase().replaceFirst("(" + ch + ")", "<font color=#FF6600>$1</font>"));
            } catch (Exception e) {
            }
            break;
        // 汉字识别
        case 5:

            try {

                ss = Html.fromHtml(zhong.replaceFirst("(" + ch + ")", "<font color=#FF6600>$1</font>"));
            } catch (Exception e) {
            }

            break;
         
        // 拼音全拼识别
        case 6:
        // Same walk as cases 0 and 1, except ch is uppercased before the search in zh_pinyin.
        case 7:
            try {
                int m = zh_pinyin.indexOf(ch.toUpperCase());
                String ch1 = zhong.substring(m, m + ch.length());
                char[] c = ch1.toCharArray();
                int index = 0;
                StringBuffer sb = new StringBuffer();
                char[] b = pinyin.toCharArray();
                for (int i = 0; i < pinyin.length(); i++) {

                    if (index < c.length ) {
                        if ((b[i] == c[index])) {
                            sb.append("<font color=#FF6600>" + b[i] + "</font>");
                            index++;
                            continue;
                        }

                    }


                    sb.append(b[i]);

                }
                ss = Html.fromHtml(sb.toString());

            } catch (Exception e) {
            }

            break;
        }
        return ss;
    }

    /**
     * 设置回拨类型
     */
    static public void setCallType(Context mContext, String type) {
        // 0 默认的方式任意模式
        if (type.equals("0") || type.equals("-1")) {
            // "0" and "-1" allow callback on both WiFi and mobile data.
            CzUserConfig.setData(mContext, "wifi_callback", true);
            CzUserConfig.setData(mContext, "callback_3g_4g", true);
        } else if (type.equals("1")) {
            // 1 WiFi与3、4G网络下均不使用回拨
            CzUserConfig.setData(mContext, "wifi_callback", false);
            // "1" turns off callback everywhere, so dialphone always dials directly.
            CzUserConfig.setData(mContext, "callback_3g_4g", false);
        } else if (type.equals("2")) {
            // 2 只在3、4G网络下使用回拨
            CzUserConfig.setData(mContext, "wifi_callback", false);
            // "2" uses callback only on mobile data. Any other value, such as "3" or "4", leaves
            // both stored flags unchanged.
            CzUserConfig.setData(mContext, "callback_3g_4g", true);
        }

    }

    /**
     * 将用户输入的电话号码进行筛选
     * 
     * @param phoneNumber
     * @return
     */
    public static String filterPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = phoneNumber.replaceAll(" ", "");
            phoneNumber = phoneNumber.replaceAll("-", "").trim();
            // Prefix stripping happens only when the number is still longer than 11 characters
            // after spaces and dashes are removed. "+86 123-4567-8901" becomes "+8612345678901"
            // (14 characters), starts with "+86", and ends as "12345678901". An 11-character
            // number keeps any prefix.
            if (phoneNumber.length() > 11) {

                if (phoneNumber.startsWith("86")) {
                    phoneNumber = phoneNumber.substring(2);
                } else if (phoneNumber.startsWith("+86")) {
                    phoneNumber = phoneNumber.substring(3);
                } else if (phoneNumber.startsWith("086")) {
                    phoneNumber = phoneNumber.substring(3);
                } else if (phoneNumber.startsWith("0086")) {
                    phoneNumber = phoneNumber.substring(4);
                } else if (phoneNumber.startsWith("+0086")) {
                    phoneNumber = phoneNumber.substring(5);
                }
            }
        }

        return phoneNumber;
    }

    /**
     * 查找该联系人是否含有该电话号码 没有返回null，有则返回电话号码
     * @param item
     * @param inputNum
     * @return
     */
    public static String getContactPhone(CzContactItem item, String inputNum) {
        String phoneNum = null;
        // Unlike getContactsItem this is a substring test, so a partial input such as the last
        // four digits returns the first number that contains it.
        for (String phone : item.phoneNumList) {
            if (phone.contains(inputNum)) {
                phoneNum = phone;
                break;

            }
        }
        return phoneNum;
    }

    /**
     * 拨打号码
     */
    static public void callNumber(String callName, String callNumber, String localName, Context mContext, String callType) {
		Log.e("CzCallUtil", "是不是这里进行的拨打=============================");
		// The ad key stored under JKEY_DIAL_BEFORE_AD chooses which ad list is shown before
		// dialing.
		String adCode = CzUserConfig.getDataString(mContext, "JKEY_DIAL_BEFORE_AD");
		Log.e("CzCallUtil", "dialBeforeAd=============================" + adCode);
		ArrayList<CzAdConfigItem> adlist = CzAdManager.getInstance().getAdData(adCode);
		// Only the first ad is shown, and the call proceeds from its close callback. mContext must
		// be an Activity here because of the cast.
		if (adlist !=null&& adlist.size()>0) {
			CzAdConfigItem adItem = adlist.get(0);
			if (adItem != null) {
				CzAdDialog mADDialog = new CzAdDialog((Activity) mContext, adItem);
				mADDialog.setDialogColseLister(new CzAdDialog.DialogColseLister() {
					@Override
					public void closeCallBack() {
						callToNumber(callName, callNumber, localName, mContext, callType);
					}
				});
				mADDialog.show();
			}

		} else {

			// The no-argument Handler binds to the current thread's Looper, so this path must run
			// on a thread that has one, normally the main thread.
			final android.os.Handler callHandler = new android.os.Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// Message code 1234 runs the balance checks below, and 2345 is only
						// logged. Each recharge dialog's first button opens the in-app screen
						// "2000", and its second button dismisses and dials anyway.
						case 1234:
							Log.e("CzCallUtil", "SHOW_SUCCEED_MESSAGE=============================");
							if (CzUserConfig.getDataBoolean(mContext, "JKEY_BALANCE_INSUFFICIENT",
									false)) {
								final CzRechargeDialog rcd = new CzRechargeDialog(mContext);
								Log.e("CzCallUtil", "JKEY_BALANCE_INSUFFICIENT=============================");
								rcd.setText("余额不足", "当前余额不足2元，建议"+"尽快充值");
								rcd.setListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														com.dorlevel.util.CzUtil.startActivity(mContext,
																"2000", null);
														rcd.dismiss();
													}
												},
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												rcd.dismiss();
												callToNumber(callName, callNumber, localName, mContext, callType);
											}
										});
								rcd.show();
							} else if (CzUserConfig.getDataBoolean(mContext, "JKEY_BALANCE_EXPIRED",
									false) && CzUserConfig.getDataBoolean(mContext,"JKEY_BALANCE_EXPIRED_FLAG",true)) {
								// The flag is cleared before the dialog shows, so this expiry
								// prompt appears only once while the flag stays false. Later calls
								// fall through to the next check or dial directly.
								CzUserConfig.setData(mContext,"JKEY_BALANCE_EXPIRED_FLAG",false);
								final CzRechargeDialog rcd = new CzRechargeDialog(mContext);
								Log.e("CzCallUtil", "JKEY_BALANCE_EXPIRED_FLAG=============================");
								rcd.setText("话费套餐到期", "你的话费套餐快到期了，请尽快充值");
								rcd.setIamge(R.drawable.recharge_dialogb_img);
								rcd.setListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														com.dorlevel.util.CzUtil.startActivity(mContext,
																"2000", null);
														rcd.dismiss();
													}
												},
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												rcd.dismiss();
												callToNumber(callName, callNumber, localName, mContext, callType);
											}
										});
								rcd.show();
							} else if (CzUserConfig.getDataBoolean(mContext,
									"JKEY_PACKAGE_EXPIRED", false) && CzUserConfig.getDataBoolean(mContext,"JKEY_PACKAGE_EXPIRED_FLAG",true)) {
								// Same one-time pattern as above, keyed on the package-expiry
								// flag.
								CzUserConfig.setData(mContext,"JKEY_PACKAGE_EXPIRED_FLAG",false);
								final CzRechargeDialog rcd = new CzRechargeDialog(mContext);
								rcd.setText("话费套餐到期", "你的话费套餐快到期了，请尽快充值");
								rcd.setIamge(R.drawable.recharge_dialogb_img);
								Log.e("CzCallUtil", "JKEY_PACKAGE_EXPIRED_FLAG=============================");
								rcd.setListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														com.dorlevel.util.CzUtil.startActivity(mContext,
																"2000", null);
														rcd.dismiss();
													}
												},
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												rcd.dismiss();
												callToNumber(callName, callNumber, localName, mContext, callType);
											}
										});
								rcd.show();
							} else {
								callToNumber(callName, callNumber, localName, mContext, callType);
								Log.e("CzCallUtil", "callToNumber=============================");
							}
							break;
						case 2345:
							Log.e("CzCallUtil", "SHOW_FAIL_MESSAGE=============================");
							break;
					}
				}
			};
			// The flag defaults to true. When it is set, the balance request and its dialogs are
			// skipped and the call goes straight through.
			boolean isRegister = CzUserConfig.getDataBoolean(mContext, "JKEY_IS_REGISTER_FLAG", true);
			Log.e("CzCallUtil", "isRegister=============================" + isRegister);
			if (isRegister) {
				callToNumber(callName, callNumber, localName, mContext, callType);
			} else {
				// The result comes back to callHandler, which decides whether to show a dialog or
				// dial.
				CzHttpControl.getInstance(mContext).getBalance(callHandler);
			}
		}
    }
    

    /**
     * 拨打号码
     */
    static public void callToNumber(final String callName, final String callNumber, final String localName, final Context mContext, final String callType) {

        // The stored callback type falls back to the call_default_type resource. The result is
        // applied through setCallType first, so the network flags match it before any dial.
        String call_default_type = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_DEFAULT_CALLBACK_TYPE,
                mContext.getResources().getString(R.string.call_default_type));
        String callTypeString = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, call_default_type);
        setCallType(mContext, callTypeString);

        // The number is normalized once and then used for the self-call check, the dialog buttons
        // and the dial.
        final String callnumber = filterPhoneNumber(callNumber);

        // Dialing the user's own stored number is refused with a toast.
        if (CzUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER").equals(callnumber)) {

            Toast.makeText(mContext,
                    DfineAction.RES.getString(R.string.product) + DfineAction.RES.getString(R.string.call_errer_promt1), Toast.LENGTH_SHORT)
                    .show();
        } else if (!CzNetWorkTools.isConnected(mContext)) {
            // With no network, the user is told so only if the hint setting is on (default true).
            // In either case nothing is dialed.
            boolean flag = CzUserConfig.getDataBoolean(mContext, CzUserConfig.JKEY_SETTING_HINT_VOICE, true);
            if (flag) {
                CzDialogManager.getInstance().showMessageDialog(mContext, R.string.prompt,
                        DfineAction.RES.getString(R.string.not_network_info));
            }
        } else {
            // When not logged in, the method ends without dialing or any message.
            if (CzUtil.isLogin(mContext)) {
                String callBackType = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_CALLBACK_TYPE, call_default_type);
                Log.e("CzCallUtil",
                        "JKEY_CALLBACK_TYPE====================================" + callBackType);

                // 手动模式
                if ("3".equals(callBackType)) {
                    // Manual mode "3" asks the user each time. Button names and listeners are
                    // added in matching order. The cancel entry gets no listener here, and the
                    // safe-call entry exists only when DfineAction.isSafeCall is set.
                    final ArrayList<String> btnName = new ArrayList<String>();

                    ArrayList<OnClickListener> listerList = new ArrayList<OnClickListener>();
                    if (DfineAction.isSafeCall) {
                        btnName.add(DfineAction.RES.getString(R.string.safetype_call));
                        listerList.add(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    safeCall(mContext, callnumber, callName, localName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // dialog refers to the static field assigned below, which is set
                                // before show(), so it is non-null by the time a button is
                                // clicked.
                                dialog.dismiss();
                            }
                        });
                    }

                    btnName.add(DfineAction.RES.getString(R.string.manual_back));
                    btnName.add(DfineAction.RES.getString(R.string.cz_cancel));
                    listerList.add(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting type "0" turns both callback flags on, so dialphone takes
                            // its callback branch rather than direct dial.
                            setCallType(mContext, "0");
                            try {
                                dialphone(callName, callnumber, localName, mContext, callType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    // The dialog is kept in a static field so the click listeners above can
                    // dismiss it.
                    dialog = new CustomAlertDialog(mContext, btnName, listerList);
                    dialog.setTitle(DfineAction.RES.getString(R.string.manual_promt));
                    dialog.show();
                } else {
                    // Type "4" goes to safeCall. Every other type dials through dialphone under
                    // the network flags set earlier.
                    if ("4".equals(callBackType)) {
                        // 加密
                        safeCall(mContext, callnumber, callName, localName);
                    } else {
                        // 正常拨打
                        try {
                            dialphone(callName, callnumber, localName, mContext, callType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    CustomLog.i("dialphone", "callNumber==" + callnumber);
                }

            }
        }
    }

    static public void dialphone(String callName, String callNumber, String localName, Context mContext, String hintText) throws Exception {
        Intent itent = new Intent();
        itent.putExtra("called_name", callName);
        itent.putExtra("called_num", callNumber);
        itent.putExtra("local_name", localName);
        GlobalVariables.isEnterCallScreen = false;
        // call_state true means a direct carrier call, and false means the callback screen. The
        // flags default to true, so with nothing stored the callback branch is taken.
        boolean call_state = false;
        boolean wifiCallback_state = CzUserConfig.getDataBoolean(mContext, "wifi_callback",
                true);
        boolean callback_state_3g_4g = CzUserConfig.getDataBoolean(mContext,
                "callback_3g_4g", true);

        // On WiFi with WiFi callback off, the call is direct. On 3g, 4g or gprs with mobile
        // callback off, the call is also direct.
        if (CzNetWorkTools.isWifiConnected(mContext) && !wifiCallback_state) {
            // 不使用Wifi
            call_state = true;
        } else if ("3g".equals(CzNetWorkTools.getNetTypeString()) && !callback_state_3g_4g) {
            // 不使用3g
            call_state = true;
        } else if ("4g".equals(CzNetWorkTools.getNetTypeString()) && !callback_state_3g_4g) {
            // 不使用4g
            call_state = true;
        } else if ("gprs".equals(CzNetWorkTools.getNetTypeString()) && !callback_state_3g_4g) {
            // 不使用2g
            call_state = true;
        }
        // With both flags off, the call is direct whatever the network type.
        if (!callback_state_3g_4g && !wifiCallback_state) {
            call_state = true;
        }

        // In either branch, when GlobalVariables.isStartConnect is true, only the
        // "action_agin_notification" broadcast is sent and no new activity starts.
        if (call_state) {
            // 直拨
            if (!GlobalVariables.isStartConnect) {
                MobclickAgent.onEvent(mContext, "Call_Direct");
                // ACTION_CALL places the call without a confirmation screen and needs the
                // CALL_PHONE permission.
                mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber)));
            } else {

                CustomLog.i("SoftCallActivity", "receiver------BroadCast--send");
                Intent intent = new Intent();
                intent.setAction("action_agin_notification");
                mContext.sendBroadcast(intent);
            }
        } else {
            // 回拨
            if (!GlobalVariables.isStartConnect) {
                MobclickAgent.onEvent(mContext, "Call_Back");
                GlobalVariables.isEnterCallScreen = false;
                // Callback mode hands number, name and location to CzCallBackActivity under
                // different extra keys than the unused itent built above.
                Intent intent = new Intent(mContext, CzCallBackActivity.class);
                intent.putExtra("callNumber", callNumber);
                intent.putExtra("callName", callName);
                intent.putExtra("localName", localName);
                mContext.startActivity(intent);
            } else {
                CustomLog.i("SoftCallActivity", "receiver------BroadCast--send");
                Intent intent = new Intent();
                intent.setAction("action_agin_notification");
                mContext.sendBroadcast(intent);
            }
        }

    }

    /**
     * 安全拨打
     *  @param mContext  上下文
     * @param callnumber 呼叫号码
     * @param callName  呼叫名称
     * @param localName  呼叫地址
     */
    public static void safeCall(final Context mContext, String callnumber, final String callName, final String localName) {

        // The only request parameter is the callee number.
        Hashtable<String, String> bizparams = new Hashtable<String, String>();
        bizparams.put("callee", callnumber);

        // Bound to the calling thread's Looper like the handler in callNumber. Every reply first
        // dismisses the progress dialog shown when the request was sent.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {

                CzDialogManager.getInstance().dismissProgressDialog();
                String result_msg = msg.getData().getString("reason");
                String result = msg.getData().getString("result");
                switch (msg.what) {
                case CzBaseLogic.SHOW_SUCCEED_MESSAGE:
                    // On success the call goes to the dstVirtualNum returned by the server, not to
                    // the original callnumber.
                    String num = msg.getData().getString("dstVirtualNum");

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
                    mContext.startActivity(intent);

                    CzCallLogItem callLogItem = new CzCallLogItem();
                    // The log entry uses that returned number as its name when no callName was
                    // given.
                    if (TextUtils.isEmpty(callName)) {
                        callLogItem.callName = num;
                    } else {
                        callLogItem.callName = callName;
                    }
                    callLogItem.callNumber = num;
                    callLogItem.local = localName;
                    callLogItem.calltimestamp = System.currentTimeMillis();
                    // Fixed values for this kind of entry. directCall 4 marks it in the call-log
                    // table.
                    callLogItem.calltimelength = "2";
                    callLogItem.ctype = "2";
                    callLogItem.directCall = 4;
                    try {
                        addCallLog(mContext, callLogItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case CzBaseLogic.SHOW_FAIL_MESSAGE:
                    // Result "53001" opens the returned recharge_url through SchemeUtil. Any other
                    // failure toasts the server's reason text.
                    if ("53001".equals(result)) {

                        String rechargeUrl = msg.getData().getString("recharge_url");
                        SchemeUtil.schemeToWap(rechargeUrl, "", mContext, null);
                    } else {

                        Toast.makeText(mContext, result_msg, Toast.LENGTH_SHORT).show();
                    }

                    break;

                }
                // Cleared after any handled message, so the next safeCall can send a new request.
                isCalling = false;
            }
        };
        // From Android M, CALL_PHONE must be granted at run time. Without it, the permission is
        // requested with request code 3 from mContext cast to an Activity, and no call is made;
        // the user has to trigger the call again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionsManager.getInstance().isGetPermission(mContext, Manifest.permission.CALL_PHONE)) {
                // isCalling blocks a second request while one is pending, so repeated taps send
                // only one SafetyCall.
                if (!isCalling) {
                    CzHttpControl.getInstance(mContext).SafetyCall(myHandler, bizparams);
                    CzDialogManager.getInstance().loadProgressDialog(mContext, DfineAction.RES.getString(R.string.safe_calling));
                    isCalling = true;
                }
            } else {
                ((Activity) mContext).requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 3);
            }

        } else {
            if (!isCalling) {
                CzHttpControl.getInstance(mContext).SafetyCall(myHandler, bizparams);
                CzDialogManager.getInstance().loadProgressDialog(mContext, DfineAction.RES.getString(R.string.safe_calling));
                isCalling = true;
            }
        }

    }

    /**
     * The manual-mode chooser from callToNumber, static so its button listeners can reach it.
     */
    private static CustomAlertDialog dialog;
    /**
     * Set when a safe-call request is sent and cleared when its reply is handled.
     */
    private static boolean isCalling = false;

    static public void updateContact(Context mContext, String id) {
        // A null or empty id is logged and ignored.
        if (id == null || "".equals(id)) {
            CustomLog.i("Error", "updateContact id is null");
            return;
        }

        try {
            // Opens the system editor for that contact id. If no activity can handle it, the
            // exception is swallowed.
            Uri uri = Uri.parse("content://com.android.contacts/contacts/" + id);
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            mContext.startActivity(intent);
        } catch (Exception ex) {
            return;
        }
    }

    static public boolean deleteContact(Context context, String contactid) {
        // An empty id returns false without touching the provider.
        if (contactid == null || contactid.length() <= 0) {
            return false;
        }

        CustomLog.i("beifen", "contactid====" + " " + contactid);

        ContentResolver resolver = context.getContentResolver();

        int raw_count = 0;

        try {
            Uri uri = RawContacts.CONTENT_URI;
            // Removes every raw contact belonging to the aggregate contact. A failure leaves
            // raw_count at 0.
            raw_count = resolver.delete(uri, "contact_id = ?", new String[] { contactid });
        } catch (Exception ex) {
        }

        // True only when at least one raw contact row was deleted.
        if (raw_count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 在本地通讯录中找名称
     * @param inputNum
     * @return
     */
    static public String getContactsName(String inputNum) {
        // Same exact-match scan as getContactsItem, but it returns only the name. An empty list or
        // no match gives null.
        if (CzPhoneCallHistory.CONTACTLIST.size() > 0) {
            for (CzContactItem item : CzPhoneCallHistory.CONTACTLIST) {
                if (item.phoneNumList.contains(inputNum)) {
                    return item.mContactName;
                }
            }
        } else {
            return null;
        }
        return null;

    }

    /**
     * 通话记录信息入库
     */
    static public void addCallLog(final Context mContext, final CzCallLogItem vsCallLogItem) throws Exception {
        // The insert and the in-memory update run on a new thread each time, so the method returns
        // before either finishes. The declared exception never comes from this work.
        new Thread() {
            public void run() {

                // The row goes to this app's own provider at phonecallhistory, not the system call
                // log.
                Uri callHistoryUri = Uri.parse("content://" + DfineAction.projectAUTHORITY + "/phonecallhistory");
                ContentValues cv = new ContentValues();
                CustomLog.i(TAG, "vsCallLogItem.callName=" + vsCallLogItem.callName);
                cv.put("calltimestamp", vsCallLogItem.calltimestamp);
                cv.put("callname", vsCallLogItem.callName);
                cv.put("callnumber", vsCallLogItem.callNumber);
                cv.put("calllocal", vsCallLogItem.local);
                cv.put("calltimelength", vsCallLogItem.calltimelength);
                cv.put("callmoney", vsCallLogItem.callmoney);

                cv.put("calltype", vsCallLogItem.ctype);
                cv.put("directCall", vsCallLogItem.directCall);
                mContext.getContentResolver().insert(callHistoryUri, cv);

                // Calls are grouped per number in CzPhoneCallHistory.callLogs. An existing group
                // with at least one child gets the new item; otherwise a new group is created.
                CzCallLogListItem existListItem = CzPhoneCallHistory.isInMyLogList(vsCallLogItem.callNumber);
                if (existListItem != null && existListItem.getChilds().size() > 0) {

                    existListItem.getChilds().add(vsCallLogItem);
                    // 排序
                    ArrayList<CzCallLogItem> existCallLog = existListItem.getChilds();
                    if (existCallLog != null && existCallLog.size() > 0) {

                        // Re-sorted after each add so the group's children stay newest first.
                        Collections.sort(existListItem.getChilds(), new Comparator<CzCallLogItem>() {
                            @Override
                            public int compare(CzCallLogItem object1, CzCallLogItem object2) {
                                // Descending order by timestamp: 200 against 100 gives -1, so 200
                                // sorts first. Equal timestamps give 0 and keep their order.
                                int sort = 0;

                                if (object1.calltimestamp > object2.calltimestamp) {
                                    sort = -1;
                                } else if (object1.calltimestamp < object2.calltimestamp) {
                                    sort = 1;
                                }

                                return sort;
                            }

                        });
                    }

                    // 新添加一条通话记录
                } else {

                    // A new group is added to the shared list only if its child list exists. It
                    // carries the number's location from CzLocalNameFinder.
                    CzCallLogListItem callLogListItem = new CzCallLogListItem();
                    if (callLogListItem.getChilds() != null) {

                        callLogListItem.getChilds().add(vsCallLogItem);
                        callLogListItem.setLocalName(CzLocalNameFinder.findLocalName(vsCallLogItem.callNumber, false, mContext));
                        CzPhoneCallHistory.callLogs.add(callLogListItem);
                    }

                }
                //通知更新界面

                Intent intent = new Intent();
                // Sent after both the database insert and the list update, so receivers that
                // redraw the call log see the new entry.
                intent.setAction(DfineAction.ACTION_SHOW_CALLLOG);
                mContext.sendBroadcast(intent);

                super.run();
            }
        }.start();

    }

    /**
     * 求出通讯录里联系人的个数
     * @return
     * @throws Exception
     */
    public static int getContactsCount(Context mContext) throws Exception {
        // The count comes from a full query of the contacts table. Any failure or a null cursor
        // gives 0.
        int count = 0;
        Cursor cur = null;
        try {

            ContentResolver cr = mContext.getContentResolver();
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;

    }

}
