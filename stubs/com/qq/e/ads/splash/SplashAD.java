// Stand-in for the GDT (Tencent ads) SDK's SplashAD: there is no ad server, so constructing it reports
// "no ad" (onNoAD) to the listener on the main thread, and the splash screen goes on.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

	public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError(5004, "没有匹配的广告"));
			}
		});
	}
}
