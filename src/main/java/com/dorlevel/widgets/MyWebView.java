/*
 * A WebView that reports each scroll change to a single optional listener, which is set with
 * setScrollViewListener.
 */
package com.dorlevel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以监听滚动位置的 WebView（页面在顶部时才允许下拉刷新）
 */
public class MyWebView extends WebView {

	public interface ScrollViewListener {
		void onScrollChanged(WebView scrollWebView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// This runs after super, so the view's scroll state is already updated; with no listener
		// set, scrolling behaves as in a plain WebView.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
