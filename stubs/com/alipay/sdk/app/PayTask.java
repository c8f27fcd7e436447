// Stand-in for the Alipay SDK's PayTask: no Alipay here, so every payment answers "not paid"
// (resultStatus 6001, user cancelled), unless a test has set the next result with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String nextResult;

	public PayTask(Activity activity) {
	}

	/** 同步调用，返回 resultStatus={..};memo={..};result={..} */
	public String pay(String orderInfo, boolean showLoading) {
		String result = nextResult;
		nextResult = null;
		return result != null ? result : "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Test hook only (no app code calls it): the raw result string the next pay() returns. */
	public static void setNextResult(String result) {
		nextResult = result;
	}
}
