/*
 * Draws its drawable through a Matrix. fitCenter scales the image to fit, centers it and records
 * that scale as mBaseScale. Pinch and double-tap call zoom, which keeps the total scale between
 * mBaseScale and four times it, and drags translate the matrix. After each change, fixBounds
 * centers an axis where the image is smaller than the view and removes gaps on a larger axis.
 * fitCenter runs again when the drawable or the view size changes.
 */
package com.jalvarel.common.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、拖动、双击放大/还原
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f; // 相对适应屏幕的最大倍数
	private Matrix mMatrix;
	/**
	 * Reset by each fitCenter; zoom uses it as the lower bound.
	 */
	private float mBaseScale = 1f; // 适应屏幕时的缩放
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMatrix.postTranslate(-dx, -dy);
				fixBounds();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs float error, so a double tap at base scale zooms in,
				// while a double tap at any larger scale resets to fit.
				if (getScale() > mBaseScale * 1.01f) {
					fitCenter();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
		fitCenter();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mMatrix != null) fitCenter(); // 父类构造时mMatrix尚未创建
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Scroll and double-tap are ignored while a pinch is in progress, so the two kinds of
		// gesture do not move the image at the same time.
		if (!mScaleDetector.isInProgress()) mGestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only the x scale is read; every scale applied here is uniform, so it equals the y scale.
		return values[Matrix.MSCALE_X];
	}

	/** 以(px,py)为中心缩放，限制在适应屏幕到MAX_SCALE倍之间 */
	private void zoom(float factor, float px, float py) {
		// Clamp example: base 0.5, current 1.8, factor 1.5. The product 2.7 exceeds 0.5 × 4 = 2,
		// so the target is 2 and the applied factor is 2 / 1.8 ≈ 1.11.
		float target = Math.max(mBaseScale, Math.min(mBaseScale * MAX_SCALE, getScale() * factor));
		factor = target / getScale();
		mMatrix.postScale(factor, factor, px, py);
		fixBounds();
	}

	/** 图片居中完整显示 */
	private void fitCenter() {
		Drawable d = getDrawable();
		// Returns early until the view is laid out and the drawable has a size; onSizeChanged
		// calls it again later.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0) return;
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mBaseScale = getScale();
		setImageMatrix(mMatrix);
	}

	/** 图片比控件小时居中，比控件大时不留空白 */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) return;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		// Example: view width 1000 and image width 600 with its left edge at 50 give dx = 200 - 50
		// = 150, so the image's left edge lands at 200.
		if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
		else if (rect.left > 0) dx = -rect.left;
		else if (rect.right < getWidth()) dx = getWidth() - rect.right;
		if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
		else if (rect.top > 0) dy = -rect.top;
		else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
