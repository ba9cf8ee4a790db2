/*
 * Registers each activity with the application's list when it is created and removes it when it is
 * destroyed. ExitActivity closes the activity with a slide-left animation.
 */
package com.jalvarel.common.base;

import android.app.Activity;
import android.os.Bundle;

import com.example.liabarcarandroid.R;

/**
 * 界面基类：登记到JalvaRelApplication，提供带动画的关闭
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// gAppContext is set in the Application's onCreate; if it is still null, registration is
		// skipped.
		if (JalvaRelApplication.gAppContext != null) {
			JalvaRelApplication.gAppContext.addActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (JalvaRelApplication.gAppContext != null) {
			JalvaRelApplication.gAppContext.removeActivity(this);
		}
		super.onDestroy();
	}

	/**
	 * 关闭当前界面(向左滑出)
	 */
	public void ExitActivity() {
		// The transition override must follow finish() to apply to this closing.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
