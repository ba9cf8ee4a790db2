package com.baidu.mapapi.map;

/** 百度地图 SDK 的替身（stand-in）：地图覆盖物的基类 */
public abstract class Overlay
{
	int zIndex;

	public int getZIndex()
	{
		return zIndex;
	}
}
