package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：地图状态的一次改变（空项不改） */
public class MapStatusUpdate
{
	private final Float zoom;
	private final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target)
	{
		this.zoom = zoom;
		this.target = target;
	}

	MapStatus apply(MapStatus old)
	{
		return new MapStatus(zoom != null ? zoom : old.zoom, target != null ? target : old.target);
	}
}
