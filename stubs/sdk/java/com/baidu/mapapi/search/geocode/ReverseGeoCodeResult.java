package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** 百度地理编码 SDK 的替身（stand-in）：坐标查地址的结果（没找到时 error 为 RESULT_NOT_FOUND，地址为 null） */
public class ReverseGeoCodeResult extends SearchResult
{
	private final LatLng location;
	private final String address;

	ReverseGeoCodeResult(LatLng location, String address)
	{
		this.location = location;
		this.address = address;
		if (address == null)
		{
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	/** 所查的坐标 */
	public LatLng getLocation()
	{
		return location;
	}

	public String getAddress()
	{
		return address;
	}
}
