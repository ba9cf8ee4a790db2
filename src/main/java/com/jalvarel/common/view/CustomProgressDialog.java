/*
 * A modal wait dialog whose layout is set in the constructor; show restarts the rotating animation
 * on the icon each time the dialog is displayed.
 */
package com.jalvarel.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.liabarcarandroid.R;

/**
 * 等待对话框：旋转的图标和提示文字(dialog_layout)
 */
public class CustomProgressDialog extends Dialog {
	private ImageView dialog_iv = null;

	/**
	 * @param msg 提示文字
	 * @param type 1:可按返回键取消 0:不可取消
	 */
	public CustomProgressDialog(Context context, String msg, int type) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.dialog_layout);
		dialog_iv = (ImageView) findViewById(R.id.dialog_iv);
		((TextView) findViewById(R.id.msg_tv)).setText(msg);
		// Only type 1 lets the back key cancel; any other value makes the dialog non-cancelable.
		setCancelable(type == 1);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		// Started after super.show, so the view is attached when the animation begins.
		dialog_iv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}
}
