/*
 * Reports whether the device has an active, connected network via ConnectivityManager; no active
 * network gives false.
 */
package com.jalvarel.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送相关工具
 */
public class ExampleUtil {

	/**
	 * 当前是否有网络连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
