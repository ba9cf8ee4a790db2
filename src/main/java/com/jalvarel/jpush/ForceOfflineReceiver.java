/*
 * Shows a dialog on the front activity saying the account has gone offline, with a message chosen
 * by the intent's type extra. Confirming calls the main screen's CancelAccount. If no activity is
 * available, or the chosen one is finishing, the broadcast is dropped, because a dialog needs a
 * live window.
 */
package com.jalvarel.jpush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.example.liabarcarandroid.MainActivity;
import com.example.liabarcarandroid.R;
import com.jalvarel.common.base.JalvaRelApplication;

/**
 * 强制下线广播接收：提示账号已下线，确认后注销并回到登录页面
 */
public class ForceOfflineReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//对话框依附最前面的界面，其他界面都在主页面之上，没有时用主页面
		Activity topActivity = JalvaRelApplication.gAppContext.getTopActivity();
		if (topActivity == null) {
			topActivity = MainActivity.instance;
		}
		// Showing a dialog on a finishing activity's window can throw, so the broadcast is
		// dropped.
		if (topActivity == null || topActivity.isFinishing()) {
			return;
		}
		// A missing type extra or any value other than "0" selects the second message, because
		// "0".equals(null) is false.
		Resources re = topActivity.getResources();
		//type为0：账号在别处登录，其他：账号被停用等
		int content = "0".equals(intent.getStringExtra("type")) ? R.string.offline_dialog_content_title1
				: R.string.offline_dialog_content_title2;

		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
		builder.setTitle(re.getString(R.string.offline_dialog_title));
		builder.setMessage(re.getString(content));
		// Neither back nor an outside touch closes it; the user must confirm.
		builder.setCancelable(false);
		builder.setPositiveButton(re.getString(R.string.offline_dialog_login_title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//注销账号，打开登录页面
				MainActivity.instance.CancelAccount();
			}
		});
		builder.show();
	}

}
