// Stand-in for the GDT (Tencent ads) SDK's BannerView: an empty FrameLayout; there is no ad server,
// so loadAD reports "no ad" (onNoAD) to the listener on the main thread.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	/** 轮播间隔（秒）：没有广告可轮播 */
	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	/** 停止轮播、释放广告 */
	public void destroy() {
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError(5004, "没有匹配的广告"));
			}
		});
	}
}
