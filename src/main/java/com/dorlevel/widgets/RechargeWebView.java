/*
 * A WebView with JavaScript and DOM storage turned on. Its client hands links in the app's own
 * scheme to SchemeUtil instead of loading them, and lets every other URL load normally.
 */
package com.dorlevel.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.SchemeUtil;

import java.net.URLDecoder;

/**
 * 充值页的商城网页：网页里的应用链接（scheme_head）交给 SchemeUtil，充值页作为上下文（支付回调用 loadUrl("javascript:…")）
 */
@SuppressLint("SetJavaScriptEnabled")
public class RechargeWebView extends WebView {

	public RechargeWebView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is decoded before the prefix test, so a percent-encoded scheme link is
				// still caught, and SchemeUtil receives the decoded string.
				String urlString = URLDecoder.decode(url);
				if (urlString.startsWith(DfineAction.scheme_head)) { // 路由跳转
					SchemeUtil.skipForTarget(urlString, context, 0, null);
					stopLoading();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
}
