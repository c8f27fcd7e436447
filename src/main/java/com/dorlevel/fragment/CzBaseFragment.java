/*
 * Base fragment whose title-bar views a subclass binds by passing its inflated view to
 * initTitleNavBar. The nav buttons get click listeners only through showLeftNavaBtn or
 * showRightNavaBtn. Clicks, mBaseHandler messages and forwarded key presses all go to hooks that
 * do nothing until overridden.
 */
package com.dorlevel.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalor.R;

/**
 * Fragment 基类：标题栏（cz_title_bar）、mBaseHandler 的消息交给 handleBaseMessage
 */
public class CzBaseFragment extends Fragment {

	/**
	 * Assigned in onAttach, so it is null before the fragment is attached.
	 */
	protected Activity mContext;
	protected boolean isDestoryed = false;

	/**
	 * Bound to the Looper of the thread that builds the fragment, so messages are handled there.
	 */
	protected Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	};

	protected TextView mTitleTextView;
	protected TextView mBtnNavLeftTv, mBtnNavRightTv;
	protected RelativeLayout mBtnNavRight;
	private RelativeLayout mBtnNavLeft;
	protected ImageView mLeftLine, mRightLine;
	/** 标题栏左、右按钮的图片 */
	protected ImageView mLifeImg, mRightImg;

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
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = getActivity();
	}

	@Override
	public void onDestroy() {
		// Set before super.onDestroy so later callbacks can check it and skip work.
		isDestoryed = true;
		super.onDestroy();
	}

	/** 绑定 view 里的标题栏控件 */
	protected void initTitleNavBar(View view) {
		mTitleTextView = (TextView) view.findViewById(R.id.sys_title_txt);
		mBtnNavLeft = (RelativeLayout) view.findViewById(R.id.btn_nav_left);
		mBtnNavLeftTv = (TextView) view.findViewById(R.id.btn_nav_left_tv);
		mLifeImg = (ImageView) view.findViewById(R.id.btn_nav_left_img);
		mBtnNavRight = (RelativeLayout) view.findViewById(R.id.btn_nav_right);
		mBtnNavRightTv = (TextView) view.findViewById(R.id.btn_nav_right_tv);
		mRightImg = (ImageView) view.findViewById(R.id.btn_nav_right_img);
		mLeftLine = (ImageView) view.findViewById(R.id.title_line_left);
		// No click listeners are attached here.
		mRightLine = (ImageView) view.findViewById(R.id.title_line_right);
	}

	/** 左按钮显示图片（drawable 或 color 资源） */
	protected void showLeftNavaBtn(int resId) {
		mLifeImg.setImageResource(resId);
		mLifeImg.setVisibility(View.VISIBLE);
		mBtnNavLeft.setVisibility(View.VISIBLE);
		// The listener is attached only here, so a left button made visible any other way ignores
		// clicks.
		mBtnNavLeft.setOnClickListener(navBtnListener);
	}

	/** 右按钮显示图片（drawable 或 color 资源） */
	protected void showRightNavaBtn(int resId) {
		mRightImg.setImageResource(resId);
		mRightImg.setVisibility(View.VISIBLE);
		mBtnNavRight.setVisibility(View.VISIBLE);
		mBtnNavRight.setOnClickListener(navBtnListener);
	}

	/** 左按钮，由子类处理 */
	protected void HandleLeftNavBtn() {
	}

	/** 右按钮，由子类处理 */
	protected void HandleRightNavBtn() {
	}

	/** mBaseHandler 的消息，由子类处理 */
	protected void handleBaseMessage(Message msg) {
	}

	/** 宿主 Activity 转来的按键，返回 true 表示已处理 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so callers treat the key as unhandled unless a subclass overrides this.
		return false;
	}
}
