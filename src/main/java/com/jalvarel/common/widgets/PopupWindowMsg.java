/*
 * Popup tip: setLayoutId inflates the layout and installs it as the popup's content. When a
 * non-zero style id was set beforehand, it also applies that style as the animation. showMsg then
 * shows the popup below the given anchor view.
 */
package com.jalvarel.common.widgets;

import android.content.Context;
import android.view.View;

/**
 * Dialog倒三角形样式
 * 
 */
public class PopupWindowMsg extends AbstractPopupWindowMsgTip {
	private int AnimationByStyleId;

	public int getAnimationByStyleId() {
		return AnimationByStyleId;
	}

	/**
	 * 设置 Window 下弹，上弹
	 * 
	 * @param animationByStyleId
	 */
	public void setAnimationByStyleId(int animationByStyleId) {
		AnimationByStyleId = animationByStyleId;
	}

	public PopupWindowMsg(Context context) {
		super(context);
	}

	@Override
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
		v = inflate.inflate(getLayoutId(), null);
		setContentView(v);
		if (getAnimationByStyleId() != 0 && v != null)
			setAnimationStyle(getAnimationByStyleId());
		if (v == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * This is not the IMsgTipView method: this class does not implement that interface, and this
	 * version needs an anchor.
	 */
	public void showMsg(View anchor) {
		showAsDropDown(anchor);
	}
}
