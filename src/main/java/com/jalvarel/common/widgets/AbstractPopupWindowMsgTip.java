/*
 * Base for popup tips: subclasses implement setLayoutId to inflate v with the inflater taken from
 * the context at construction. findViewById searches only v and returns null before then. exit
 * finishes the context when it is an Activity.
 */
package com.jalvarel.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Dialog倒三角形样式
 * 
 */
public abstract class AbstractPopupWindowMsgTip extends PopupWindow {
	protected LayoutInflater inflate = null;
	protected Context mContext = null;
	protected View v;
	protected int layoutId;

	public int getLayoutId() {
		return layoutId;
	}

	public AbstractPopupWindowMsgTip(Context context) {
		super(context);
		mContext = context;
		inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 获取 View
	 * 
	 * @param id
	 */
	public View findViewById(int id) {
		if (v != null) {
			return v.findViewById(id);
		} else {
			return null;
		}

	}

	public abstract void setLayoutId(int layoutId);

	/**
	 * 退出
	 */
	protected void exit() {
		// A context that is not an Activity makes the cast throw, and the catch turns exit into a
		// no-op.
		try {
			Activity relyActivity = (Activity) mContext;
			relyActivity.finish();
		} catch (Exception e) {

		}
	}
}
