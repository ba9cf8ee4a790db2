/*
 * initEngine reports engine success at once and always rejects key authorization with -1.
 * launchNavigator plans no route and passes only the two points' coordinates, names and types to
 * onJumpToNavigator.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

/**
 * 百度导航 SDK 的替身（stand-in）：initEngine 在主线程报引擎就绪；百度的 key 鉴权要连百度的授权服务器，这里做不到，鉴权一律拒绝；
 * launchNavigator 不算路，把两点和坐标类型放进 Bundle（start_lat、start_lng、start_name、start_type、end_lat、end_lng、end_name、end_type）交给 onJumpToNavigator。
 */
public class BaiduNaviManager
{
	private static BaiduNaviManager instance;

	public interface OnStartNavigationListener
	{
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private BaiduNaviManager()
	{
	}

	public static synchronized BaiduNaviManager getInstance()
	{
		if (instance == null)
		{
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	public void initEngine(Activity activity, String sdcardRootPath, final BNaviEngineManager.NaviEngineInitListener engineListener,
			final LBSAuthManagerListener authListener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				if (engineListener != null)
				{
					engineListener.engineInitStart();
					engineListener.engineInitSuccess();
				}
				if (authListener != null)
				{
					authListener.onAuthResult(-1, "这里连不上百度授权服务器，key 鉴权无法进行");
				}
			}
		});
	}

	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int mode, boolean realGps, int strategy,
			OnStartNavigationListener listener)
	{
		Bundle bundle = new Bundle();
		bundle.putDouble("start_lat", start.getLatitude());
		bundle.putDouble("start_lng", start.getLongitude());
		bundle.putString("start_name", start.getName());
		bundle.putString("start_type", start.getCoordinateType().name());
		bundle.putDouble("end_lat", end.getLatitude());
		bundle.putDouble("end_lng", end.getLongitude());
		bundle.putString("end_name", end.getName());
		bundle.putString("end_type", end.getCoordinateType().name());
		listener.onJumpToNavigator(bundle);
	}
}
