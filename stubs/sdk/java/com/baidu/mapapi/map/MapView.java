package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** 百度地图 SDK 的替身（stand-in）：地图控件，只持有一个 BaiduMap，不绘制地图 */
public class MapView extends FrameLayout
{
	private final BaiduMap map = new BaiduMap();
	private boolean zoomControls = true, scaleControl = true;

	public MapView(Context context)
	{
		super(context);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaiduMap getMap()
	{
		return map;
	}

	public void showZoomControls(boolean show)
	{
		zoomControls = show;
	}

	public void showScaleControl(boolean show)
	{
		scaleControl = show;
	}

	public void onDestroy()
	{
		map.clear();
		map.hideInfoWindow();
	}
}
