package com.baidu.mapapi.model;

/** 百度地图 SDK 的替身（stand-in）：经纬度点 */
public class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String toString()
	{
		return latitude + "," + longitude;
	}
}
