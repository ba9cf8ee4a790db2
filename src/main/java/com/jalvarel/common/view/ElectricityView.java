/*
 * Draws an open ring gauge as one thick stroked arc whose sweep grows with the fraction given to
 * setValue. Stroke width and inset are converted from dp to pixels once, in the constructor. Each
 * onDraw rebuilds the bounds from the current width, draws, then calls invalidate, so a value
 * stored by setValue shows on the next pass.
 */
package com.jalvarel.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 弧形滚动条
 * 
 */
@SuppressLint("DrawAllocation")
public class ElectricityView extends View {
	private RectF arcRf = null;
	private Paint paint = null;
	private int ringWidth = 0;
	private int offset = 0;
	private int value = 0;// 传过来的值

	public ElectricityView(Context context) {
		this(context, null);
	}

	public ElectricityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		offset = dip2px(context, 10);
		ringWidth = dip2px(context, 30);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 255, 225, 255);
		paint.setStrokeWidth(ringWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The inset is ringWidth - offset because the stroke is centred on the path: at density 2
		// it is 40px, and half the 60px stroke reaches 30px out, leaving a 10px margin. The height
		// also comes from getWidth, so the ring stays circular.
		arcRf = new RectF(ringWidth - offset, ringWidth - offset,
				getWidth() - ringWidth + offset, getWidth() - ringWidth
						+ offset);

		canvas.drawArc(arcRf, 134, value, false, paint);
		invalidate();
	}

	/**
	 * 对外公开设置的方法 此处输入可以带小数的数
	 * 
	 * @param percent
	 */
	public void setValue(double percent) {
		percent = (percent > 1) ? 1 : percent;
		// A sweep of 272 degrees from 134 ends at 46, leaving the bottom 88 degrees open. Values
		// above 1 are capped, so 0.5 gives 136.
		value = (int) (272 * percent);
	}

	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel, e.g. 30dp at
		// density 1.5 is 45.5, which gives 45.
		return (int) (dpValue * scale + 0.5f);
	}
}
