/*
 * Watches SMS content changes. On each change it reads the newest inbox message from the last 40
 * seconds, puts the first four-digit run into the given view, and sends the handler a message with
 * what MSG_ID_GET_MSG_SUCCESS and the code under "code". The same handler is given to
 * ContentObserver, so onChange runs on that handler's thread.
 */
package com.dorlevel.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**监听系统短信*/
public class ReceiverSmsObserver extends ContentObserver {
	private Handler handler;
	private Context mContext;
	/**
	 * Cast to EditText in onChange; another view type throws there, the exception is caught, and
	 * no message is sent.
	 */
	private View et;
	public static final char MSG_ID_GET_MSG_SUCCESS = 0x605;
	
	public ReceiverSmsObserver(Handler handler,Context context,View et) {
		super(handler);
		this.mContext=context;
		this.handler=handler;
		this.et=et;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onChange(boolean selfChange) {
		Uri SMS_INBOX = Telephony.Sms.Inbox.CONTENT_URI;
		ContentResolver contentResolver =mContext.getContentResolver();
		String[] projection = new String[] { "_id", "address","person", "body", "date", "type" };
		String where = "date>?";
		// Only messages dated after now minus 40000 ms (40 seconds) are considered.
		String[] value={""+(System.currentTimeMillis()-40000)};
		StringBuffer sb = new StringBuffer();
		Cursor cur = null;
		try {
			cur = contentResolver.query(SMS_INBOX, projection,where, value,"date DESC");
			if (null == cur) {
				return;
			}
			// The rows are sorted by date DESC, so only the newest message in the window is read.
			if(cur.moveToNext()){
				String body = cur.getString(cur.getColumnIndex("body")); // 内容
				sb.append(body);
			}
			String bodystr=sb.toString();
			if (!TextUtils.isEmpty(bodystr)) {
				Pattern pattern = Pattern.compile("[0-9]{4}");// 匹配4位数字验证码
				Matcher matcher = pattern.matcher(bodystr);
				String res;
				if (matcher.find()) {
					res = matcher.group();
					EditText edt=(EditText) et;
					edt.setText(res);
					Message msg = new Message();
					Bundle bun = new Bundle();
					bun.putString("code", res);
					msg.setData(bun);
					msg.what = MSG_ID_GET_MSG_SUCCESS;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			 // The cursor is closed on every path, including after an exception.
			 if (cur != null) {  
	                try {  
	                	cur.close();  
	                	cur = null;  
	                } catch (Exception e) {  
	                    e.printStackTrace();  
	                }  
	            }
		}
	}
	
}
