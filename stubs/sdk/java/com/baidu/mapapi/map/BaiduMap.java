package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/** 百度地图 SDK 的替身（stand-in）：地图对象，只保存所给的覆盖物、监听、状态与定位数据，不绘制 */
public class BaiduMap
{
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(12f, null);
	private boolean buildingsEnabled, myLocationEnabled;
	private MyLocationConfiguration locationConfig;
	private MyLocationData locationData;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap()
	{
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public void setBuildingsEnabled(boolean enabled)
	{
		buildingsEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config)
	{
		locationConfig = config;
	}

	public void setMyLocationData(MyLocationData data)
	{
		locationData = data;
	}

	public MyLocationData getMyLocationData()
	{
		return locationData;
	}

	public MapStatus getMapStatus()
	{
		return status;
	}

	public void setMapStatus(MapStatusUpdate update)
	{
		status = update.apply(status);
	}

	/** 动画移动：替身直接到位 */
	public void animateMapStatus(MapStatusUpdate update)
	{
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options)
	{
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** 地图上现有的覆盖物（只读） */
	public List<Overlay> getOverlays()
	{
		return Collections.unmodifiableList(overlays);
	}

	/**
	 * Here clear() removes only the overlays and keeps any shown info window, whereas the SDK's
	 * clear() also removes the info window.
	 */
	public void clear()
	{
		overlays.clear();
	}

	public void showInfoWindow(InfoWindow window)
	{
		infoWindow = window;
	}

	public void hideInfoWindow()
	{
		infoWindow = null;
	}

	public InfoWindow getInfoWindow()
	{
		return infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		markerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener()
	{
		return markerClickListener;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mapClickListener = listener;
	}
}
