/*
 * Shows the phone's position and a car's last reported position on a map, joined by a line.
 * onCreate sets up the map and starts the location client. Each fix that reaches onReceiveLocation
 * is stored in ll, drawn as the user's point, and followed by a server request for the car's GPS
 * through RequestDataList, after which the client stops. A successful reply sets carLl and calls
 * drawMarker, which redraws the car marker, the connecting line and the user point, then moves the
 * camera to the car. The locate button restarts the client and so repeats the cycle.
 */
package com.example.liabarcarandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealActivity extends BaseActivity implements View.OnClickListener,BDLocationListener
{
	private Button real_back_btn;//返回
	
	private CustomProgressDialog dialog = null;
	private Button real_loc_btn = null;//	定位
	private MapView realMapView = null;//	地图控件
	private BaiduMap realMap = null;//地图web对象
	private LocationClient locClient = null;
	private LocationClientOption option = null;
	/**
	 * ll is set only in onReceiveLocation. carLl is set only by a successful server reply.
	 * drawMarker draws only when both are set.
	 */
	private LatLng ll = null;///设备   经纬度
	private LatLng carLl = null;///车辆   经纬度
	//车辆图标
	
	private BitmapDescriptor carBd = BitmapDescriptorFactory.fromResource(R.drawable.map_car_icon);
	/**设备位置显示模式为普通态,不显示方向**/
	private MyLocationConfiguration config = new MyLocationConfiguration(
			MyLocationConfiguration.LocationMode.NORMAL,
			false,
			null//定位图层自定义图标
			);
	/**显示定位数据:精度,位置点,方向信息等**/
	private MyLocationData locData = null;
	//画直线相关变量
	private List<LatLng> listLinePts = new ArrayList<LatLng>();
	/**
	 * One options object is reused on every redraw. Only its point list changes; the width of 5
	 * and the color stay fixed.
	 */
	private PolylineOptions ooPolygonLine = new PolylineOptions().width(5).color(0xAAFF0000);
	private MarkerOptions soPolygon = null;
	private String imei = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real);
		
		imei = this.getIntent().getStringExtra("imei");
		
		real_back_btn = (Button)this.findViewById(R.id.real_back_btn);
		real_loc_btn = (Button)this.findViewById(R.id.real_loc_btn);
		realMapView = (MapView)this.findViewById(R.id.realMapView);//获取地图控件引用
		realMap = realMapView.getMap();//获取百度地图web
		realMapView.showZoomControls(false);//不显示缩放控件
		realMapView.showScaleControl(false);//不显示比例尺
		realMap.setMyLocationEnabled(true);//开启定位图层
		realMap.setMyLocationConfigeration(config);//更新定位图层配置信息
		// Zoom 18 is applied once at startup. Later animateMap calls pass the map's current zoom,
		// so a zoom the user picks is kept when the camera moves.
		MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(18);
		realMap.setMapStatus(status);
		real_back_btn.setOnClickListener(this);
		real_loc_btn.setOnClickListener(this);
		locClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		// This activity receives the fixes. init_location runs before start so that the options
		// are in place when locating begins.
		locClient.registerLocationListener(this);//注册定位监听事件
		init_location();
		locClient.start();// 开始定位
		locClient.requestLocation();// 发起定位请求
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.real_back_btn:
			ExitActivity();
			break;
		case R.id.real_loc_btn:
			// onReceiveLocation stops the client after each fix, so restarting it here is how a
			// fresh fix, and with it a new car request, is obtained.
			locClient.start();// 开始定位
			if(carLl != null)
			{
				animateMap(carLl, realMap.getMapStatus().zoom);
			}
			break;
		}
	}
	
	/**请求车辆实时位置**/
	public void RequestDataList(boolean isDialog)
	{
		//判断网络能否访问
		if (Tools.isNetwork(this))
		{
			// The loading dialog is shown only for the first request, while carLl is still null.
			// Later refreshes run silently. Without network access nothing is sent and no message
			// is shown.
			if(isDialog)
			{
				/**获取对象时，显示加载对话框**/
				dialog = Tools.cereateProgressDialog(this,this.getResources().getString(R.string.car_control_request_real_title),0);
				dialog.show();
			}
			
			//定义访问网络接口的参数
			JSONObject rJson = new JSONObject();
			try
			{
				rJson.put("imei", imei);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(rJson, "car/realGps.do"), new ResponseResultHandler<String>()
			{
				@Override
				public void onSuccess(String t)
				{
					super.onSuccess(t);
					// The dialog field keeps the last dialog created, so a silent refresh also
					// cancels that earlier dialog.
					if(dialog!=null)
						dialog.cancel();
					try
					{
						JSONObject resultJson = new JSONObject(t);
						// The reply must carry flag "0" and numeric lat and lng. Any other flag
						// shows the error toast. A missing key throws JSONException, which is
						// caught below and shows the same toast.
						if(resultJson.getString("flag").equals("0"))
						{
							carLl = new LatLng(resultJson.getDouble("lat"), resultJson.getDouble("lng"));
							drawMarker();
						}
						else
							Tools.showToast(RealActivity.this, RealActivity.this.getResources().getString(R.string.request_error_title));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						Tools.showToast(RealActivity.this, RealActivity.this.getResources().getString(R.string.request_error_title));
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg)
				{
					super.onFailure(t, strMsg);
					if(dialog!=null)
						dialog.cancel();
					Tools.showToast(RealActivity.this, RealActivity.this.getResources().getString(R.string.request_error_title));
				}
			});
		}
	}
	/**画出人和车的位置   画线**/
	public void drawMarker()
	{
		// Nothing is drawn until both positions are known. Requests are made only after a fix has
		// set ll, so only carLl is normally in question here.
		if(ll != null && carLl != null)
		{
			//先清空地图上覆盖物
			realMap.clear();
			//开始绘图
			soPolygon = new MarkerOptions();
			// The map was cleared just before this, so each reply replaces the previous marker and
			// line instead of stacking new ones on top.
			soPolygon.position(carLl)// 设置标记的经纬度
			  .icon(carBd)//设置Marker覆盖物的图标(设置Marker覆盖物的图标，相同图案的将会使用同一个BitmapDescriptor对象)
			  .zIndex(10)// 设置Marker覆盖物的横向位置顺序，默认为0 （Marker覆盖物之间根据zIndex可以覆盖）
			  .draggable(false);// 设置Marker覆盖物是否可拖拽
			realMap.addOverlay(soPolygon);// 将标记添加到地图
			
			//清空线的点集合
			listLinePts.clear();
			listLinePts.add(ll);
			listLinePts.add(carLl);
			// The line always holds exactly two points: the user's position first, then the car's.
			ooPolygonLine.points(listLinePts);//点集合数组
			realMap.addOverlay(ooPolygonLine);// 添加覆盖物
			drawMyLocation();//画人位置
			//地图到车所在位置
			animateMap(carLl, realMap.getMapStatus().zoom);
		}
	}
	
	/**初始化坐标系:(地址信息,定位方式,扫描时间,发送信息,判断gps)**/
	private void init_location()
	{
		option = new LocationClientOption();
		option.setOpenGps(true);//是否打开GPS
		option.setCoorType("bd09ll");//设置坐标类型，这个参数最好和地图坐标一致  
		option.setAddrType("all");//返回的定位结果包含地址信息  
		// 90000 ms between periodic fixes while the client runs. onReceiveLocation stops the
		// client after the first usable fix.
		option.setScanSpan(90000);//设置扫描时间
		locClient.setLocOption(option);
	}
	/**animateMapStatus方法动画效果地移动地图
	 * zoom定位点的地图级别
	 * */
	private void animateMap(LatLng mLatlng,float zoom)
	{
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatlng, zoom);
		realMap.animateMapStatus(u);
	}

	/**更新地图界面的定位点**/
	public void drawMyLocation()
	{
		// Accuracy is fixed at 50 m instead of taken from the fix. ll must be non-null here, which
		// holds for both callers because each runs only after a fix or a draw that needs ll.
		locData = new MyLocationData.Builder()
			.accuracy(50)//设置定位数据的精度信息，单位米  
			.latitude(ll.latitude)//设置定位数据的纬度信息  
			.longitude(ll.longitude)  
			.build(); 
		realMap.setMyLocationData(locData);//设置定位数据
	}
	@Override  
	public void onReceiveLocation(BDLocation location) 
	{  
		if (location != null)
		{
			// A latitude of exactly 0 is treated as "no fix". Such results are ignored, and the
			// client keeps running until a usable one arrives.
			if(location.getLatitude() != 0)
			{
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				//根据经纬度画定位点
				drawMyLocation();
				/**根据车辆经纬度来定位，和画线**/
				if(carLl==null)
				{
					//地图到人所在位置
					animateMap(ll, realMap.getMapStatus().zoom);
					RequestDataList(true);
				}
				else
					RequestDataList(false);				
				locClient.stop();
			}
		}
	}
	
	/**页面销毁**/
	@Override
	public void onDestroy()
	{
		// 退出时销毁定位  
		locClient.stop();
		//释放MapView
		realMapView.onDestroy();
		// The location client is stopped and the MapView released before the superclass teardown.
		// The car icon's bitmap is recycled afterwards, once the map no longer draws it.
		super.onDestroy();
		//回收 bitmap 资源
		carBd.recycle();
		locClient.stop();
	}
}
