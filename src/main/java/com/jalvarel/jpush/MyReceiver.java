/*
 * Passes the text of a JPush custom-message broadcast to MainActivity.instance.handlerPush. The
 * message is dropped when the action differs, the intent has no extras, or MainActivity.instance
 * is null.
 */
package com.jalvarel.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.example.liabarcarandroid.MainActivity;

/**
 * 极光推送自定义消息接收：交给主页面处理
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && bundle != null
				&& MainActivity.instance != null) {
			MainActivity.instance.handlerPush(bundle.getString(JPushInterface.EXTRA_MESSAGE));
		}
	}

}
