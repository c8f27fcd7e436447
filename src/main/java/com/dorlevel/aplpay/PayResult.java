package com.dorlevel.aplpay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				// Takes the text between the first "={" and the last "}", e.g.
				// "resultStatus={9000}" gives "9000". A part without both markers throws
				// StringIndexOutOfBoundsException. Without such a part, the status stays null.
				resultStatus = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
			}
		}
	}

	/** 9000 支付成功 */
	public String getResultStatus() {
		return resultStatus;
	}
}
