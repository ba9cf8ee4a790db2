package com.baidu.navisdk;

/** 百度导航 SDK 的替身（stand-in）：导航的起点或终点 */
public class BNaviPoint
{
	public enum CoordinateType
	{
		BD09_MC, BD09LL
	}

	private final double longitude, latitude;
	private final String name;
	private final CoordinateType coordinateType;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType)
	{
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.coordinateType = coordinateType;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public String getName()
	{
		return name;
	}

	public CoordinateType getCoordinateType()
	{
		return coordinateType;
	}
}
