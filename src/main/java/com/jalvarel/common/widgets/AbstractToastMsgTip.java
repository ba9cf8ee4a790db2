/*
 * Base for toast tips that follow the dialog tip's pattern. The inflater comes from the context at
 * construction, subclasses inflate v in setLayoutId, and findViewById searches only v. exit
 * finishes the context when it is an Activity.
 */
package com.jalvarel.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Dialog倒三角形样式
 * 
 */
public abstract class AbstractToastMsgTip extends Toast implements IMsgTipView {
	protected LayoutInflater inflate = null;
	protected Context mContext = null;
	protected int layoutId;
	protected View v;

	public int getLayoutId() {
		return layoutId;
	}

	/**
	 * Only a context constructor is offered here, since this base takes no theme.
	 */
	public AbstractToastMsgTip(Context context) {
		super(context);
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
	public View findViewById(int id) {
		// Returns null until a subclass has inflated v.
		if (v != null) {
			return v.findViewById(id);
		} else {
			return null;
		}

	}

	@Override
	public abstract void setLayoutId(int layoutId);

	/**
	 * 退出
	 */
	protected void exit() {
		// Casting a context that is not an Activity throws, and the catch makes exit do nothing.
		try {
			Activity relyActivity = (Activity) mContext;
			relyActivity.finish();
		} catch (Exception e) {

		}
	}
}
