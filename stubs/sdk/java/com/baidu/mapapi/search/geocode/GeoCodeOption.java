package com.baidu.mapapi.search.geocode;

/** 百度地理编码 SDK 的替身（stand-in）：地址查坐标的参数 */
public class GeoCodeOption
{
	String city, address;

	public GeoCodeOption city(String city)
	{
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address)
	{
		this.address = address;
		return this;
	}
}
