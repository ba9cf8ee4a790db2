package com.baidu.location;

/** 百度定位 SDK 的替身（stand-in）：定位参数，替身只用 openGps（是否读 GPS 的位置） */
public class LocationClientOption
{
	boolean openGps;
	String coorType, addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps)
	{
		this.openGps = openGps;
	}

	public void setCoorType(String coorType)
	{
		this.coorType = coorType;
	}

	public void setAddrType(String addrType)
	{
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan)
	{
		this.scanSpan = scanSpan;
	}
}
