/*
 * Base activity that puts each page's layout under a shared title bar and passes title-bar clicks
 * and handler messages to hooks that subclasses override. A subclass calls setContentMyView from
 * onCreate. That call inflates the base layout, appends the page layout to it, sets the result as
 * the content and then binds the title-bar views. The show*, setTitleGone and
 * setTheBackgroundColor helpers need that call first, because they use fields it fills. Left
 * clicks finish the activity by default, and every resume and pause is reported to the usage
 * tracker in pairs.
 */
package com.dorlevel.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.usage.tracking.PageUsageTracker;

import com.dorlevel.common.CzDialogManager;
import com.quadalor.R;

/**
 * 页面基类：标题栏 + 页面布局（setContentMyView），mBaseHandler 的消息交给 handleBaseMessage
 */
public class CzBaseActivity extends Activity {

	/**
	 * Set in the field initializer, so it exists before onCreate runs; loadProgressDialog passes
	 * it as the dialog's context.
	 */
	protected Activity mContext = this;
	protected Resources resource;
	/** 整个页面（标题栏 + 页面布局）的根布局 */
	protected View bootLayout;
	/** 标题栏 */
	protected View small_title;
	protected TextView mTitleTextView;
	/** 标题栏左、右按钮的图片 */
	protected ImageView mLifeImg, mRightImg;
	private RelativeLayout mBtnNavLeft, mBtnNavRight;
	private TextView mBtnNavLeftTv, mBtnNavRightTv;

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that builds the
	 * activity, so messages sent from any thread are handled on that thread.
	 */
	protected Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	};

	/**
	 * Only the left and right containers register this listener, so any view that is not the left
	 * one counts as the right button.
	 */
	private View.OnClickListener navBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBtnNavLeft) {
				HandleLeftNavBtn();
			} else {
				HandleRightNavBtn();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resource = getResources();
	}

	/** 页面停留时长统计 */
	@Override
	protected void onResume() {
		super.onResume();
		PageUsageTracker.getInstance().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageUsageTracker.getInstance().onActivityPause(this);
	}

	/** 把页面布局放到标题栏下面显示 */
	protected void setContentMyView(int layoutResID) {
		// The base root is inflated without a parent and must be a ViewGroup, because the next
		// line casts it to attach the page layout as its child.
		bootLayout = getLayoutInflater().inflate(R.layout.cz_base_layout, null);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) bootLayout, true);
		// initTitleNavBar has to run after setContentView, because Activity.findViewById only
		// searches the current content view.
		setContentView(bootLayout);
		initTitleNavBar();
	}

	/** 绑定标题栏控件（页面布局里要有 cz_title_bar） */
	protected void initTitleNavBar() {
		small_title = findViewById(R.id.title);
		mTitleTextView = (TextView) findViewById(R.id.sys_title_txt);
		mBtnNavLeft = (RelativeLayout) findViewById(R.id.btn_nav_left);
		mBtnNavLeftTv = (TextView) findViewById(R.id.btn_nav_left_tv);
		mLifeImg = (ImageView) findViewById(R.id.btn_nav_left_img);
		mBtnNavRight = (RelativeLayout) findViewById(R.id.btn_nav_right);
		mBtnNavRightTv = (TextView) findViewById(R.id.btn_nav_right_tv);
		mRightImg = (ImageView) findViewById(R.id.btn_nav_right_img);
		// If the content view lacks btn_nav_left or btn_nav_right, findViewById returns null and
		// these calls throw NullPointerException.
		mBtnNavLeft.setOnClickListener(navBtnListener);
		mBtnNavRight.setOnClickListener(navBtnListener);
	}

	/** 左按钮显示图片（drawable 或 color 资源） */
	protected void showLeftNavaBtn(int resId) {
		// Both the image and its container are made visible, since either may start hidden in the
		// layout.
		mLifeImg.setImageResource(resId);
		mLifeImg.setVisibility(View.VISIBLE);
		mBtnNavLeft.setVisibility(View.VISIBLE);
	}

	/** 右按钮显示图片（drawable 或 color 资源） */
	protected void showRightNavaBtn(int resId) {
		mRightImg.setImageResource(resId);
		mRightImg.setVisibility(View.VISIBLE);
		mBtnNavRight.setVisibility(View.VISIBLE);
	}

	/** 左按钮显示文字，文字左边是图标 */
	protected void showLeftTxtBtn(String text, int resId) {
		mBtnNavLeftTv.setText(text);
		// Passing 0 as resId shows the text with no icon.
		mBtnNavLeftTv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		mBtnNavLeftTv.setVisibility(View.VISIBLE);
		mBtnNavLeft.setVisibility(View.VISIBLE);
	}

	protected void showRightTxtBtn(String text) {
		mBtnNavRightTv.setText(text);
		mBtnNavRightTv.setVisibility(View.VISIBLE);
		mBtnNavRight.setVisibility(View.VISIBLE);
	}

	protected void setTitleGone() {
		// Needs initTitleNavBar to have run, otherwise small_title is null.
		small_title.setVisibility(View.GONE);
	}

	protected void setTheBackgroundColor(int color) {
		// Colours the whole root, title bar included; needs setContentMyView first.
		bootLayout.setBackgroundColor(color);
	}

	/** 本应用没有侧滑返回，无需关闭 */
	protected void setDisEnableLeftSliding() {
	}

	/** 左按钮：返回 */
	protected void HandleLeftNavBtn() {
		finish();
	}

	/** 右按钮，由子类处理 */
	protected void HandleRightNavBtn() {
	}

	/** mBaseHandler 的消息，由子类处理 */
	protected void handleBaseMessage(Message msg) {
	}

	protected void goActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	protected void loadProgressDialog() {
		CzDialogManager.getInstance().loadProgressDialog(mContext);
	}

	protected void dismissProgressDialog() {
		CzDialogManager.getInstance().dismissProgressDialog();
	}
}
