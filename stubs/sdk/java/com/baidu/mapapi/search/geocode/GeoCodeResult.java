package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** 百度地理编码 SDK 的替身（stand-in）：地址查坐标的结果（没找到时 error 为 RESULT_NOT_FOUND，坐标为 null） */
public class GeoCodeResult extends SearchResult
{
	private final LatLng location;
	private final String address;

	GeoCodeResult(LatLng location, String address)
	{
		this.location = location;
		this.address = address;
		if (location == null)
		{
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public LatLng getLocation()
	{
		return location;
	}

	public String getAddress()
	{
		return address;
	}
}
