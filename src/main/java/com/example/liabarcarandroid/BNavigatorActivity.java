/*
 * Shows a full-screen Baidu map built in code and reads start and end coordinates from four Intent
 * doubles. It marks both points with icons, joins them with a straight polyline and centers the
 * camera between them at zoom 15. The two marker icons are created when the instance is
 * constructed and are recycled in onDestroy after the MapView is destroyed.
 */
package com.example.liabarcarandroid;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalvarel.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页面：在地图上显示起点、终点及两点间的路线，返回键关闭
 */
public class BNavigatorActivity extends BaseActivity {

	private MapView naviMapView = null;//地图控件

	private BaiduMap naviMap = null;

	//起点、终点图标
	private BitmapDescriptor startBd = BitmapDescriptorFactory.fromResource(R.drawable.map_find_icon);
	private BitmapDescriptor endBd = BitmapDescriptorFactory.fromResource(R.drawable.map_car_icon);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The MapView is created in code rather than inflated, and it becomes the whole content
		// view.
		naviMapView = new MapView(this);
		setContentView(naviMapView);
		naviMap = naviMapView.getMap();
		naviMapView.showZoomControls(false);//不显示缩放控件
		naviMapView.showScaleControl(false);//不显示比例尺

		//导航起点、终点
		LatLng start = new LatLng(getIntent().getDoubleExtra("start_lat", 0), getIntent().getDoubleExtra("start_lng", 0));
		// Missing extras default to 0, so an Intent without them places that point at latitude 0,
		// longitude 0.
		LatLng end = new LatLng(getIntent().getDoubleExtra("end_lat", 0), getIntent().getDoubleExtra("end_lng", 0));

		naviMap.addOverlay(new MarkerOptions().position(start).icon(startBd).zIndex(10).draggable(false));
		naviMap.addOverlay(new MarkerOptions().position(end).icon(endBd).zIndex(10).draggable(false));

		//画出两点间的路线
		List<LatLng> listLinePts = new ArrayList<LatLng>();
		listLinePts.add(start);
		listLinePts.add(end);
		// The line holds only the two end points, so it is a straight segment between them, not a
		// routed path.
		naviMap.addOverlay(new PolylineOptions().width(5).color(0xAAFF0000).points(listLinePts));

		//地图移到路线中点
		LatLng center = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
		// Arithmetic midpoint of the two coordinates; for example, latitudes 30.6 and 30.7 give
		// 30.65.
		naviMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, 15));
	}

	@Override
	protected void onDestroy() {
		//释放MapView
		naviMapView.onDestroy();
		// The icons are recycled only after the MapView has been destroyed and the superclass has
		// unregistered this activity.
		super.onDestroy();
		//回收 bitmap 资源
		startBd.recycle();
		endBd.recycle();
	}

}
