package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：标注，只保存位置、图标与是否可拖曳 */
public class Marker extends Overlay
{
	private final LatLng position;
	private final BitmapDescriptor icon;
	private boolean draggable;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable)
	{
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.draggable = draggable;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	public void setDraggable(boolean draggable)
	{
		this.draggable = draggable;
	}

	public boolean isDraggable()
	{
		return draggable;
	}
}
