/*
 * Ad carousel that stacks one ImageView per ad in this FrameLayout and shows only the current one,
 * with a row of dots at the bottom marking which page is visible. addAdData fills pages, points
 * and a new pointLayout from the list, and showPage is the one place that switches visibility and
 * recolors dots. Auto-scroll is a self-reposting Runnable on scrollHandler, which a page can swap
 * for its own Handler. The task is removed on stop and on detach.
 */
package com.dorlevel.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlevel.item.CzAdConfigItem;
import com.dorlevel.util.CzAdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动翻页的广告位：每条广告一张图片（点击跳转），底部是页码圆点
 */
public class AdWidget extends FrameLayout {

	/**
	 * Milliseconds between page turns.
	 */
	private static final int SCROLL_TIME = 4000;// 翻页间隔
	private final ArrayList<View> pages = new ArrayList<View>();
	private final ArrayList<View> points = new ArrayList<View>();
	private LinearLayout pointLayout;
	private int current;
	private Handler scrollHandler = new Handler();
	/**
	 * Advances with wraparound, e.g. with 3 pages current 2 goes to 0, then reposts itself, so a
	 * single post keeps scrolling until removeCallbacks.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			showPage((current + 1) % pages.size());
			scrollHandler.postDelayed(this, SCROLL_TIME);
		}
	};

	public AdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addAdData(List<CzAdConfigItem> ads) {
		pages.clear();
		points.clear();
		// 6dp in pixels, used for dot size, vertical padding and, halved, the gap on each side of
		// a dot.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		pointLayout = new LinearLayout(getContext());
		pointLayout.setGravity(Gravity.CENTER);
		pointLayout.setPadding(0, size, 0, size);
		for (CzAdConfigItem ad : ads) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			CzAdManager.getInstance().initImageView(getContext(), image, ad.img);
			CzAdManager.getInstance().setAdClickJump(getContext(), image, ad);
			addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pages.add(image);

			View point = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			pointLayout.addView(point, lp);
			points.add(point);
		}
		// A single ad gets no dots, matching startAutoScroll, which only runs with more than one
		// page.
		pointLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
		addView(pointLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		showPage(0);
	}

	/** 页码圆点下面是否加半透明底色 */
	public void isNeedPointBg(boolean need) {
		pointLayout.setBackgroundColor(need ? 0x55000000 : Color.TRANSPARENT);
	}

	/** 用本控件的 Handler 自动翻页 */
	public void startAutoScroll() {
		// Removing first keeps repeated calls from queueing a second copy of the task, which would
		// turn pages twice as often.
		scrollHandler.removeCallbacks(scrollTask);
		if (pages.size() > 1) {
			scrollHandler.postDelayed(scrollTask, SCROLL_TIME);
		}
	}

	/** 用页面的 Handler 自动翻页 */
	public void startAutoScroll(Handler handler) {
		// The task is removed from the old handler before the swap, because stopAutoScroll
		// afterwards would reach only the new one.
		stopAutoScroll();
		scrollHandler = handler;
		startAutoScroll();
	}

	public void stopAutoScroll() {
		scrollHandler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	private void showPage(int index) {
		current = index;
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == index ? Color.WHITE : Color.GRAY);
			points.get(i).setBackground(dot);
		}
	}
}
