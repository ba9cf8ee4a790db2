package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：标注选项 */
public class MarkerOptions extends OverlayOptions
{
	private LatLng position;
	private BitmapDescriptor icon;
	private int zIndex;
	private boolean draggable;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		this.draggable = draggable;
		return this;
	}

	Overlay newOverlay()
	{
		if (position == null || icon == null)
		{
			throw new IllegalArgumentException("when you add marker, you must set the position and icon");
		}
		return new Marker(position, icon, zIndex, draggable);
	}
}
