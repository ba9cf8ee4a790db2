/*
 * A settings screen whose back, personal-info and exit buttons are dispatched by view id in
 * onClick. Exit inflates a custom layout into a Dialog that back presses and outside touches
 * cannot dismiss, so only its two text buttons close it. Confirming dismisses the dialog and then
 * calls CancelAccount on the static MainActivity.instance.
 */
package com.example.liabarcarandroid;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;

/**
 * 设置：个人资料、退出系统
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Cached in onCreate, and showExitDialog reads its strings through it, so the dialog can only
	 * be built after onCreate has run.
	 */
	private Resources re = null;

	private Button set_back_btn, set_personal_btn, set_exit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		re = getResources();

		set_back_btn = (Button) findViewById(R.id.set_back_btn);
		set_personal_btn = (Button) findViewById(R.id.set_personal_btn);
		set_exit_btn = (Button) findViewById(R.id.set_exit_btn);

		set_back_btn.setOnClickListener(this);
		set_personal_btn.setOnClickListener(this);
		set_exit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.set_back_btn:
			ExitActivity();
			break;
		case R.id.set_personal_btn:
			//个人资料
			startActivity(new Intent(this, PersonalActivity.class));
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.set_exit_btn:
			showExitDialog();
			break;
		}
	}

	/**
	 * 退出系统提示
	 */
	public void showExitDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.exit_sys_layout, null);
		// The message view is found under the tv_update_content id in the exit layout, and its
		// text is set below.
		TextView tv_exit_content = (TextView) dialogView.findViewById(R.id.tv_update_content);
		TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
		TextView tv_complete = (TextView) dialogView.findViewById(R.id.tv_complete);

		tv_exit_content.setText(re.getString(R.string.dialog_exit_sys_ts));
		tv_cancle.setText(re.getString(R.string.dialog_cancel_title));
		tv_complete.setText(re.getString(R.string.dialog_confirm_title));

		final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		// With both cancel paths off, the dialog stays up until one of the two listeners below
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();

		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//确认退出：注销账号，回到登录页面
		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before CancelAccount runs. MainActivity.instance must be
				// non-null here, or this line throws a NullPointerException.
				dialog.dismiss();
				MainActivity.instance.CancelAccount();
			}
		});
	}

}
