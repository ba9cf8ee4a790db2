package com.baidu.mapapi.map;

/** 百度地图 SDK 的替身（stand-in）：定位图层的显示方式 */
public class MyLocationConfiguration
{
	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	/**
	 * Only NORMAL exists here; Baidu's LocationMode also has FOLLOWING and COMPASS.
	 */
	public enum LocationMode
	{
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker)
	{
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
