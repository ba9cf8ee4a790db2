package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：生成地图状态改变 */
public class MapStatusUpdateFactory
{
	public static MapStatusUpdate zoomTo(float zoom)
	{
		return new MapStatusUpdate(zoom, null);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom)
	{
		return new MapStatusUpdate(zoom, target);
	}
}
