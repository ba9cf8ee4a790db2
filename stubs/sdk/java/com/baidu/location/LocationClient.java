/*
 * Unlike Baidu's service, positions come from Android's last known fix. They are not converted to
 * the option's coordinate type, and there are no periodic updates. No callback is made when there
 * is no fix.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * 百度定位 SDK 的替身（stand-in）：定位交给 Android 的 LocationManager（最近一次的位置：
 * 打开 GPS 时先 GPS_PROVIDER，再 NETWORK_PROVIDER）。start()/requestLocation() 各读一次，
 * 在主线程回调各监听；没有位置不回调，stop() 之后也不回调。
 */
public class LocationClient
{
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context)
	{
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option)
	{
		this.option = option;
	}

	public void start()
	{
		started = true;
		locate();
	}

	public void stop()
	{
		started = false;
	}

	/** 未 start 时不定位 */
	public void requestLocation()
	{
		if (started)
		{
			locate();
		}
	}

	private void locate()
	{
		final Location fix = lastKnown();
		if (fix == null)
		{
			return;
		}
		handler.post(new Runnable() {
			public void run()
			{
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				{
					if (!started)
					{
						return;
					}
					l.onReceiveLocation(new BDLocation(fix.getLatitude(), fix.getLongitude()));
				}
			}
		});
	}

	private Location lastKnown()
	{
		LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
		{
			return null;
		}
		try
		{
			Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		catch (SecurityException e)
		{
			return null;
		}
		catch (IllegalArgumentException e)  //没有这个定位方式
		{
			return null;
		}
	}
}
