package com.dorlevel.html;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;

import java.net.URLDecoder;

/**
 * 通用网页页面：Intent 参数 "AboutBusiness" = {标题, 标志, 地址}；
 * 标志为 "false" 时标题固定，否则使用网页自己的标题
 */
@SuppressLint("SetJavaScriptEnabled")
public class CzWebViewActivity extends CzBaseActivity {
	private WebView mWebView;
	private boolean useFixedTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_webview_layout);
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		// A missing extra returns null and an array shorter than three entries fails on the index.
		// Either way onCreate throws here.
		String[] aboutBusiness = getIntent().getStringArrayExtra("AboutBusiness");
		mTitleTextView.setText(aboutBusiness[0]);
		// Only the exact string "false" fixes the title. Any other value, including null, lets
		// page titles replace it.
		useFixedTitle = "false".equals(aboutBusiness[1]);
		mWebView = (WebView) findViewById(R.id.cz_web);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Downloads go to whatever app handles the URL. If none does, the exception is only
		// printed and the page stays open.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching uses the decoded URL, so a percent-encoded scheme prefix still matches.
				// Plain web URLs fall through undecoded.
				String urlString = URLDecoder.decode(url);
				// The finish check must stay before the general scheme check, because its prefix
				// also starts with scheme_head.
				if (urlString.startsWith(DfineAction.scheme_head + "finish")) { // 关闭本页面
					mWebView.stopLoading();
					finish();
					return true;
				} else if (urlString.startsWith(DfineAction.scheme_head)) { // 路由跳转，本页面作为上下文(支付回调等)
					SchemeUtil.skipForTarget(urlString, mContext, 0, null);
					mWebView.stopLoading();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Ignores empty titles and titles equal to the current URL, so the title bar never
				// shows a bare address.
				if (!useFixedTitle && !TextUtils.isEmpty(title) && !title.equals(view.getUrl())) {
					mTitleTextView.setText(title);
				}
			}
		});
		mWebView.loadUrl(aboutBusiness[2]);
	}

	public WebView getWebView() {
		return mWebView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and leaves the screen only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
