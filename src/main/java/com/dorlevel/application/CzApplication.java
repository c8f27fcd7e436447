package com.dorlevel.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.dorlevel.dataprovider.DfineAction;
import com.dorlevel.util.CzUtil;
import com.quadalor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：全局 Context、启动时的全局初始化、已打开的 Activity 列表
 */
public class CzApplication extends Application {

	private static CzApplication instance;
	/**
	 * The Application context, so holding it statically keeps no Activity alive.
	 */
	public static Context mContext;
	// 可调试版本不上传错误信息
	public static boolean isDebugging;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static CzApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();
		// Follows the manifest's debuggable flag.
		isDebugging = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// Filled before anything else runs. RES must be set before product is read from it.
		DfineAction.RES = getResources();
		DfineAction.packagename = getPackageName();
		DfineAction.product = DfineAction.RES.getString(R.string.product);
		DfineAction.v = CzUtil.getAppVersionName(this);
		// 已关闭的 Activity 移出列表
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public void addActivity(Activity activity) {
		// The contains check keeps an Activity from being listed twice.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public int getActivitySize() {
		return activityList.size();
	}

	/** 退出所有 Activity */
	public void exit() {
		// Iterates a copy, so a removal in onActivityDestroyed cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// Cleared at once; later destroy callbacks find nothing to remove.
		activityList.clear();
	}
}
