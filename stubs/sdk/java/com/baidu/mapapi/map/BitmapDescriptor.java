/*
 * Holds only a resource id or a view, with no bitmap.
 */
package com.baidu.mapapi.map;

import android.view.View;

/** 百度地图 SDK 的替身（stand-in）：标注图标，只记下资源 id 或视图 */
public class BitmapDescriptor
{
	private final int resourceId;
	private final View view;
	private boolean recycled;

	BitmapDescriptor(int resourceId, View view)
	{
		this.resourceId = resourceId;
		this.view = view;
	}

	/** fromResource 所给的资源 id（fromView 为 0） */
	public int getResourceId()
	{
		return resourceId;
	}

	public View getView()
	{
		return view;
	}

	public void recycle()
	{
		recycled = true;
	}
}
