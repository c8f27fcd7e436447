/*
 * Runs at app launch to choose the first screen and to prepare shared settings. onCreate fills the
 * static DfineAction and GlobalVariables fields, starts CzCoreService, and then initView picks a
 * path: the slide pages on first launch, or else an optional server ad image followed by a
 * third-party splash ad. Navigation is queued as delayed messages on mBaseHandler; startKc chooses
 * between the main screen and the login screen, and the ad callbacks call it when the splash ad
 * ends or fails. The activity finishes itself in onStop.
 */
package com.dorlevel.netPhone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dorlevel.common.CustomLog;
import com.dorlevel.common.CzNetWorkTools;
import com.dorlevel.dataprovider.CzUserConfig;
import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.dataprovider.GlobalVariables;
import com.dorlevel.http.CzHttpControl;
import com.dorlevel.service.CzCoreService;
import com.dorlevel.start.CzLoginActivity;
import com.dorlevel.util.CzAdManager;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

/**
 * Also serves as the splash ad listener: onADDismissed and onNoAD resume navigation, and the other
 * callbacks only log.
 */
@SuppressLint("NewApi")
public class SplashActivity extends Activity implements SplashADListener{
	private Context mContext;
	private String TAG = "SplashActivity";

	// 广点通开屏广告容器
	private ViewGroup container;

	// 服务器广告图片
	private ImageView splashImage;
	private View appLogoView;

	private String link;

	/**
	 * Message codes for mBaseHandler; chars 1 to 4 widen to the int msg.what values that the
	 * switch matches.
	 */
	private final char GOTO_VSMAIN = 0x01;
	private final char MSG_SPLASH = 0x02;
	private final char MSG_VSSTART = 0x03;
	private final char CLOSE_CZ_SPLASH = 0x04;
	/**
	 * Set in onCreate from the stored flag; it decides whether initView shows ads or goes straight
	 * to startKc.
	 */
	public boolean isAd = true;

	/**
	 * Runs all navigation and the server-ad close on the main thread, so delays are simply
	 * sendEmptyMessageDelayed times.
	 */
	private Handler mBaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_CZ_SPLASH: // 自定义广告页
				splashImage.setVisibility(View.GONE);
				if (appLogoView != null)
					appLogoView.setVisibility(View.VISIBLE);
				break;
			case MSG_SPLASH:
				Intent i = new Intent(mContext, SlideActivity.class);
				startActivity(i);
				break;
			case GOTO_VSMAIN:
				// initScheme reads the "messagelink" extra. If it is non-empty, that link is
				// opened, the activity finishes and the break below skips the main screen.
				// Otherwise the intent's data URI and extras are forwarded to CzMainActivity.
				Uri uri = initScheme();
				if (link != null && link.length() > 0) {
					break;
				}
				Intent intent = new Intent(mContext, CzMainActivity.class);
				intent.putExtra("uri", uri);
				Bundle bun = getIntent().getExtras();
				if (bun != null) {
					intent.putExtras(bun);
				}
				startActivity(intent);
				break;
			case MSG_VSSTART:
				Intent x = new Intent(mContext, CzLoginActivity.class);
				startActivity(x);
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		String packageName = getApplication().getPackageName();
		// If the running package differs from the configured one, the activity finishes without
		// setting up anything.
		if (!packageName.equals(DfineAction.packagename)) {
			this.finish();
		} else {
			// Any other brandid leaves scheme_head at its existing value.
			if (DfineAction.brandid.equals("4g")) {
				DfineAction.scheme_head = "fourgadspace://";
			} else if (DfineAction.brandid.equals("3g")) {
				DfineAction.scheme_head = "threegadspace://";
			}
			// 去掉标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 去掉 状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);

				// setContentView has not run yet here, so the content frame may have no child; the
				// null check covers that case.
				ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
				View mChildView = mContentView.getChildAt(0);
				if (mChildView != null) {
					ViewCompat.setFitsSystemWindows(mChildView, false);
				}
			}
			// 是否显示广告页
			String isAdStr = CzUserConfig.getDataString(mContext, "JKEY_IS_UNICON_SPLASH_AD");
			// Only the exact string "yes" enables ads; a missing or other value disables them.
			if ("yes".equals(isAdStr)) {
				isAd = true;
			} else {
				isAd = false;
			}
			// 初始化所有sdk
			initSDK();
			// 初始化
			initConfig();
			// 打开后台服务
			Intent serviceIntent = new Intent(this, CzCoreService.class);
			this.startService(serviceIntent);

			initView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化所有的sdk
	 */
	private void initSDK() {
		FeedbackAPI.init(getApplication(), DfineAction.RES.getString(R.string.feedback_key));
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Logged only for diagnostics; the ID is not stored here.
		String id = JPushInterface.getRegistrationID(mContext);
		Log.i(TAG, "registrationID:" + id);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Runs on every launch before either branch, so the daily and weekly flags are updated
		// even on first launch.
		resetDay();
		try {
			// Defaults to true, so a fresh install, or one whose flag initConfig has just reset,
			// creates the shortcut and opens SlideActivity with no ads.
			boolean isLogin = CzUserConfig.getDataBoolean(mContext, "jkey_frist_login_app", true);
			if (isLogin) {
				// 创建桌面快捷方式
				CzUtil.CreateDeskShortCut(mContext, getString(R.string.app_name), R.drawable.icon);
				// 不是第一次登陆
				CzUserConfig.setData(mContext, "jkey_frist_login_app", false);
				mBaseHandler.sendEmptyMessage(MSG_SPLASH);
			} else {
				// 设置广告界面
				setContentView(R.layout.splashregister);
				// 自定义广告
				splashImage = (ImageView) findViewById(R.id.splash_image);
				// logo图片
				appLogoView = findViewById(R.id.app_logo);
				// 隐藏logo
				appLogoView.setVisibility(View.GONE);

				// The server ad image is requested before isAd is checked; its result only matters
				// when ads are on.
				boolean isAdSuccess = CzAdManager.getInstance().getAdSplash(mContext, splashImage);

				if (isAd) {
					// If a server image was loaded it stays for 2000 ms. Otherwise it is hidden at
					// once and the logo is shown.
					if (isAdSuccess) {
						// 显示到2秒钟后关闭自定义广告
						mBaseHandler.sendEmptyMessageDelayed(CLOSE_CZ_SPLASH, 2000);
					} else {
						mBaseHandler.sendEmptyMessage(CLOSE_CZ_SPLASH);
						// 显示logo
					}

					/**
					 * 广点通开屏广告位
					 */
					container = (ViewGroup) this.findViewById(R.id.splash_container);
					// 展示开屏广告
					new SplashAD(this, container, DfineAction.RES.getString(R.string.gdt_appid), DfineAction.RES.getString(R.string.gdt_splashid), this);
				} else {
					// With ads off, the next screen opens after a 2 second delay.
					startKc(2000);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the main screen if an account exists, or the login screen if not, after time
	 * milliseconds.
	 */
	private void startKc(int time) {
		boolean login = CzUtil.checkHasAccount(mContext);
		// The install report is sent only for a logged-in user while "recordinstall_with_uid" is
		// unset or true.
		if (login && CzUserConfig.getDataBoolean(mContext, "recordinstall_with_uid", true)) {
			CzHttpControl.getInstance(this.mContext).insntallStatistical();
		}
		if (login) {
			// 首页
			mBaseHandler.sendEmptyMessageDelayed(GOTO_VSMAIN, time);
		} else {
			// 登录页
			mBaseHandler.sendEmptyMessageDelayed(MSG_VSSTART, time);
		}
	}

	/**
	 * 处理让回来的 URI
	 */
	private Uri initScheme() {
		Intent intent = getIntent();
		link = intent.getStringExtra("messagelink");
		if (link != null && link.length() > 0) {
			CzUtil.startActivity(mContext, link, null);
			this.finish();
		}
		Uri uri = intent.getData();
		return uri;
	}

	/**
	 * 初始化参数
	 */
	private void initConfig() {
		CzUtil.setDensityWH(this);
		GlobalVariables.PHONE_MODEL = android.os.Build.MODEL;
		CustomLog.i(TAG, "手机型号:" + GlobalVariables.PHONE_MODEL);
		GlobalVariables.netmode = CzNetWorkTools.getSelfNetworkType(mContext);

		Properties properties = new Properties();
		try (InputStream in = getAssets().open("config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The flag is inverted: isShowBalanceA is true when "isshowbalanceb" is "no", which is
		// also the default.
		DfineAction.isShowBalanceA = "no".equals(properties.getProperty("isshowbalanceb", "no")) ? true : false;
		DfineAction.isShowContactWx =  "yes".equals(properties.getProperty("contact_wx", "yes")) ? true : false;
		DfineAction.invite = properties.getProperty("inviete", "5");
		DfineAction.isSafeCall = "yes".equals(properties.getProperty("safecall", "no")) ? true : false;
		DfineAction.v = CzUtil.getAppVersionName(mContext);
		CzUserConfig.setData(mContext, "invited", DfineAction.invite);
		// 如果有新版本了，认为是第一次登录APP
		if (!DfineAction.v.equals(CzUserConfig.getDataString(mContext, "DfineV", ""))) {
			CzUserConfig.setData(mContext, "DfineV", DfineAction.v);
			CzUserConfig.setData(mContext, "jkey_frist_login_app", true);
		}
		// Verbose logging turns on only when "istestv" is "yes".
		CustomLog.setPrintlog("yes".equals(properties.getProperty("istestv", "no")));
		properties.clear();
	}

	/**
	 * 第一次访问时间 判断是否一天
	 * 
	 */
	@SuppressLint("NewApi")
	public void resetDay() {
		int unow = 0;
		int n = CzUserConfig.getDataInt(mContext, "NOW_START_TIME", 0);
		Calendar calendar = Calendar.getInstance();
		int now = calendar.get(Calendar.DAY_OF_YEAR);

		// Compares day-of-year values, ignoring the year. Stored 100 and now 101 gives 1, so the
		// daily reset runs; now 108 gives 8, so the weekly flags are set too. Stored 365 and now 1
		// gives 364.
		unow = Math.abs(now - n);

		// n == 0 means no day was stored yet, which also happens when unow would otherwise be 0.
		if (unow >= 1 || n == 0) {
			// 如果登陆时间隔一天，重置每日提示
			CzUserConfig.setData(mContext, "JKEY_FOUNDPOP_SHOW", true);
			// 清空弹框时间标志
			CzUserConfig.setData(mContext, "JKEY_DIALPOP_STAMP", null);
			CzUserConfig.setData(mContext, "Jkey_Show_message_bounced", true);
			// 清空软电话连接失败次数
			CzUserConfig.setData(mContext, "JKEY_SOFTCALL_FAIL", 0);
			// 签到公告栏
			CzUserConfig.setData(mContext, "JKEY_BOTTOM_FOUND", true);
			CzUserConfig.setData(mContext, "JKEY_BOTTOM_SIGN", true);

		}
		// A gap of seven or more days raises the package and balance expiry flags.
		if (unow >= 7) {
			// 分钟套餐过期标志
			CzUserConfig.setData(mContext, "JKEY_PACKAGE_EXPIRED_FLAG", true);
			CzUserConfig.setData(mContext, "JKEY_BALANCE_EXPIRED_FLAG", true);
		}
		// Always stores today's day-of-year, so the next launch measures the gap from this one.
		CzUserConfig.setData(mContext, "NOW_START_TIME", now);
	}

	@Override
	public void onADDismissed() {
		// After the splash ad closes, navigation follows after a shorter 500 ms.
		startKc(500);
		CustomLog.i(TAG, "GDTU:\t\tonADDismissed()");
	}

	@Override
	public void onNoAD(AdError error) {
		// When no ad can be shown, the same 500 ms navigation runs, so the user is not left on the
		// splash screen.
		startKc(500);
		CustomLog.i(TAG, "GDTU:\t\tonNoAD()" + error);
	}

	@Override
	public void onADPresent() {
		// 正常展现

		CustomLog.i(TAG, "GDTU:\t\tonADPresent()");
	}

	/**
	 * 倒计时回调，返回广告还将被展示的剩余时间。
	 * 
	 * @param millisUntilFinished
	 *            剩余毫秒数
	 */
	@Override
	public void onADTick(long millisUntilFinished) {
		CustomLog.i(TAG, "GDTU:\t\tonADTick()" + millisUntilFinished);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing once another activity covers the splash takes it off the back stack, so Back
		// does not return here.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onADClicked() {
	}

	@Override
	public void onADExposure() {
	}
}
