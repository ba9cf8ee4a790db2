/*
 * A FrameLayout with two full-size children: a behind layer for the menu and an above layer for
 * content, painted with the window background so it hides the menu. mOpen, from 0 to 1, is the one
 * position value. applyOpen derives the content's x offset and the menu's parallax offset, alpha
 * and visibility from it, and animateTo moves it over 250 ms. While the menu is showing, touches
 * on the content are intercepted, and a tap there calls showContent.
 */
package com.jalvarel.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧边栏：上层为内容(above)，下层为菜单(behind)
 * showMenu时内容向右滑开露出左侧菜单，菜单显示时点击内容滑回
 */
public class SlidingMenu extends FrameLayout {
	private static final int LEFT = 0; // 菜单在左侧(只支持左侧)

	/**
	 * The behind layer is added first and the above layer second, so the above layer draws on top.
	 */
	private final FrameLayout mBehind, mAbove;
	private int mMode = LEFT, mTouchModeAbove = 0; // 只在左侧；菜单由按钮打开
	private int mBehindOffset = 0, mShadowWidth = 0;
	private Drawable mShadowDrawable;
	private boolean mFadeEnabled = true;
	private float mFadeDegree = 0f, mBehindScrollScale = 0f;
	private float mOpen = 0f; // 0 内容显示，1 菜单完全显示
	private boolean mMenuShowing = false;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(context);
		// 内容层使用窗口背景，盖住下面的菜单
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 内容层容器 */
	FrameLayout getAboveContainer() {
		return mAbove;
	}

	/** 菜单层容器 */
	FrameLayout getBehindContainer() {
		return mBehind;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** 菜单显示时内容层露出的宽度 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		// The right margin narrows the menu so that the content stays visible by offset pixels
		// when the menu is open.
		lp.rightMargin = offset;
		mBehind.setLayoutParams(lp);
		applyOpen();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		applyOpen();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		applyOpen();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** 菜单随内容滑动的比例(视差) */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		applyOpen();
	}

	/** 显示菜单 */
	public void showMenu() {
		mMenuShowing = true;
		animateTo(1f);
	}

	/** 显示内容(收起菜单) */
	public void showContent() {
		mMenuShowing = false;
		animateTo(0f);
	}

	private int getBehindWidth() {
		// The distance the content slides when fully open; width 1080 and offset 200 give 880. It
		// is clamped at 0 before layout, when getWidth is 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void animateTo(float target) {
		// Cancelling the running animation lets the new one start from the current mOpen, so
		// reversing mid-slide continues from where the slide stopped.
		if (mAnimator != null) mAnimator.cancel();
		// The menu is made visible at the start of either direction; applyOpen hides it again once
		// mOpen reaches 0 while the menu is not showing.
		mBehind.setVisibility(View.VISIBLE);
		mAnimator = ValueAnimator.ofFloat(mOpen, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				mOpen = (Float) animation.getAnimatedValue();
				applyOpen();
			}
		});
		mAnimator.start();
	}

	/** 按打开程度摆放内容层和菜单层 */
	private void applyOpen() {
		int w = getBehindWidth();
		mAbove.setTranslationX(mOpen * w);
		// Parallax example: with scale 0.25 and width 880, the closed menu sits at -220 and
		// reaches 0 when fully open.
		mBehind.setTranslationX(-(1 - mOpen) * w * mBehindScrollScale);
		// Fade example: degree 0.35 gives alpha 0.65 when closed and 1 when fully open.
		mBehind.setAlpha(mFadeEnabled ? 1 - mFadeDegree * (1 - mOpen) : 1);
		mBehind.setVisibility(mOpen > 0 || mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reapplied after layout because the width it uses is only known then.
		applyOpen();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 内容层左边的阴影
		if (mShadowDrawable != null && mShadowWidth > 0 && mOpen > 0) {
			// The shadow is drawn just left of the content's current edge, after the children, so
			// it lies over the menu.
			int left = (int) mAbove.getTranslationX();
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * Only ACTION_DOWN is intercepted; once it is, the rest of that gesture goes to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单显示时，点在内容上由本控件处理(收起菜单)
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && onContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && onContent(ev)) {
			showContent();
		}
		// Returning true while the menu shows keeps this view receiving the gesture, so ACTION_UP
		// reaches the check above.
		return mMenuShowing;
	}

	/** 菜单显示时是否点在内容层上 */
	private boolean onContent(MotionEvent ev) {
		// The content's left edge equals its translation, so an x at or to the right of it falls
		// on the content.
		return mMenuShowing && ev.getX() >= mAbove.getTranslationX();
	}
}
