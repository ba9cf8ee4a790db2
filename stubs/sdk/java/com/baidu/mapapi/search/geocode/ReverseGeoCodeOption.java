package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** 百度地理编码 SDK 的替身（stand-in）：坐标查地址的参数 */
public class ReverseGeoCodeOption
{
	LatLng location;

	public ReverseGeoCodeOption location(LatLng location)
	{
		this.location = location;
		return this;
	}
}
