/*
 * Shows a configurable web page inside a tab fragment: the URL comes from stored config, one key
 * when the fragment sits in the fragment_contacts_list container and another otherwise, with a
 * loading panel and an error panel laid over the WebView. onActivityCreated finds the views,
 * configures WebSettings and reads ad config for the nav-bar and pop-up images, then
 * handleBusiness installs the WebView clients and starts the load. The WebViewClient sends tel:,
 * app-scheme and non-http links away from the WebView. Each page start also arms a timeout whose
 * message, handled in handleBaseMessage, switches to the error panel if loading has not finished.
 * Refresh, retry and destroy clear the WebView's caches, and refresh and retry then reload.
 */
package com.dorlevel.html;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzDialogManager;
import com.dorlevel.common.CzLocalNameFinder;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.fragment.CzBaseFragment;
import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.util.CzCallUtil;
import com.dorlevel.util.CzUtil;
import com.dorlevel.util.SchemeUtil;
import com.dorlevel.widgets.MySwipeRefreshLayout;
import com.dorlevel.widgets.MyWebView;
import com.quadalor.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class CzFoundFragment extends CzBaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    /**
     * Only used as the tag for the log call in onDetach.
     */
    private static final String TAG = "WeiViewActivity";
	private View mParent;
	private MyWebView mWebView;
	TextView mCurrentTabView;
	int times = 0;
	String mActivityState = "valid";

	private Timer mTimer;
	/**
	 * Delay in milliseconds (6 s) between a page start and the timeout message that onPageStarted
	 * schedules.
	 */
	private long TIME_OUT = 6*1000 ;
    /**
     * Used as a Message.what value; as a char constant it works as a switch case label and must
     * differ from MSG_SHOW_ANIMATION (400) and MSG_PAGE_TIMEOUT ('e', 101), since 'B' is 66.
     */
    private final  char SHOW_WEBVIEW_FLAG = 'B';
	private LinearLayout load_layout;
	private AnimationDrawable animationDrawable;
	private ImageView load_img;
	private TextView load_text;
	private LinearLayout load_error_ayout;
	/**
	 * Holds the last URL reported by onReceivedError; onPageStarted ignores a start for exactly
	 * this URL, so the error panel is not replaced by the loading panel. loading() resets it to
	 * "".
	 */
	private String errorUrl = "";
	private MySwipeRefreshLayout swipeLayout;
	private ImageView foundPopImg,foundCloseImg;
	private RelativeLayout foundPopLl;
	Timer time;
	private ArrayList<CzAdConfigItem> adList;
	/**
	 * Remaining pop-up ad count, parsed from the stored JKEY_DIALPOP_STAMP value; it stays 0 when
	 * parsing fails, which keeps the pop-up hidden.
	 */
	private int adnum = 0;
	private CzAdConfigItem adRightItem = null,adLifeItem = null,adPopItem = null;
	private boolean isMifi; // 底部 MiFi 标签页与发现页共用本页
	
	/**
	 * The index is kept in the fragment arguments so it survives re-creation; getShownIndex reads
	 * it back, defaulting to 0.
	 */
	public static CzFoundFragment newInstance(int index) {
		CzFoundFragment f = new CzFoundFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mall, container,
				false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mParent = getView();
          	//初始化头部导航栏
        initTitleNavBar(mParent);
		// This flag picks the title, the config key for the URL, and whether ad data is read at
		// all (the MiFi case passes "" to initAd).
		isMifi = getId() == R.id.fragment_contacts_list;
		mTitleTextView.setText(isMifi ? CzUserConfig.getDataString(mContext, "JKEY_MIFI_TITLE") : "发现");
		mCurrentTabView = (TextView) mParent.findViewById(R.id.sys_title_txt);
		mWebView = (MyWebView) mParent.findViewById(R.id.cz_webview);	
		mWebView.setVisibility(View.GONE);
		load_img = (ImageView) mParent.findViewById(R.id.load_img);
		load_img.setImageResource(R.drawable.cz_loading);
		animationDrawable = (AnimationDrawable) load_img.getDrawable();
		load_text = (TextView) mParent.findViewById(R.id.load_text);
		load_layout = (LinearLayout) mParent.findViewById(R.id.load_layout);
		load_error_ayout = (LinearLayout) mParent.findViewById(R.id.load_error_ayout);
		swipeLayout = (MySwipeRefreshLayout) mParent.findViewById(R.id.swipe_container);
		foundPopImg = (ImageView) mParent.findViewById(R.id.found_pop_img);
		foundCloseImg = (ImageView) mParent.findViewById(R.id.found_close_img);
		foundPopLl = (RelativeLayout) mParent.findViewById(R.id.found_pop_ll);
		load_text.setText("正在加载");
		foundCloseImg.setOnClickListener(this);
		load_error_ayout.setOnClickListener(loadErrorListener);
		
		swipeLayout.setOnRefreshListener(this);
		// The tag holds a boolean flag as an Object; it starts true, and the scroll listener only
		// acts once something has set it to false.
		swipeLayout.setTouchSlop(50);
		swipeLayout.setTag(true);
		mWebView.setScrollViewListener(new MyWebView.ScrollViewListener() {
			
			@Override
			public void onScrollChanged(WebView scrollWebView, int x, int y, int oldx,
					int oldy) {
			
				// The tag is read back through toString and Boolean.valueOf; y == 0 means the page
				// is scrolled to the top, where pull-to-refresh is enabled again.
				if(y == 0 && !Boolean.valueOf(swipeLayout.getTag().toString())){
					swipeLayout.setEnabled(true);
					swipeLayout.setTag(true);
				}
			}
		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		// The app cache directory path is reused as the geolocation database path.
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationDatabasePath(appCachePath);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setBlockNetworkImage(false);

		// setMixedContentMode exists only from Lollipop, so older versions skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		}
		// Any failure while parsing ad data is caught here, so handleBusiness still runs and the
		// page loads.
		try {
			//广告数据
			initAd(isMifi ? "" : CzUserConfig.getDataString(mContext, "jkey_addata_discover"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		handleBusiness();
	}
	/**
	 * 初始化导航栏广告数据、弹框广告数据
	 * */
	public void initAd(String adconfig) throws Exception{
		// Config strings shorter than 3 characters skip all ad setup, which includes the "" passed
		// for the MiFi tab.
		if (adconfig.length() >= 3) {
			adList = CzAdManager.getInstance().getAdData(adconfig);
			// Items are matched by their des value; if two items share a des, the later one
			// overwrites the earlier.
			for (CzAdConfigItem aditem : adList) {

				if("left".equals(aditem.des)){
					adLifeItem = aditem;
				}else if("right".equals(aditem.des)){
					adRightItem = aditem;
				}else if("pop".equals(aditem.des)){
					adPopItem = aditem;
				}
			}
			//判断设置右上角广告
			if (adRightItem != null && !TextUtils.isEmpty(adRightItem.des)) {
				showRightNavaBtn(R.color.white);
				CzAdManager.getInstance().initImageView(getActivity(), mRightImg, adRightItem.img);
			}
			//判断设置左上角广告
			if (adLifeItem != null && !TextUtils.isEmpty(adLifeItem.des)) {
				showLeftNavaBtn(R.color.white);
				CzAdManager.getInstance().initImageView(getActivity(), mLifeImg, adLifeItem.img);
			}
			//判断显示弹框广告
			if (adPopItem != null) {
				// The stored stamp is seeded from the ad only while it is empty; after that the
				// stored count is used and later ad stamps are ignored. Example: stamp "3" gives
				// adnum 3, so the pop-up can be tapped three times before it hides.
				boolean popShow = CzUserConfig.getDataBoolean(mContext,"JKEY_FOUNDPOP_SHOW", true);
				String stamp = CzUserConfig.getDataString(mContext,"JKEY_DIALPOP_STAMP");
				if(TextUtils.isEmpty(stamp)){
					CzUserConfig.setData(mContext, "JKEY_DIALPOP_STAMP", adPopItem.stamp);
				}
				//广告最新展示次数
				try {
					adnum = Integer.parseInt(CzUserConfig.getDataString(mContext,"JKEY_DIALPOP_STAMP"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The pop-up shows only when the stored show flag (default true) is set and at
				// least one tap remains.
				if(popShow&&adnum > 0){
					foundPopLl.setVisibility(View.VISIBLE);
					CzAdManager.getInstance().initImageView(getActivity(), foundPopImg, adPopItem.img);
					//弹框广告点击事件
					setPopAdClickJump(getActivity(), foundPopLl, adPopItem);
				}
			}

		}
	}

	/**
	 * Makes the first showing after creation do a full reload; later showings only call the page's
	 * JavaScript onResume.
	 */
	private boolean isReload = true;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
        if(!hidden && isReload){
            mWebView.reload();
            isReload = false;
        }else if(!hidden){
            // A javascript: URL runs the call inside the current page instead of navigating away.
            mWebView.loadUrl("javascript:onResume()");
        }

	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCache();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.found_close_img://关闭弹框广告
			 foundPopLl.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * 点击充话费按钮跳转事件
	 * */
	@Override
	protected void HandleLeftNavBtn() {
		MobclickAgent.onEvent(mContext, "CzFound_Recharge");
		CzAdManager.getInstance().adTojump(adLifeItem, mContext);
	}
	/**
	 * 点击右上角广告跳转事件
	 * */
	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		MobclickAgent.onEvent(mContext, "CzFound_RightJump");
		CzAdManager.getInstance().adTojump(adRightItem, mContext);
	}
	/**
	 * 弹框广告点击跳转事件
	 * */
	private void setPopAdClickJump(final Context context,final View view,final CzAdConfigItem adItem){
		if (adItem != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap decrements the count and stores it as a string, so it survives
					// restarts. Example: 2 becomes 1 and the pop-up stays; the next tap makes 0
					// and hides it.
					adnum = adnum -1;
					CzUserConfig.setData(mContext, "JKEY_DIALPOP_STAMP", adnum+"");
					MobclickAgent.onEvent(context, "adJump_FoundPopAd");
					CzAdManager.getInstance().adTojump(adItem, mContext);
					if(adnum == 0){
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * The loading panel is shown before the load starts, and the stored URL is passed through
	 * CzUtil.getUrlParams before loading.
	 */
	private void handleBusiness() {
        loading();
		String wap_uri = CzUserConfig.getDataString(mContext, isMifi ? "JKEY_MIFI_URL" : "JKEY_FOUND_URL");
        String url = CzUtil.getUrlParams(wap_uri, mContext);
		mWebView.loadUrl(url);
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to another app through ACTION_VIEW; if starting it throws
                // (for example when no activity matches), the exception is printed and ignored.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView becomes visible at once, but the loading panel is hidden one second
                // later through SHOW_WEBVIEW_FLAG.
                mWebView.setVisibility(View.VISIBLE);
                mBaseHandler.sendEmptyMessageDelayed(SHOW_WEBVIEW_FLAG,1000);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling the handler stops loading a page whose certificate check failed.
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,final String url) {
                boolean ret = false;

                // For tel: links a dialog offers the app's own call or the phone's dialer;
                // returning true keeps the WebView from navigating.
                if (url.startsWith("tel:")){

                    mWebView.stopLoading();
                    CzDialogManager.getInstance().showDialog(mContext, DfineAction.RES
                            .getString(R.string.prompt), "您可以选择" + DfineAction.product +
                            "网络电话或本地手机拨打", DfineAction.product + "拨打", "手机拨打",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The number is the URL with "tel:" removed; it is passed both
                                    // to the call and to the local name lookup.
                                    CzCallUtil.callNumber("", url.replace("tel:", ""),
                                            CzLocalNameFinder.findLocalName(url.replace
                                                            ("tel:", ""), false,
                                                    mContext), mContext, null);
                                    dialogInterface.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CzUtil.LocalCallNumber(mContext, url.replace
                                            ("tel:", ""));
                                    dialogInterface.dismiss();
                                }
                            });
                    ret = true;
                }else{
                    // The single-argument URLDecoder.decode uses the platform default charset.
                    // Only the decoded string is used for matching; the original url is what goes
                    // to super and Uri.parse.
                    String urlString = URLDecoder.decode(url);
                    // The finish check must come before the general scheme_head check, because a
                    // finish URL also starts with scheme_head.
                    if(urlString.startsWith(DfineAction.scheme_head+"finish")){
                        mWebView.stopLoading();
                        ret = true;
                    }else if(urlString.startsWith(DfineAction.scheme_head)){//路由跳转
                        SchemeUtil.skipForTarget(urlString, mContext, 0, null);
                        mWebView.stopLoading();
                        ret = true;
                    }else if (urlString.startsWith("http")) {
                        // http and https URLs get the default result, so the WebView loads them
                        // itself.
                        ret = super.shouldOverrideUrlLoading(view, url);
                    }else {
                        // Any other scheme is opened by an external activity, and true is returned
                        // even if starting it fails.
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch(Exception e) {e.printStackTrace();}
                        ret = true;
                    }
                }
                return ret;
            }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(!errorUrl.equals(url)){
					loading();
					// A local copy of the timer is captured, so the task cancels the timer that
					// scheduled it even after a later page start replaces mTimer.
					final Timer timer = mTimer = new Timer();
					TimerTask tt = new TimerTask() {

						@Override
						public void run() {
							Message m = new Message();
							m.what = MSG_PAGE_TIMEOUT;
							// The timer thread does not touch views; it posts MSG_PAGE_TIMEOUT and
							// handleBaseMessage makes the UI change.
							mBaseHandler.sendMessage(m);
							timer.cancel();
							timer.purge();
						}
					};
					mTimer.schedule(tt, TIME_OUT);
					super.onPageStarted(view, url, favicon);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				loadError();
				 // Recorded after loadError so that a following start for the same failing URL
				 // leaves the error panel showing.
				 errorUrl = failingUrl;

			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				String titleStr = mCurrentTabView.getText().toString();
				// The page title is used only when the title view is still empty.
				if (TextUtils.isEmpty(titleStr)) {
					mCurrentTabView.setText(title);
				}
			}
		});
		// The loading animation starts 500 ms after the load begins, through MSG_SHOW_ANIMATION.
		mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_ANIMATION, 500);

	}
	
	/**
	 * 加载效果
	 * */
	public void loading (){
		errorUrl = "";
		mWebView.setVisibility(View.GONE);
		load_layout.setVisibility(View.VISIBLE);
		load_error_ayout.setVisibility(View.GONE);
	}
	
	/**
	 * 加载失败界面
	 * */
	public void loadError(){
		mWebView.setVisibility(View.GONE);
		load_layout.setVisibility(View.GONE);
		load_error_ayout.setVisibility(View.VISIBLE);
	}
	/**
	 * A char constant holding 400; this fits because char is an unsigned 16-bit type, and it
	 * serves as a Message.what case label.
	 */
	private final char MSG_SHOW_ANIMATION = 400;
	/* 页面加载超时*/
	private final char MSG_PAGE_TIMEOUT = 'e';
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_ANIMATION:
			animationDrawable.start();
			break;
			/* 页面加载超时*/
		case MSG_PAGE_TIMEOUT:
			// Progress below 100 after the timeout means the page is still loading, so the error
			// panel replaces it; a finished page ignores the message.
			if(mWebView != null && mWebView.getProgress() < 100){
				loadError();
			}
			break;
        case SHOW_WEBVIEW_FLAG:
            load_layout.setVisibility(View.GONE);
            break;
		default:
			break;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		CustomLog.i(TAG, "ondestory");
		mActivityState = "invalid";
	}

    @SuppressLint("NewApi")
	public void clearCache() {
		try {
			if (mWebView != null) {
				mWebView.clearSslPreferences();
				mWebView.clearFormData();
				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.clearMatches();
				if (GlobalVariables.SDK_VERSON > Build.VERSION_CODES.HONEYCOMB && getActivity() != null) {
					getActivity().deleteDatabase("webview.db");
					getActivity().deleteDatabase("webviewCache.db");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    public void setConfigCallback(WindowManager windowManager) {
        try {
            // Walks private fields through reflection: mWebViewCore's type, then mBrowserFrame's
            // type, then the static sConfigCallback. It sets that object's mWindowManager, and
            // returns silently when the callback is null or any field is missing.
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);

        } catch (Exception e) {
        }
    }
	/***
	 * 编码url中的中文
	 * */
	public String encodeURL(String str) {
		// Form-encodes with UTF-8, so "a b" becomes "a+b" and non-ASCII characters become
		// percent-encoded bytes. Every Java platform supports UTF-8, so the wrapped exception is
		// not expected.
		String temp = null;
		try {
			temp = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return temp;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while WebView history exists; the loading panel is shown
		// before going back.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			loading();
			mWebView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
        // The cache is cleared before reloading, and the refresh spinner stops immediately rather
        // than waiting for the page.
        clearCache();
		mWebView.reload();
		swipeLayout.setRefreshing(false);
	}
	/**
	 * 加载失败时点击重新加载
	 * */
	private View.OnClickListener loadErrorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isFastDoubleClick filters repeated taps so one tap triggers one reload.
			if(!CzUtil.isFastDoubleClick()){
                clearCache();
				mWebView.reload();
				// loading() also clears errorUrl, so the retried page's start is no longer matched
				// against the failing URL.
				loading();
			}
		}
	};

}
