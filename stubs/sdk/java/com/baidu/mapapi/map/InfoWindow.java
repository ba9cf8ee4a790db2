package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：信息窗，只保存内容、位置与点击监听 */
public class InfoWindow
{
	private final BitmapDescriptor bd;
	private final LatLng position;
	private final int yOffset;
	private final OnInfoWindowClickListener listener;

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener)
	{
		this.bd = bd;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	/** 信息窗显示的视图（fromView 所给） */
	public View getView()
	{
		return bd.getView();
	}

	public OnInfoWindowClickListener getListener()
	{
		return listener;
	}
}
