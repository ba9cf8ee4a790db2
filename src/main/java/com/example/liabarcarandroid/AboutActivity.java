/*
 * Shows a screen with three buttons. Back closes it with the slide-left exit from BaseActivity.
 * The other two both open PlatformActivity and differ only in the webType extra they pass, 0 or 1,
 * so one screen serves both pages.
 */
package com.example.liabarcarandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvarel.common.base.BaseActivity;

/**
 * 关于我们：平台介绍、用户协议
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bound in onCreate after setContentView. All three share this activity as their click
	 * listener, so onClick tells them apart by view id.
	 */
	private Button about_back_btn, about_platform_btn, about_agreement_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		about_back_btn = (Button) findViewById(R.id.about_back_btn);
		about_platform_btn = (Button) findViewById(R.id.about_platform_btn);
		about_agreement_btn = (Button) findViewById(R.id.about_agreement_btn);

		about_back_btn.setOnClickListener(this);
		about_platform_btn.setOnClickListener(this);
		about_agreement_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_back_btn:
			ExitActivity();
			break;
		case R.id.about_platform_btn:
			//平台介绍
			StartPlatform(0);
			break;
		case R.id.about_agreement_btn:
			//用户协议
			StartPlatform(1);
			break;
		}
	}

	/**
	 * 打开网页页面，webType：0关于页面，1协议页面
	 */
	public void StartPlatform(int webType) {
		Intent intent = new Intent(this, PlatformActivity.class);
		intent.putExtra("webType", webType);
		startActivity(intent);
		// Runs after startActivity so the slide-in-from-right animation applies to this
		// transition, the mirror of the slide-left animation ExitActivity uses.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

}
