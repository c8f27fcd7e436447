/*
 * Shows a configurable game web page in a pull-to-refresh WebView, with a loading screen, an error
 * screen and optional navigation-bar and popup ads. onActivityCreated binds the views and WebView
 * settings, then handleBusiness loads the URL from the stored game config and installs clients
 * whose callbacks switch the screens through loading(), loadError() and delayed messages handled
 * in handleBaseMessage. When a page starts, the loading screen shows and a timeout is armed. When
 * it finishes, the WebView is revealed and the overlay hides a second later; an error, or a
 * timeout while progress is below 100, shows the error screen. initAd turns ad config text into
 * the nav buttons and a popup, and keeps the popup's shown flag and stamp in CzUserConfig.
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
import android.widget.Toast;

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

/**
 * 发现——网页
 */
@SuppressLint("NewApi")
public class CzGameFragment extends CzBaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "WeiViewActivity";
    private View mParent;
    private MySwipeRefreshLayout swipeLayout; // 下拉刷新
    TextView mCurrentTabView;

    Timer time;
    int times = 0;
    String mActivityState = "valid";
    /**
     * Replaced on each page start; each timer cancels itself after posting one MSG_PAGE_TIMEOUT.
     */
    private Timer mTimer; // 客户端网页超时定时器
    /**
     * Milliseconds passed to Timer.schedule, so a page has 6000 ms to reach progress 100 before
     * the error screen appears.
     */
    private long TIME_OUT = 6000;// 超时时间6秒
    /**
     * Used as a Handler message code: a char constant widens to the int what field, and it must
     * differ from MSG_SHOW_ANIMATION and MSG_PAGE_TIMEOUT, or the switch in handleBaseMessage will
     * not compile.
     */
    private final char SHOW_WEBVIEW_FLAG = 'B'; // 页面加载完成，隐藏加载界面
    private MyWebView mWebView;
    /**
     * URL of the last failed load; onPageStarted skips the loading screen and timeout for it, and
     * loading() resets it to empty.
     */
    private String errorUrl = "";
    private LinearLayout load_layout;
    private LinearLayout load_error_ayout;
    private ImageView load_img;
    private TextView load_text;

    private RelativeLayout foundPopLl; //发现弹窗
    private ImageView foundPopImg; //发现弹窗广告图
    private ImageView foundCloseImg;
    private ArrayList<CzAdConfigItem> adList; //发现广告位

    private CzAdConfigItem adRightItem = null;
    private CzAdConfigItem adLifeItem = null;
    private CzAdConfigItem adPopItem = null; //发现弹窗广告

    private AnimationDrawable animationDrawable;

    /**
     * True until the fragment is first shown again through onHiddenChanged, which then reloads the
     * page once.
     */
    private boolean isReload = true;

    /**
     * Stores the index in the arguments Bundle, which survives fragment recreation; getShownIndex
     * reads it back with 0 as the default.
     */
    public static CzGameFragment newInstance(int index) {
        CzGameFragment f = new CzGameFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    public int getShownIndex() {
        return getArguments().getInt("index", 0);
    }

    /**
     * 当前Fragment渲染的父Activity首先会调用该方法来创建指定Fragment渲染的视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        // Requests hardware acceleration on the host window from API 11 on; any failure, such as
        // no attached activity, is ignored and the view is still returned.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        return view;
    }

    //创建该Fragment的父Activity成功返回时调用，在此可以进行UI操作
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Every view must be bound here before handleBusiness runs, since loading() and
        // loadError() touch the WebView and both status layouts.
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        initTitleNavBar(mParent);
        // mTitleTextView is set up by initTitleNavBar, so that call must come first.
        mTitleTextView.setText("热门游戏");
        mCurrentTabView = (TextView) mParent.findViewById(R.id.sys_title_txt);
        mWebView = (MyWebView) mParent.findViewById(R.id.cz_webview);
        mWebView.setVisibility(View.GONE);
        load_img = (ImageView) mParent.findViewById(R.id.load_img);
        load_img.setImageResource(R.drawable.cz_loading);
        // The cast holds only if cz_loading is an animation drawable; the animation itself starts
        // later, on MSG_SHOW_ANIMATION.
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
        swipeLayout.setTouchSlop(50);
        // The tag mirrors whether pull-to-refresh is enabled, so the scroll listener changes it
        // only on transitions.
        swipeLayout.setTag(true);
        mWebView.setScrollViewListener(new MyWebView.ScrollViewListener() {
            @Override
            public void onScrollChanged(WebView scrollWebView, int x, int y, int oldx, int oldy) {
                // Pull-to-refresh is enabled only while the page sits at the very top; any other
                // offset disables it, so a downward swipe scrolls the page instead of refreshing.
                // Example: scrolling from y=0 to y=40 disables it once, and a later move to y=80
                // makes no further call.
                if (y == 0) {
                    if (!Boolean.valueOf(swipeLayout.getTag().toString())) {
                        swipeLayout.setEnabled(true);
                        swipeLayout.setTag(true);
                    }
                } else {
                    if (Boolean.valueOf(swipeLayout.getTag().toString())) {
                        swipeLayout.setEnabled(false);
                        swipeLayout.setTag(false);
                    }
                }
            }
        });
        // JavaScript, DOM storage and database storage are on for the game page, and geolocation
        // data is kept in the app cache directory.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();


        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(appCachePath);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(false);

        // Mixed-content mode exists only from API 21; earlier versions keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        handleBusiness();
    }

    /**
     * 初始化广告
     *
     * @param usersystemconfig
     * @throws Exception
     */
    public void initAd(String usersystemconfig) throws Exception {
        // usersystemconfig must be non-null, or length() throws; values shorter than 3 characters
        // leave all ad state untouched. When several items share a des, the last one in the list
        // wins.
        if (usersystemconfig.length() >= 3) {
            adList = CzAdManager.getInstance().getAdData(usersystemconfig);
            for (CzAdConfigItem aditem : adList) {
                if ("left".equals(aditem.des)) {
                    adLifeItem = aditem;
                } else if ("right".equals(aditem.des)) {
                    adRightItem = aditem;
                } else if ("pop".equals(aditem.des)) { //发现弹窗广告
                    adPopItem = aditem;
                }
            }
            // Each nav button appears only for an item that was found, and its image is loaded
            // into the base class's image view.
            if (adRightItem != null && !TextUtils.isEmpty(adRightItem.des)) {
                showRightNavaBtn(R.color.white);
                CzAdManager.getInstance().initImageView(getActivity(), mRightImg, adRightItem.img);
            }
            if (adLifeItem != null && !TextUtils.isEmpty(adLifeItem.des)) {
                showLeftNavaBtn(R.color.white);
                CzAdManager.getInstance().initImageView(getActivity(), mLifeImg, adLifeItem.img);
            }
            String popFlag = CzUserConfig.getDataString(mContext, "JKEY_FOUNDPOP_STAMP");
            // A stamp that differs from the stored one marks a new popup: the show flag is forced
            // back to true and the new stamp is saved. Example: stored stamp s1 and ad stamp s2
            // give show=true and a stored s2; the same s2 next time keeps whatever flag a click
            // left.
            if (adPopItem != null) {
                if (!TextUtils.isEmpty(adPopItem.stamp) && !adPopItem.stamp.equals(popFlag)) {
                    CzUserConfig.setData(mContext, "JKEY_FOUNDPOP_SHOW", true);
                    CzUserConfig.setData(mContext, "JKEY_FOUNDPOP_STAMP", adPopItem.stamp);
                }
                boolean popShow = CzUserConfig.getDataBoolean(mContext, "JKEY_FOUNDPOP_SHOW", true);//默认为显示 下次显示会显示新的弹窗
                // Clicking the popup sets this flag to false, but closing it with the close icon
                // only hides it, so it shows again on the next call.
                if (popShow) {
                    foundPopLl.setVisibility(View.VISIBLE);
                    CzAdManager.getInstance().initImageView(getActivity(), foundPopImg, adPopItem.img);
                    setPopAdClickJump(getActivity(), foundPopLl, adPopItem);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The first return to visible reloads the page once; later returns call the page's own
        // JavaScript onResume() function instead.
        if (!hidden && isReload) {
            mWebView.reload();
            isReload = false;
        } else if (!hidden) {
            mWebView.loadUrl("javascript:onResume()");
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // clearCache runs after super.onDestroy; it checks mWebView for null and swallows
        // exceptions.
        clearCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.found_close_img:
                foundPopLl.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    //重写fragment 的onresume
    public void onResume() {
        super.onResume();
    }

    protected void HandleLeftNavBtn() {
        // Logs an analytics event, then jumps to the left-slot ad chosen by initAd.
        MobclickAgent.onEvent(mContext, "CzFound_Recharge");
        CzAdManager.getInstance().adTojump(adLifeItem, mContext);
    }

    protected void HandleRightNavBtn() {
        // Runs the base handling first, then logs an event and jumps to the right-slot ad.
        super.HandleRightNavBtn();
        MobclickAgent.onEvent(mContext, "CzFound_RightJump");
        CzAdManager.getInstance().adTojump(adRightItem, mContext);
    }

    /**
     * 发起单击事件 跳转广告
     */
    private void setPopAdClickJump(final Context context, final View view, final CzAdConfigItem adItem) {
        // Nothing is attached for a null item. A click jumps to the ad, stores JKEY_FOUNDPOP_SHOW
        // as false so the popup stays hidden until a new stamp arrives, and hides the view.
        if (adItem != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "adJump_FoundPopAd");
                    CzAdManager.getInstance().adTojump(adItem, mContext);
                    CzUserConfig.setData(mContext, "JKEY_FOUNDPOP_SHOW", false);
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    private void handleBusiness() {

        loading();
        String wap_uri = "";

        // The stored game config is JSON, and its url entry is the page to load; a missing config
        // or a value not starting with http goes straight to the error screen, while https passes
        // the same check.
        Bundle gameBun = SchemeUtil.jsonToBundle(CzUserConfig.getDataString(mContext, "JKEY_GAME_CONFIG"));
        if (gameBun != null) {
            wap_uri = gameBun.getString("url");
        } else {
            wap_uri = "";
        }

        if (wap_uri != null && wap_uri.startsWith("http")) {
            mWebView.loadUrl(CzUtil.getUrlParams(wap_uri, mContext));
        } else {
            loadError();
        }

        // Downloads are handed to whatever app can view the URL; if none can, the exception is
        // printed and nothing else happens.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                //调用系统的下载程序下载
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
                CustomLog.v(TAG,
                        "webview_onPageFinished,URL:" + url + ",newProgress"
                                + mWebView.getProgress());
                // The WebView becomes visible at once, while the loading overlay is hidden one
                // second later by SHOW_WEBVIEW_FLAG.
                mWebView.setVisibility(View.VISIBLE);
                mBaseHandler.sendEmptyMessageDelayed(SHOW_WEBVIEW_FLAG, 1000);
                super.onPageFinished(view, url);
            }

            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean taken = false;
                CustomLog.i(TAG, "shouldOverrideUrlLoading方法被执行了参数：url=" + url);
                // tel: links never load in the WebView; the user chooses between a call through
                // the app's own calling path and a plain phone call, and both get the number with
                // the tel: prefix removed.
                if (url.startsWith("tel:")) {
                    mWebView.stopLoading();
                    CzDialogManager.getInstance().showDialog(mContext,
                            DfineAction.RES.getString(R.string.prompt),
                            "您可以选择" + DfineAction.product + "网络电话或本地手机拨打",
                            DfineAction.product + "拨打", "手机拨打",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CzCallUtil.callNumber(
                                            "",
                                            url.replace("tel:", ""),
                                            CzLocalNameFinder.findLocalName(
                                                    url.replace("tel:", ""), false, mContext),
                                            mContext, null);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CzUtil.LocalCallNumber(mContext, url.replace("tel:", ""));
                                    dialog.dismiss();
                                }
                            });
                    taken = true;
                } else {
                    /**
                     * 处理链接中被encoding的key
                     */
                    String urlString = URLDecoder.decode(url);
                    // The finish command must be tested before the general scheme prefix, because
                    // it starts with that prefix too.
                    if (urlString.startsWith(DfineAction.scheme_head + "finish")) {
                        mWebView.stopLoading();
                        taken = true;
                    } else if (urlString.startsWith(DfineAction.scheme_head)) {
                        SchemeUtil.skipForTarget(urlString, mContext, 0, null);
                        mWebView.stopLoading();
                        taken = true;
                    } else {
                        if (urlString.startsWith("http")) {
                            // The WebViewClient default does not override, so http and https links
                            // keep loading in this WebView.
                            taken = super.shouldOverrideUrlLoading(view, url);
                        } else {
                            // Any other scheme goes to an external app; the result is true even
                            // when no app handles it, so the WebView never tries to load it.
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            taken = true;
                        }

                    }
                }
                return taken;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CustomLog.i(TAG, "onPageStarted方法被执行了参数：url=" + url + ",Bitmap="
                        + favicon + "errorUrl=" + errorUrl);
                // A restart of the URL that just failed is skipped, so the error screen stays up;
                // any other URL shows the loading screen and arms the timeout. The local timer
                // reference lets the task cancel its own timer even after mTimer is replaced.
                if (!errorUrl.equals(url)) {
                    loading();
                    final Timer timer = mTimer = new Timer();
                    TimerTask tt = new TimerTask() {
                        @Override
                        public void run() {
                            Message m = new Message();
                            m.what = MSG_PAGE_TIMEOUT;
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
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                CustomLog.i(TAG,
                        "onReceivedError方法被执行了参数：errorCode=" + errorCode + "参数：description="
                                + description + "参数：failingUrl=" + failingUrl);
                // Remembering failingUrl lets the next onPageStarted for that URL leave the error
                // screen up.
                CzGameFragment.this.loadError();
                errorUrl = failingUrl;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String titleStr = mCurrentTabView.getText().toString();
                // The page title is used only while the title view is still empty; an existing
                // title is never replaced.
                if (TextUtils.isEmpty(titleStr)) {
                    mCurrentTabView.setText(title);
                }
            }
        });
        // Starts the loading animation half a second after setup.
        mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_ANIMATION, 500);
    }

    public void loading() { // 显示 正在加载界面
        // Clearing errorUrl lets a retry of a failed URL show the loading screen and timeout
        // again.
        errorUrl = "";
        mWebView.setVisibility(View.GONE);
        load_layout.setVisibility(View.VISIBLE);
        load_error_ayout.setVisibility(View.GONE);
    }

    public void loadError() { // 显示 加载失败界面
        mWebView.setVisibility(View.GONE);
        load_layout.setVisibility(View.GONE);
        load_error_ayout.setVisibility(View.VISIBLE);
    }

    /**
     * Like SHOW_WEBVIEW_FLAG, these message codes must stay distinct from each other.
     */
    private final char MSG_SHOW_ANIMATION = 400;
    private final char MSG_PAGE_TIMEOUT = 101; // 网页加载超时

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case SHOW_WEBVIEW_FLAG:
                load_layout.setVisibility(View.GONE);
                break;
            case MSG_PAGE_TIMEOUT:
                // The timeout shows the error screen only for a page still below 100 percent; a
                // finished page ignores it.
                if (mWebView != null && mWebView.getProgress() < 100) {
                    loadError();
                }
                break;
            case MSG_SHOW_ANIMATION:
                animationDrawable.start();
                break;
            default:
                break;
        }
    }

    private View.OnClickListener loadErrorListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Rapid repeat taps are ignored. A retry needs an http or https current URL; if the
            // first load never started, as with a bad config URL, getUrl gives null and only a
            // toast is shown.
            if (!CzUtil.isFastDoubleClick()) {
                clearCache();
                String currentUrl = mWebView.getUrl();
                if (currentUrl != null && currentUrl.startsWith("http")) {
                    mWebView.reload();
                    // loading() makes the overlay visible right away, and onPageStarted for the
                    // reload arms a new timeout.
                    loading();
                } else {
                    Toast.makeText(mContext, "请求地址不正确", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        CustomLog.i(TAG, "ondestory");
        mActivityState = "invalid";
    }

    public void clearCache() {
        try {

            if (mWebView != null) {
                // Clears SSL choices, form data, back history, memory and disk cache, and
                // find-in-page highlights, so after a refresh the back key no longer walks earlier
                // pages.
                mWebView.clearSslPreferences();
                mWebView.clearFormData();
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.clearMatches();
                // The two WebView database files are deleted only while attached to an activity;
                // any exception along the way is printed and ignored.
                if (GlobalVariables.SDK_VERSON > Build.VERSION_CODES.HONEYCOMB) {

                    if (getActivity() != null) {
                        getActivity().deleteDatabase("webview.db");
                        getActivity().deleteDatabase("webviewCache.db");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field;
            // Follows the private fields mWebViewCore, mBrowserFrame and the static
            // sConfigCallback by reflection and sets the callback's mWindowManager; where any
            // field is absent, the exception is swallowed and nothing changes, and a null callback
            // returns early.
            field = WebView.class.getDeclaredField("mWebViewCore");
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

    public String encodeURL(String str) {
        try {
            // UTF-8 is required on every Java platform, so the wrapped exception is not expected.
            // Example: "a b&c" encodes to "a+b%26c".
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean taken = false;
        // Back walks the WebView history and shows the loading screen for the previous page; with
        // no history, the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            loading();
            mWebView.goBack();
            taken = true;
        } else {
            taken = super.onKeyDown(keyCode, event);
        }
        return taken;
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once; progress for the reload is shown by the loading overlay
        // that onPageStarted brings up.
        this.clearCache();
        mWebView.reload();
        swipeLayout.setRefreshing(false);
    }

}
