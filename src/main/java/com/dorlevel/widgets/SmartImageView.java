/*
 * An ImageView whose height is derived from its width by a positive width/height ratio; with a
 * ratio of zero or less it measures normally.
 */
package com.dorlevel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽高比显示的图片：setRatio(宽/高)，高度由宽度算出
 */
public class SmartImageView extends ImageView {

	private float ratio;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// A width of 300 with a ratio of 1.5 gives a height of 200; the height spec is
			// ignored.
			setMeasuredDimension(width, (int) (width / ratio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
