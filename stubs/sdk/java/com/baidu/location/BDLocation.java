package com.baidu.location;

/** 百度定位 SDK 的替身（stand-in）：一次定位结果 */
public class BDLocation
{
	private final double latitude, longitude;

	/**
	 * Unlike the SDK's BDLocation, which also has setters, this position is fixed once built.
	 */
	public BDLocation(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
}
