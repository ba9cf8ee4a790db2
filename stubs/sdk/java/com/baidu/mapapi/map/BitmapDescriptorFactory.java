package com.baidu.mapapi.map;

import android.view.View;

/** 百度地图 SDK 的替身（stand-in）：生成图标，无需 Context */
public class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromView(View view)
	{
		return new BitmapDescriptor(0, view);
	}
}
