/*
 * Installs a SlidingMenu as the window content the first time getSlidingMenu runs, which onCreate
 * forces. setContentView is redirected to inflate into the menu's above container, and
 * setBehindContentView inflates into the behind container; each call replaces what its container
 * held.
 */
package com.jalvarel.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.liabarcarandroid.R;

/**
 * 带侧边栏的FragmentActivity：SlidingMenu作为窗口内容，
 * setContentView放入内容层，setBehindContentView放入菜单层(两者先后均可)
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSlidingMenu();
	}

	/** 侧边栏(第一次使用时创建并设为窗口内容) */
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			mSlidingMenu.setId(R.id.slidingmenumain);
			// super is used because this class's own setContentView now targets the above
			// container.
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	/** 内容布局 */
	@Override
	public void setContentView(int layoutResID) {
		// Calling getSlidingMenu first ensures the menu exists, so mSlidingMenu is non-null for
		// the inflate on the next line.
		getSlidingMenu().getAboveContainer().removeAllViews();
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.getAboveContainer(), true);
	}

	/** 菜单布局 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().getBehindContainer().removeAllViews();
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.getBehindContainer(), true);
	}
}
