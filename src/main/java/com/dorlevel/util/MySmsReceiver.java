/*
 * Receives SMS broadcasts and writes the first run of four digits in a message body into the
 * EditText given at construction, so a verification code fills itself in.
 */
package com.dorlevel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 短信广播接收者 */
public class MySmsReceiver extends BroadcastReceiver {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private EditText edt;

	public MySmsReceiver(EditText edittext) {
		this.edt = edittext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取短信内容
		Object[] objs = (Object[]) intent.getExtras().get("pdus");
		SmsMessage msg = null;
		for (Object obj : objs) {
			byte[] pdu = (byte[]) obj;
			msg = SmsMessage.createFromPdu(pdu);
			String message = msg.getMessageBody();
			if (!TextUtils.isEmpty(message)) {
				// Takes the first four consecutive digits: the body "code 123456" yields "1234".
				Pattern pattern = Pattern.compile("[0-9]{4}");// 匹配4位数字验证码
				Matcher matcher = pattern.matcher(message);
				String res;
				if (matcher.find()) {
					res=matcher.group();
					if(!TextUtils.isEmpty(res)){
						edt.setText(res);
					}
				}
			}
		}
	}
}
