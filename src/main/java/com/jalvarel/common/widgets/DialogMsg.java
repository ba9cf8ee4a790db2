/*
 * Concrete dialog tip: setLayoutId inflates the layout into v and applies any animation style to
 * the window. showMsg then installs v as the content view and shows the dialog. Call
 * setAnimationByStyleId before setLayoutId, since the style is read only there. setLayoutId must
 * also precede showMsg, which throws while v is null.
 */
package com.jalvarel.common.widgets;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog倒三角形样式
 * 
 */
public class DialogMsg extends AbstractDialogMsgTip {
	/**
	 * Zero means no animation; any other value is passed to the window as an animation style
	 * resource.
	 */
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

	public DialogMsg(Context context) {
		super(context);
	}

	public DialogMsg(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
		v = inflate.inflate(getLayoutId(), null);
		if (getAnimationByStyleId() != 0 && v != null)
			getWindow().setWindowAnimations(getAnimationByStyleId());
		if (v == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * 参数选择范 Gravity.LEFT|Gravity.RIGHT Gravity.TOP|Gravity.BOTTOM
	 * 
	 * @param gravity
	 */
	public void setGravity(int gravity) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.gravity = gravity;
		// Handing the edited params back through onWindowAttributesChanged makes the window apply
		// the new gravity.
		onWindowAttributesChanged(lp);
	}

	@Override
	public void showMsg() {
		if (v == null) {
			throw new NullPointerException();
		}
		setContentView(v);
		show();
	}

}
