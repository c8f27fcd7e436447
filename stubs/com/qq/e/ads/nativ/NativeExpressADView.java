// Stand-in for the GDT (Tencent ads) SDK: the view of a native express ad. The NativeExpressAD stand-in never
// loads an ad, so no such view is ever handed to the app.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

	public NativeExpressADView(Context context) {
		super(context);
	}

	/** 没有广告内容可渲染 */
	public void render() {
	}

	public void destroy() {
		removeAllViews();
	}
}
