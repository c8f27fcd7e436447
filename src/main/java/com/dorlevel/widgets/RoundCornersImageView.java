/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view, with corner
 * radii that default to 5dp in pixels.
 */
package com.dorlevel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（头像、公告图片），setRadius 设置圆角半径（px），默认 5dp
 */
public class RoundCornersImageView extends ImageView {

	private float rx, ry;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundCornersImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// For example, a density of 3 gives radii of 15px.
		rx = ry = 5 * context.getResources().getDisplayMetrics().density;
	}

	public void setRadius(float rx, float ry) {
		this.rx = rx;
		this.ry = ry;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path and rect are reused on every frame, and clipping before super.onDraw is what
		// cuts off the image corners.
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, rx, ry, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
