/*
 * Runs no push service: init does nothing, unlike the JPush SDK, and setAliasAndTags reports 0
 * without contacting a server.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 极光推送 SDK 的替身（stand-in）：没有推送服务，只记下推送是否停止；
 * setAliasAndTags 在主线程以 0 回调。自定义消息以 ACTION_MESSAGE_RECEIVED 广播，消息内容在 EXTRA_MESSAGE。
 */
public class JPushInterface
{
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	private static boolean stopped;

	public static void init(Context context)
	{
	}

	public static void stopPush(Context context)
	{
		stopped = true;
	}

	public static void resumePush(Context context)
	{
		stopped = false;
	}

	public static boolean isPushStopped(Context context)
	{
		return stopped;
	}

	public static void onPause(Context context)
	{
	}

	public static void onResume(Context context)
	{
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback)
	{
		if (callback == null)
		{
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
