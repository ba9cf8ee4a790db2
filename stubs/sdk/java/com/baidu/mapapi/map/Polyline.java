package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：折线，只保存点、宽度与颜色 */
public class Polyline extends Overlay
{
	private final List<LatLng> points;
	private final int width, color;

	Polyline(List<LatLng> points, int width, int color)
	{
		this.points = points;
		this.width = width;
		this.color = color;
	}

	public List<LatLng> getPoints()
	{
		return points;
	}
}
