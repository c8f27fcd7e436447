package com.dorlevel.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySmsReceiverTest {

	/** 收到的验证码短信填入输入框；没有 4 位数字的短信不改输入框 */
	@Test
	public void fillsVerificationCodeFromIncomingSms() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText code = new EditText(activity);
		MySmsReceiver receiver = new MySmsReceiver(code);

		receiver.onReceive(activity, sms("Your code is 4821, valid for 5 minutes"));
		assertEquals("4821", code.getText().toString());

		receiver.onReceive(activity, sms("no code here"));
		assertEquals("4821", code.getText().toString());
	}

	/** 一条 GSM SMS-DELIVER PDU（7 位编码），如手机收到的那样 */
	static Intent sms(String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // 无短信中心地址
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(4); // 发送方号码 4 位
		pdu.write(0x81);
		pdu.write(0x01);
		pdu.write(0x68); // "1086"
		pdu.write(0x00); // PID
		pdu.write(0x00); // DCS: GSM 7 位
		for (int i = 0; i < 7; i++) {
			pdu.write(0x00); // 时间戳
		}
		// With 7-bit coding this length counts characters, not bytes.
		pdu.write(body.length());
		// Packs 7 bits per character from the low end and writes out every full 8 bits as a byte.
		// For example, 2 characters make 14 bits: one byte is written in the loop and 6 bits are
		// left for the final write.
		int acc = 0, bits = 0;
		for (char c : body.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			pdu.write(acc & 0xff);
		}
		Intent intent = new Intent(MySmsReceiver.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		return intent;
	}
}
