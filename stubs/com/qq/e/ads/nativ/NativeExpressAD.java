// Stand-in for the GDT (Tencent ads) SDK's NativeExpressAD: there is no ad server, so loadAD reports
// "no ad" (onNoAD) to the listener on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

	private final NativeExpressADListener listener;

	public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
		this.listener = listener;
	}

	/** 不播放视频广告 */
	public void setVideoOption(VideoOption option) {
	}

	/**
	 * count is ignored here; the GDT SDK asks for that many ads.
	 */
	public void loadAD(int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError(5004, "没有匹配的广告"));
			}
		});
	}

	public interface NativeExpressADListener {
		void onADClicked(NativeExpressADView view);

		void onADCloseOverlay(NativeExpressADView view);

		void onADClosed(NativeExpressADView view);

		void onADExposure(NativeExpressADView view);

		void onADLeftApplication(NativeExpressADView view);

		void onADLoaded(List<NativeExpressADView> adList);

		void onADOpenOverlay(NativeExpressADView view);

		void onNoAD(AdError error);

		void onRenderFail(NativeExpressADView view);

		void onRenderSuccess(NativeExpressADView view);
	}
}
