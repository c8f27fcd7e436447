/*
 * Shows a help web page whose URL is read from the stored user config, with a title-bar button
 * that opens the feedback screen. onCreate builds the title bar and configures the WebView
 * settings once. Every onResume then loads the page again and attaches the download, navigation
 * and title callbacks. Links starting with the app's scheme prefix are handled in the app: the
 * "finish" link closes this screen, other scheme links go to SchemeUtil, and ordinary links get
 * the default WebView handling.
 */
package com.dorlevel.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dorlevel.base.activity.CzBaseActivity;
import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.FileUtils;
import com.dorlevel.util.SchemeUtil;
import com.quadalor.R;

import java.net.URLDecoder;

/**
 * 帮助与反馈界面
 */
@SuppressLint("NewApi") @SuppressWarnings("deprecation")
public class CzHelpFeedActivity extends CzBaseActivity {
	private WebView helpWebView;
	//缓存指定路径
	private static final String  WEB_CACHE_FILE = "cache/webview";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentMyView(R.layout.cz_help_feed_layout);
		// init must run before setWeb, because setWeb reads helpWebView, which init looks up.
		init();
		setWeb();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		mTitleTextView.setText(resource.getString(R.string.help_title));
		showLeftNavaBtn(R.drawable.cz_back_selecter);
		showRightTxtBtn(resource.getString(R.string.feed));
		helpWebView = (WebView) findViewById(R.id.help_web);
	}
	/**
	 * 设置webView
	 * 根据手机网络类型设置缓存模式
	 */
	@SuppressWarnings("deprecation")
	private void setWeb(){
		WebSettings settings = helpWebView.getSettings();
		// 允许多窗口
		final boolean mIsAllowExit = true;
		// 支持缩放
		final boolean mIsSupportPinchZoom = true;
		final int mMinimumFontSize = 8;//最小字体尺寸
		final int mMinimumLogicalFontSize = 8;//最小逻辑字体尺寸
		final int mDefaultFixedFontSize = 13;//默认等宽字体尺寸
		final boolean mUseWideViewport = true;//使用宽视口
		final boolean mLoadWithOverviewMode = true;//允许查看网页全貌
		final boolean isLoadImage = true;
		
		helpWebView.getSettings().setDomStorageEnabled(true);
		helpWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setUserAgentString(null);
		settings.setUseWideViewPort(mUseWideViewport);
		settings.setLoadsImagesAutomatically(isLoadImage);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);		
		settings.setMinimumFontSize(mMinimumFontSize);
		settings.setMinimumLogicalFontSize(mMinimumLogicalFontSize);
		settings.setDefaultFixedFontSize(mDefaultFixedFontSize);
		settings.setSaveFormData(true);
		settings.setLoadWithOverviewMode(mLoadWithOverviewMode);
		settings.setNeedInitialFocus(false);
		settings.setSupportMultipleWindows(mIsAllowExit);
		settings.setBuiltInZoomControls(mIsSupportPinchZoom);
		settings.setSupportZoom(mIsSupportPinchZoom);
		//缓存设置
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setBlockNetworkImage(false);
		// Mixed content mode exists only from API 21, so older devices skip this call.
		if(Build.VERSION.SDK_INT>=21){
			//允许http和https混合内容（兼容模式，https页面中的http脚本不加载）
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}	
		//根据网络类型设置缓存
		int networkType=CzNetWorkTools.getSelfNetworkType(CzHelpFeedActivity.this);
		// This replaces the cache mode set above. With no network, cached pages are used even if
		// stale; Wi-Fi and every other network type use LOAD_DEFAULT, which follows normal cache
		// headers.
		switch(networkType){
		     case CzNetWorkTools.NO_NETWORK:
		    	 settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			 	 break;	
		     case CzNetWorkTools.WIFI_NETWORK:
		    	 settings.setCacheMode(WebSettings.LOAD_DEFAULT);	
		    	 break;
		    default:
		    	 settings.setCacheMode(WebSettings.LOAD_DEFAULT);	
			 	 break;
		}
	}
	@Override
	protected void HandleRightNavBtn() {
		// Runs the base class handling first, then opens the feedback screen.
		super.HandleRightNavBtn();
		//打开反馈界面
		FeedbackAPI.openFeedbackActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because loading happens here, the page reloads and the clients are replaced each time
		// the screen returns to the foreground.
		handleBusiness();
	}

	/**
	 * 处理业务
	 */
	private void handleBusiness() {		
		String url = CzUserConfig.getDataString(mContext, CzUserConfig.JKEY_URL_HELP); 
		Log.e("CzHelpFeedActivity", "url========"+url);
		helpWebView.loadUrl(url);
		// Downloads are not saved by the WebView; the URL is passed to the system in an
		// ACTION_VIEW intent so another app handles it.
		helpWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		helpWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书错误时拒绝加载
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Stays true for scheme links, which tells the WebView the app handled them, so
				// they are never loaded into the page.
				boolean flag =true;
				// Decoding lets the prefix checks match percent-encoded scheme links; the
				// one-argument decode uses the platform default charset.
				String urlString = URLDecoder.decode(url);				
				// This must come before the general prefix test, because a finish link also starts
				// with scheme_head and would otherwise be forwarded to SchemeUtil.
				if (urlString.startsWith(DfineAction.scheme_head + "finish")) {// scheme连接地址,关闭本页面,返回原来页面
					helpWebView.stopLoading();
					finish();
				} else if (urlString.startsWith(DfineAction.scheme_head)) {
					SchemeUtil.skipForTarget(urlString, mContext, 0,null);
					helpWebView.stopLoading();
				} else {
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			// Blanks the view when a load fails, so the error content is not left on screen.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				helpWebView.clearView();
			}
		});
		helpWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				String titleStr = mTitleTextView.getText().toString();
				// The page title is used only when the bar is empty; init already set help_title,
				// so that title normally stays.
				if (TextUtils.isEmpty(titleStr)) {
					mTitleTextView.setText(title);
				}
			}
		});
	}
}
