// Stand-in for the GDT (Tencent ads) SDK: splash ad callbacks, as SplashActivity implements them.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
	void onADDismissed();

	void onNoAD(AdError error);

	void onADPresent();

	void onADTick(long millisUntilFinished);

	void onADClicked();

	void onADExposure();
}
