/*
 * A SwipeRefreshLayout that starts intercepting a drag only after it moves down by more than a
 * settable slop. When an optional scroll container is set and scrolled more than 1 pixel, the
 * layout refuses touch events so that container keeps the gesture.
 */
package com.dorlevel.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
	/**
	 * Stays 0 until setTouchSlop is called, so by default any downward move passes the check.
	 */
	private int mTouchSlop;
	private float mInitialDownY;
	private ViewGroup viewGroup;

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewGroup getViewGroup() {
		return viewGroup;
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float y = ev.getY();
			// Example with slop 10: a down at y=100 and a move to y=105 give 5 < 10, so the move
			// is not intercepted and the child keeps it. Upward moves give negative values and are
			// never intercepted here.
			final float yDiff = y - mInitialDownY;
			if (yDiff < mTouchSlop)
				return false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// scrollY above 1 means the container is not at its top, and returning false refuses the
		// gesture.
		if (viewGroup != null) {
			if (viewGroup.getScrollY() > 1)
				return false;
			else
				return super.onTouchEvent(event);
		} else
			return super.onTouchEvent(event);
	}

	public int getTouchSlop() {
		return mTouchSlop;
	}

	public void setTouchSlop(int mTouchSlop) {
		this.mTouchSlop = mTouchSlop;
	}


}
