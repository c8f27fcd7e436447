// Stand-in for the Alibaba (Bailian) feedback SDK: there is no feedback service here, so init only keeps the key
// and openFeedbackActivity opens no screen and only logs.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {

	private static String appKey;

	public static void init(Application application, String key) {
		appKey = key;
	}

	public static void openFeedbackActivity() {
		Log.i("FeedbackAPI", "feedback service not available (appKey=" + appKey + ")");
	}
}
