package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：折线选项 */
public class PolylineOptions extends OverlayOptions
{
	private List<LatLng> points;
	private int width = 5, color = 0xFF000000;

	public PolylineOptions points(List<LatLng> points)
	{
		this.points = points;
		return this;
	}

	public PolylineOptions width(int width)
	{
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color)
	{
		this.color = color;
		return this;
	}

	/** 取点的副本：调用者之后改动自己的列表不影响已加的折线 */
	Overlay newOverlay()
	{
		if (points == null || points.size() < 2)
		{
			throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
		}
		return new Polyline(new ArrayList<LatLng>(points), width, color);
	}
}
