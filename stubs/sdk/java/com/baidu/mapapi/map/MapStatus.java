package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：地图状态（缩放级别与中心点） */
public class MapStatus
{
	public final float zoom;
	public final LatLng target;

	MapStatus(float zoom, LatLng target)
	{
		this.zoom = zoom;
		this.target = target;
	}
}
