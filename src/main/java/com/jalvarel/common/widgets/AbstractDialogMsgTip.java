/*
 * Base for dialog tips that show their own inflated view. Subclasses implement setLayoutId to
 * store layoutId and inflate v, using the inflater fetched from the context at construction.
 * findViewById is redirected to v, so lookups return null until setLayoutId has run. exit finishes
 * the hosting Activity when the context is one.
 */
package com.jalvarel.common.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Dialog倒三角形样式
 * 
 */
public abstract class AbstractDialogMsgTip extends Dialog implements
		IMsgTipView {
	protected LayoutInflater inflate = null;
	protected Context mContext = null;
	protected int layoutId;
	protected View v;

	public int getLayoutId() {
		return layoutId;
	}

	public AbstractDialogMsgTip(Context context) {
		super(context);
		mContext = context;
		inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public AbstractDialogMsgTip(Context context, int theme) {
		super(context, theme);
		mContext = context;
		inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.cancel();
		}
	};
	protected DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			dialog.dismiss();
		}
	};

	/**
	 * 获取 View
	 * 
	 * @param id
	 */
	@Override
	public View findViewById(int id) {
		// Searches the inflated tip view rather than the dialog window, so ids resolve as soon as
		// v exists, even before it is set as content.
		if (v != null) {
			return v.findViewById(id);
		} else {
			return null;
		}

	}

	/**
	 * 退出
	 */
	protected void exit() {
		// If mContext is not an Activity, the cast throws and the catch swallows it, so exit then
		// does nothing.
		try {
			Activity relyActivity = (Activity) mContext;
			relyActivity.finish();
		} catch (Exception e) {

		}
	}

	@Override
	public abstract void setLayoutId(int layoutId);

}
