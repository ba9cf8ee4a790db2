/*
 * Hosts the main screen: a map and a list of nearby records fetched from the server, a type
 * filter, store search and account upkeep. Each location fix or user action calls RequestDataList,
 * whose response goes to HandlerData; that fills items and listItems, then drawMarker adds one
 * marker per record in items. Tapping a marker builds an info window from items[markerIndex] and
 * starts a reverse geocode, whose callback posts REFRESH so the handler rebuilds the window with
 * the address. The same handler runs silent re-login and push alias setup. The static instance
 * serves as context for helpers.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.jalvarel.common.adapter.ListAdapter;
import com.jalvarel.common.adapter.StoreListAdapter;
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.fragment.BaseSlidingFragmentActivity;
import com.jalvarel.fragment.SlidingMenu;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;
import com.jalvarel.jpush.ExampleUtil;
import com.jalvarel.update.UpdateManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 * */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class MainActivity extends BaseSlidingFragmentActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,BDLocationListener,OnGetGeoCoderResultListener
{
	// Set as the last step of onCreate, so code that uses it as a context (toasts, RequestLogin's
	// network checks, CancelAccount's intent) relies on onCreate having finished.
	public static MainActivity instance=null;
	// Handler message code for setting the push alias; the alias callback reposts the same code
	// when it retries.
	private final static int MSG_SET_ALIAS      =  1001;
	
	private Resources re=null;
	private CustomProgressDialog dialog=null;
	
	// Refreshed by SetUserInfo after a successful login and cleared by ClearUserInfo in
	// CancelAccount.
	public LeftFragment mFrag=null;  //侧边栏主菜单
	
	// mainList shows listItems; storeList shows storeListItems, the keyword search results.
	private ListView mainList=null,
					  storeList=null;
	private ListAdapter adapter=null;  //列表适配器
	private StoreListAdapter storeAdapter=null;
	private SlidingMenu mSlidingMenu=null;  //侧边栏控件
	
	private FrameLayout main_map_fl=null;
	private LinearLayout main_menu_relative=null;
	private MapView mainMapView=null;
	private BaiduMap mainMap=null;
	private EditText main_store_et=null;
	private TextView main_toast_tv=null;
	private Button main_menu_btn=null,
				   main_search_btn=null,
				   main_cancelS_btn=null,
				   main_change_btn=null,
				   main_loc_btn=null;
	
	private RadioButton main_menu_tcc_rb=null,
						main_menu_car_rb=null,
						main_menu_cdz_rb=null;
	private UpdateManager updateManager=null;
	
	public boolean isUpdate=true;
	
	//用来存放百度地图标注物引用的集合
	private List<Marker> mMarkerList=new ArrayList<Marker>();
	// items holds every record from the last list response; listItems is the subset whose type
	// equals cType; storeListItems holds store search hits. The adapters wrap these list objects
	// directly, so they are only cleared and refilled, never reassigned.
	private List<JSONObject> items=new ArrayList<JSONObject>(),
							 listItems=new ArrayList<JSONObject>(),
							 storeListItems=new ArrayList<JSONObject>();
	
	// Current type filter, set by the radio buttons: 0 for tcc, 1 for cdz, 2 for car. It starts at
	// 2, the value the car button sets.
	private int cType=2;
	
	// Sent as userId in the list request; "-1" while no store is chosen, set from a chosen search
	// row, reset by the cancel button.
	private String busiId="-1";
	
	// Becomes true after the first successful list response. Until then list requests show a
	// progress dialog and checking a type tab triggers a request.
	private boolean isSuccess=false;
	
	// Scratch reference reused by the loops in filterData and HandlerData.
	private JSONObject json=null;
	
	//当前所在地定位经纬度
	public LatLng ll=null;
	// Position at which the last location-driven list request was made; onReceiveLocation compares
	// each new fix against it for the 200 m threshold.
	private LatLng upLl=null;
	
	//百度地图资源
	private BitmapDescriptor tccBd=BitmapDescriptorFactory.fromResource(R.drawable.map_tcc_icon),
							 carBd=BitmapDescriptorFactory.fromResource(R.drawable.map_car_icon),
							 cdzBd=BitmapDescriptorFactory.fromResource(R.drawable.map_cdz_icon),
							 findBd=BitmapDescriptorFactory.fromResource(R.drawable.map_find_icon);
	
	//标注物经纬度
    private LatLng sLatLng=null;
	// soPolygon, sMarker and drawJson are scratch values reused for each marker inside drawMarker.
	private MarkerOptions soPolygon=null;
	private Marker  sMarker=null;
	private JSONObject  drawJson=null;
	
	//地图用户图标配置
	private MyLocationConfiguration config=new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null);
	private MyLocationData locData=null;
	
	//定位
	public LocationClient locClient=null;
	private LocationClientOption option=null;
	
	//查找位置经纬度
	private LatLng findLl=null;
	// Request code for the search screen, matched in onActivityResult.
	private final int FIND_SUCCESS=10;
	
	private TextView map_name_tv=null,
					 map_price_tv=null,
					 map_xh_tv=null,
					 map_time_tv=null,
					 map_address_tv=null,
					 map_length_tv=null;
	
	//弹出气泡
	private InfoWindow mInfoWindow=null;  
	// Built on each marker tap and reused when the handler rebuilds the window, so the rebuilt
	// window still opens the detail of markerJson.
	private InfoWindow.OnInfoWindowClickListener listener=null;    
	private LayoutInflater inflater=null;
	// Inflated anew by each popMapDialog. The info window is a bitmap made from this view, so text
	// changes only show once the window is rebuilt from it.
	private View layout=null;
	// True after a popup is built; a plain map tap clears it, so a geocode result that arrives
	// late does not reopen a dismissed window.
	private boolean isShow=false;
	private LatLng markerLl=null;  //点击标注获取的经纬度
	private JSONObject markerJson=null;  //点击的标注
	// Index of the tapped marker, valid for both items and mMarkerList because drawMarker keeps
	// the two aligned.
	private int markerIndex=0;
	
	private Handler mHandler=null;
	// Handler message codes: REFRESH redraws the popup with the geocoded address, REQUEST runs a
	// silent login.
	private final int REFRESH=0,
					  REQUEST=6;
	
	//逆地理编译
	private GeoCoder mSearch=null;
	// Written by the reverse geocode callback and read by the REFRESH branch of the handler.
	private String address="";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		InitSlidingMenu();
		setContentView(R.layout.activity_main);
		// Starts the navigation engine with the SD card directory; the init and auth listeners
		// have empty bodies, so their results are ignored.
		BaiduNaviManager.getInstance().initEngine(this, Tools.getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int status, String msg) {
               
            }
        });
		
		// Cached resources, used for every string lookup in this class.
		re=getResources();
		
		updateManager=new UpdateManager(this);
		
		main_map_fl=(FrameLayout)findViewById(R.id.main_map_fl);
		mainMapView=(MapView)findViewById(R.id.mainMapView);
		main_store_et=(EditText)findViewById(R.id.main_store_et);
		main_toast_tv=(TextView)findViewById(R.id.main_toast_tv);
		main_menu_btn=(Button)findViewById(R.id.main_menu_btn);
		main_cancelS_btn=(Button)findViewById(R.id.main_cancelS_btn);
		main_change_btn=(Button)findViewById(R.id.main_change_btn);
		main_loc_btn=(Button)findViewById(R.id.main_loc_btn);
		main_search_btn=(Button)findViewById(R.id.main_search_btn);
		main_menu_relative=(LinearLayout)findViewById(R.id.main_menu_relative);
		main_menu_tcc_rb=(RadioButton)findViewById(R.id.main_menu_tcc_rb);
		main_menu_car_rb=(RadioButton)findViewById(R.id.main_menu_car_rb);
		main_menu_cdz_rb=(RadioButton)findViewById(R.id.main_menu_cdz_rb);
		mainList=(ListView)findViewById(R.id.mainList);
		storeList=(ListView)findViewById(R.id.storeList);
		
		// Adapters take the same list objects that HandlerData, filterData and RequestStoreList
		// fill, so those methods only need notifyDataSetChanged.
		adapter=new ListAdapter(this,listItems);
		mainList.setAdapter(adapter);
		
		storeAdapter=new StoreListAdapter(this,storeListItems);
		storeList.setAdapter(storeAdapter);
		
		main_menu_tcc_rb.setOnCheckedChangeListener(this);
		main_menu_car_rb.setOnCheckedChangeListener(this);
		main_menu_cdz_rb.setOnCheckedChangeListener(this);
		main_cancelS_btn.setOnClickListener(this);
		main_toast_tv.setOnClickListener(this);
		main_menu_btn.setOnClickListener(this);
		main_change_btn.setOnClickListener(this);
		main_loc_btn.setOnClickListener(this);
		main_search_btn.setOnClickListener(this);
		
		mainMap=mainMapView.getMap();
		mainMap.setBuildingsEnabled(true); 
		// Enables the my-location layer that drawMyLocation feeds, in NORMAL mode with no custom
		// icon.
		mainMap.setMyLocationEnabled(true);
        mainMap.setMyLocationConfigeration(config);
        
        // Opens at zoom 17; later moves pass the current zoom, so only the center changes
        // afterwards.
        mainMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        mainMapView.showZoomControls(false);
        mainMapView.showScaleControl(false);
        
        // Hides the first ImageView among the map view's direct children and stops there; later
        // ImageView children are left visible.
        for(int i=0;i<mainMapView.getChildCount();i++)
        {
        	if(mainMapView.getChildAt(i) instanceof ImageView)
        	{
        		mainMapView.getChildAt(i).setVisibility(View.GONE);
        		break;
        	}
        }
        
        inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Markers not in mMarkerList, such as the search-result marker, are consumed without a
    	// popup. For a listed marker the reverse geocode is started first and runs asynchronously;
    	// the popup is shown at once with the stored address and rebuilt by the REFRESH message
    	// when the geocode answers.
    	mainMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
            	if(!(mMarkerList.indexOf(marker)==-1))
            	{
            		markerIndex=mMarkerList.indexOf(marker);
            		markerLl=marker.getPosition(); 
                	mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(markerLl));
                    
                    popMapDialog();
                    
                    // Reads markerJson when clicked, which is the record of the most recently
                    // built popup.
                    listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							toDetail(markerJson);
						}
        			};
        			
                    // The window is drawn from a bitmap snapshot of layout and placed 50 pixels
                    // above the marker position.
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), markerLl, -50, listener);
                    mainMap.showInfoWindow(mInfoWindow);
                    
                    // Recenters on the marker while keeping the current zoom.
                    animateMap(markerLl,mainMap.getMapStatus().zoom);
            	}
                return true;
            }
        });
    	
    	// A plain map tap dismisses the popup and clears isShow; POI taps return false and get no
    	// handling here.
    	mainMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			public void onMapClick(LatLng arg0) {
				isShow=false;
				mainMap.hideInfoWindow();
			}
		});
    	
    	// Only the IME search action is consumed: non-empty text starts a store search, empty text
    	// shows a prompt toast. Other actions return false and fall through to default handling.
    	main_store_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(main_store_et.getText().toString().length()>0)
					{
						RequestStoreList();
					}
					else
					{
						Tools.showToast(instance, "请输入搜索关键字");
					}
					return true;
				} else {
					return false;
				}
			}
		});
    	
    	mainList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions index listItems because mainList's adapter is built on that list.
				toDetail(listItems.get(position));
			}
		});
    	
    	// Choosing a store puts its name in the box, filters the list by its userId and shows the
    	// cancel button. The search results are then hidden and cleared. If either key is missing,
    	// the JSONException skips every later step, so nothing changes on screen.
    	storeList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try
				{
					main_store_et.setText(storeListItems.get(position).getString("name"));
					busiId=storeListItems.get(position).getString("userId");
					RequestDataList(true);
					
					main_cancelS_btn.setVisibility(View.VISIBLE);
					storeList.setVisibility(View.GONE);
					storeListItems.clear();
					storeAdapter.notifyDataSetChanged();
				}
				catch (JSONException e) {
					e.printStackTrace();
					}
			}
		});
    	
    	// Created in onCreate on the main thread, so every message, including those posted from
    	// the geocoder and the push callback, is handled on the UI thread in arrival order.
    	mHandler=new Handler()
    	{
            public void handleMessage(Message msg)
            {
            	super.handleMessage(msg);
            	switch(msg.what)
            	{
            		case REFRESH:  //刷新地址
            			// Skips the redraw when the popup was dismissed before the geocode
            			// returned.
            			if(isShow)
            			{
            				try {
            					// Stores the address in the record so a later tap on the same
            					// marker shows it right away through popMapDialog.
            					items.get(markerIndex).put("address", address);
							} catch (JSONException e) {
								e.printStackTrace();
							}
            				
            				// The old window is a bitmap, so it is hidden and a new one is built
            				// from a freshly inflated layout.
            				mainMap.hideInfoWindow();
            				
            				popMapDialog();
            				// Sets the text directly, so the geocoded or fallback text shows even
            				// if storing it in the record failed.
            				map_address_tv.setText(address);
            				
                            mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), markerLl, -50, listener);
                            mainMap.showInfoWindow(mInfoWindow);
            			}
            			break;
            		case REQUEST:
            			// Silent login: no dialog, and a failure does not log the user out.
            			RequestLogin(false);
            			break;
            		case MSG_SET_ALIAS:
                        // The alias is the username and no tags are set; results arrive in
                        // mAliasCallback.
                        JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                        break;
            	}
            }                
        };
        
        // A session that is already logged in resumes push and queues the alias through the
        // handler created just above.
        if(JalvaRelApplication.gAppContext.isLogin)
        {
        	JPushInterface.resumePush(getApplicationContext());
        	setTagAlias();
        }
        
        //初始化逆地理编译器
    	mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        
        //百度定位初始化
        locClient=new LocationClient(getApplicationContext());
        // Fixes arrive in onReceiveLocation, which stops the client after the first valid one;
        // start plus requestLocation asks for that first fix.
        locClient.registerLocationListener(this);
        init_location();
        locClient.start();
        locClient.requestLocation();
    	instance=this;
	}
	
	//初始化侧边栏
	private void InitSlidingMenu()
	{
		// Sizes the sliding menu from screen width: at 1080 px the shadow is 1080/40 = 27 px and
		// the content stays 1080/7 = 154 px visible when the menu is open.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        
		// The menu pane holds LeftFragment, kept in mFrag so login and logout code can update it.
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
		mFrag = new LeftFragment();
		mFragementTransaction.replace(R.id.main_left_fragment, mFrag);
		mFragementTransaction.commit();
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(0);
		mSlidingMenu.setShadowWidth(mScreenWidth/40);
		
		mSlidingMenu.setBehindOffset(mScreenWidth/7);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(0);
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);
	}

	// Single click handler for all buttons registered in onCreate, dispatched by view id.
	public void onClick(final View v)
	{
		switch(v.getId())
		{
			case R.id.main_menu_btn:
				mSlidingMenu.showMenu();
				break;
			case R.id.main_change_btn:
				switchMapList();
				break;
			case R.id.main_loc_btn:
				// With a fix, recenters and re-requests the list, with a dialog only before the
				// first success.
				if(ll!=null)
				{
					animateMap(ll,mainMap.getMapStatus().zoom);
					RequestDataList(isSuccess?false:true);
				}
				// Restarts location on every press; onReceiveLocation stops it again after a valid
				// fix, and a 200 m move triggers a new request.
				locClient.start();
				break;
			case R.id.main_search_btn:  //搜索界面跳转
            	// The search screen's result returns through onActivityResult with FIND_SUCCESS.
            	Intent intent=new Intent(instance,SearchUrlActivity.class);
           		startActivityForResult(intent, FIND_SUCCESS);
           		instance.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case R.id.main_cancelS_btn:
				// Resets the store filter to "-1" and reloads the unfiltered list with a dialog.
				busiId="-1";
				main_store_et.setText("");
				storeList.setVisibility(View.GONE);
				main_cancelS_btn.setVisibility(View.GONE);
				RequestDataList(true);
				break;
		}
	}
	
	// Only the search request code is handled, and only on RESULT_OK. The returned lat and lng
	// become findLl; the list reload then ends in drawMarker, which places the search marker and
	// centers on it.
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras=null;
    	switch(requestCode)
    	{
    		case FIND_SUCCESS:  //查找地址标注
    			if(resultCode == Activity.RESULT_OK)
    	        {
    				extras = data.getExtras();
    				findLl=new LatLng(extras.getDouble("lat"),extras.getDouble("lng"));
    				
    				RequestDataList(true);
    	        }
    			break;
    	}
	}

	// Each radio button sets cType and filters only when checked. changeMenuFont runs for checks
	// and unchecks but acts only on checks. filterData runs first, so the empty-hint check sees
	// the new listItems.
	public void onCheckedChanged(final CompoundButton cb, final boolean isCheck)
	{
		switch(cb.getId())
		{
			case R.id.main_menu_tcc_rb:
				if(isCheck)
				{
					cType=0;
					filterData();
				}
				changeMenuFont(main_menu_tcc_rb,isCheck);
				break;
			case R.id.main_menu_car_rb:
				if(isCheck)
				{
					cType=2;
					filterData();
				}
				changeMenuFont(main_menu_car_rb,isCheck);
				break;
			case R.id.main_menu_cdz_rb:
				if(isCheck)
				{
					cType=1;
					filterData();
				}
				changeMenuFont(main_menu_cdz_rb,isCheck);
				break;
		}
	}
	
	/**
	 * 地图和列表切换
	 * */
	public void switchMapList()
	{
		// The list side counts as showing when either the list or the empty hint is visible.
		// Switching to the map hides the type menu; switching to the list picks list or hint
		// through isNotDataToast and shows the menu. The button text then names the other view.
		if((mainList.getVisibility()==View.VISIBLE)||(main_toast_tv.getVisibility()==View.VISIBLE))
        {
        	mainList.setVisibility(View.GONE);
        	main_toast_tv.setVisibility(View.GONE);
        	main_menu_relative.setVisibility(View.GONE);
        	main_map_fl.setVisibility(View.VISIBLE);
        	main_change_btn.setText(re.getString(R.string.main_top_list_title));
        }
        else
        {
        	if(main_map_fl.getVisibility()==View.VISIBLE)
        	{
        		isNotDataToast();
	            main_map_fl.setVisibility(View.GONE);
	            main_menu_relative.setVisibility(View.VISIBLE);
	            main_change_btn.setText(re.getString(R.string.main_top_map_title));
        	}
        }
	}
	
	/**
	 * 弹出标注物信息框
	 * */
	public void popMapDialog()
	{
		// Rebuilds the popup from items[markerIndex] and sets markerJson, which the window click
		// listener uses. Types "0" and "1" hide the price and xh rows; every other type hides the
		// time row. rentType 0 to 5 choose the price unit: per minute plus per km, hour, day,
		// week, month, half year. Any other rentType leaves the layout's default price text.
		layout=inflater.inflate(R.layout.map_pop_detail, null);
        layout.setBackgroundResource(R.drawable.map_pop_bg);
        map_name_tv=(TextView)layout.findViewById(R.id.map_name_tv);
        map_xh_tv=(TextView)layout.findViewById(R.id.map_xh_tv);
        map_time_tv=(TextView)layout.findViewById(R.id.map_time_tv);
        map_length_tv=(TextView)layout.findViewById(R.id.map_length_tv);
        map_price_tv=(TextView)layout.findViewById(R.id.map_price_tv);
        map_address_tv=(TextView)layout.findViewById(R.id.map_address_tv);
        
        try {
        	markerJson=items.get(markerIndex);
        	if(markerJson.getString("type").equals("0"))
            {
            	map_price_tv.setVisibility(View.GONE);
            	map_xh_tv.setVisibility(View.GONE);
            }
            else if(markerJson.getString("type").equals("1"))
            {
            	map_price_tv.setVisibility(View.GONE);
            	map_xh_tv.setVisibility(View.GONE);
            }
            else
            {
            	map_time_tv.setVisibility(View.GONE);
            }
        	
			map_name_tv.setText(markerJson.getString("name"));
			map_time_tv.setText(re.getString(R.string.car_park_time_title)+": "+markerJson.getString("serviceTime"));
			map_xh_tv.setText(re.getString(R.string.main_item_xh_title)+markerJson.getString("kmKeep")+"公里");
			
			switch(markerJson.getInt("rentType"))
			{
				case 0:
					map_price_tv.setText(re.getString(R.string.main_item_price_title)+markerJson.getString("price")+"元/分钟  "+markerJson.getString("kmPrice")+"元/公里");
					break;
				case 1:
					map_price_tv.setText(re.getString(R.string.main_item_price_title)+markerJson.getString("price")+"元/小时");
					break;
				case 2:
					map_price_tv.setText(re.getString(R.string.main_item_price_title)+markerJson.getString("price")+"元/天");
					break;
				case 3:
					map_price_tv.setText(re.getString(R.string.main_item_price_title)+markerJson.getString("price")+"元/周");
					break;
				case 4:
					map_price_tv.setText(re.getString(R.string.main_item_price_title)+markerJson.getString("price")+"元/月");
					break;
				case 5:
					map_price_tv.setText(re.getString(R.string.main_item_price_title)+markerJson.getString("price")+"元/半年");
					break;
			}
			
			// A record whose address is empty or the literal text "null" shows the no-address
			// placeholder instead.
			if(markerJson.getString("address").equals("null")||(markerJson.getString("address").length()==0))
			{
				map_address_tv.setText(re.getString(R.string.car_detail_not_address_title));
			}
			else
			{
				map_address_tv.setText(markerJson.getString("address"));
			}
			
			if((ll!=null)&&(markerLl!=null))
			{
				// Meters from the current fix, cut down to one decimal km: 1234.5 m gives
				// (int)(12.345) = 12, then 1.2, shown as "1.2km"; 1999 m shows 1.9, since it
				// truncates.
				double dis=DistanceUtil.getDistance(ll, markerLl);
				String distanceStr=(int)(dis/100)/10.0+"";
				map_length_tv.setText(distanceStr+"km");
			}
			else
			{
				map_length_tv.setText("地图计算错误");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Set even when a JSON field was missing, so the REFRESH branch will still rebuild this
        // popup.
        isShow=true;
	}
	
    /**
     * 异步请求店铺
     * */
    public void RequestStoreList()
    {
    	// Does nothing without network or a location fix. Sends lng, lat and the keyword; flag "0"
    	// replaces the results. A non-empty result shows storeList, an empty one hides it and
    	// toasts. Any other flag or a failure only toasts an error.
    	if(Tools.isNetwork(this)&&(ll!=null))
    	{
    		dialog=Tools.cereateProgressDialog(this, re.getString(R.string.main_request_title), 0);
            dialog.show();
            
    		JSONObject sJson=new JSONObject();
    		try
    		{
    			sJson.put("lng", ll.longitude);
    			sJson.put("lat", ll.latitude);
    			sJson.put("keyWord", main_store_et.getText().toString());
    		}
    		catch (JSONException e1) {
				e1.printStackTrace();
			}
    		
    		HttpRequestHandlerPost post=new HttpRequestHandlerPost();
            post.post(Tools.getURL(sJson,"search/search.do"), new ResponseResultHandler<String>()
            {
                public void onSuccess(String t)
                {
                    super.onSuccess(t);
                    
                    if(dialog!=null)dialog.cancel();
                    
                    try
                    {
	                    JSONObject resultJson=new JSONObject(t);
	                    if(resultJson.getString("flag").equals("0"))
	                    {
	                    	storeListItems.clear();
	                    	
	                    	JSONArray jsonArray=resultJson.getJSONArray("results");
	            			if(jsonArray!=null&&jsonArray.length()>0)
	            			{
	    		            	for(int j=0;j<jsonArray.length();j++)
	    		            	{
	    		            		storeListItems.add(jsonArray.getJSONObject(j));
	    		            	}
	            				
	    		            	storeList.setVisibility(View.VISIBLE);
	            			}
	            			else
	            			{
	            				storeList.setVisibility(View.GONE);
	            				Tools.showToast(MainActivity.instance, "抱歉，未查询到结果");
	            			}
	    		            
	    		            storeAdapter.notifyDataSetChanged();
	                    }
	                    else
	                    {
	                    	Tools.showToast(MainActivity.this, re.getString(R.string.request_error_title));
	                    }
                    }
                    catch (JSONException e) {
						e.printStackTrace();
					}
                }

                public void onFailure(Throwable t, String strMsg)
                {
                    super.onFailure(t, strMsg);
                    if(dialog!=null)dialog.cancel();
                    
                    Tools.showToast(MainActivity.this, re.getString(R.string.request_error_title));
                }
            });
    	}
    }
	
	/**
     * 异步请求列表
     * */
    public void RequestDataList(final boolean isDialog)
    {
    	// Without a fix it only starts location; the first fix leaves upLl null, so
    	// onReceiveLocation calls back here. ll is set only there and never cleared, so this path
    	// runs only before the first fix.
    	if(Tools.isNetwork(this))
    	{
    		if(ll==null)  //定位失败
    		{
    			locClient.start();
    		}
    		else
    		{
    			// Callers pass !isSuccess or true, so the dialog shows for the first load and for
    			// explicit user actions.
    			if(isDialog)
    			{
	    			dialog=Tools.cereateProgressDialog(this, re.getString(R.string.main_request_title), 0);
		            dialog.show();
    			}
	    		
	    		JSONObject sJson=new JSONObject();
	    		try
	    		{
	    			sJson.put("lng", ll.longitude);
	    			sJson.put("lat", ll.latitude);
	    			// busiId narrows the list to one chosen store, or "-1" when none is chosen.
	    			sJson.put("userId", busiId);
	    			// The type sent is always -1; type filtering in this class is done on the
	    			// client against cType.
	    			sJson.put("type", -1);
	    		}
	    		catch (JSONException e1) {
					e1.printStackTrace();
				}
	    		
	    		HttpRequestHandlerPost post=new HttpRequestHandlerPost();
	            post.post(Tools.getURL(sJson,"search/list.do"), new ResponseResultHandler<String>()
	            {
	                public void onSuccess(String t)
	                {
	                    super.onSuccess(t);
	                    
	                    if(dialog!=null)dialog.cancel();
	                    
	                    try
	                    {
	    		            JSONObject resultJson=new JSONObject(t);
	                    	// flag "0" marks success; only then are the results handed to
	                    	// HandlerData and isSuccess set.
	                    	if(resultJson.getString("flag").equals("0"))
	                    	{
	                    		HandlerData(resultJson.getJSONArray("results"));
	                    		isSuccess=true;
	                    	}
	                    	else
	                    	{
	                    		Tools.showToast(MainActivity.this, re.getString(R.string.request_error_title));
	                    	}
                    	}
	                    catch (JSONException e) {
							e.printStackTrace();
						}
	                }
	
	                public void onFailure(Throwable t, String strMsg)
	                {
	                    super.onFailure(t, strMsg);
	                    if(dialog!=null)dialog.cancel();
	                    
	                    Tools.showToast(MainActivity.this, re.getString(R.string.request_error_title));
	                }
	            });
    		}
    	}
    }
	
	/**
	 * 切换标签时请求数据或刷新列表提示
	 * */
	public void changeMenuFont(RadioButton rb,boolean isCheck)
	{
		// Before the first successful load, checking any tab fetches data. After it, a checked tab
		// only refreshes the list or hint, and only while the map is hidden.
		if(!isSuccess&&isCheck)
		{
			RequestDataList(true);
		}
		else
		{
			if(isCheck)
			{
				if(main_map_fl.getVisibility()==View.GONE)
				{
					isNotDataToast();
				}
			}
		}
	}
	
	/**
	 * 数据遍历
	 * */
	public void filterData()
	{
		// Rebuilds listItems from items by cType without a network call. When items is empty,
		// nothing is touched. A record whose type is missing throws and ends the loop, so later
		// records are not filtered in.
		if((items!=null)&&(items.size()>0))
		{
			listItems.clear();
			try
			{
				for(int i=0;i<items.size();i++)
				{
					json=items.get(i);
					if(json.getInt("type")==cType)
					{
						listItems.add(json);
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 判断当列表没有数据时显示提示
	 * */
	public void isNotDataToast()
	{
		// An empty listItems shows the hint text in place of the list; otherwise the list shows
		// and the hint hides.
		if(listItems.size()==0)
        {
        	main_toast_tv.setVisibility(View.VISIBLE);
        	mainList.setVisibility(View.GONE);
        }
        else
        {
        	main_toast_tv.setVisibility(View.GONE);
        	mainList.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * 进入详情页面
	 * */
	public void toDetail(final JSONObject detailJson)
	{
		// Null records are ignored. Type "2" opens CarDetailActivity; any other type opens
		// ParkDetailActivity. A missing type, address or id throws before startActivity, so
		// nothing opens.
		if(detailJson!=null)
		{
			try
			{
				Intent dIntent=new Intent(this,ParkDetailActivity.class);
				
				if(detailJson.getString("type").equals("2"))
				{
					dIntent=new Intent(this,CarDetailActivity.class);
				}
				
				dIntent.putExtra("type", detailJson.getInt("type"));
				dIntent.putExtra("address", detailJson.getString("address"));
				dIntent.putExtra("id",detailJson.getString("id"));
				startActivity(dIntent);
				
				instance.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
     * 根据网络数据绘制标注
     * */
    public void HandlerData(final JSONArray jsonArray)
    {
    	// Replaces items and listItems from the response. A record whose type cannot be read is
    	// skipped entirely, so it gets neither a list row nor a marker. The list or hint
    	// visibility is refreshed only while the list side is showing; the adapter is always
    	// notified and markers are redrawn.
    	items.clear();
    	listItems.clear();
    	for(int i=0;i<jsonArray.length();i++)
        {
    		try
    		{
    			json=jsonArray.getJSONObject(i);
	        	if(json.getInt("type")==cType)
	        	{
	        		listItems.add(json);
	        	}
	        	items.add(json);
    		}catch (JSONException e) {
				e.printStackTrace();
			}
        }
    	
    	if((mainList.getVisibility()==View.VISIBLE)||(main_toast_tv.getVisibility()==View.VISIBLE))
        {
    		isNotDataToast();
        }
    	adapter.notifyDataSetChanged();
    	
    	drawMarker();
    }
    
    /**
     * 绘制标注物
     * */
    public void drawMarker()
    {
    	// Clearing the map removes every overlay and the marker list, so the user position and
    	// search marker are redrawn first, then one marker per record.
    	mainMap.clear();
    	mMarkerList.clear();
    	
    	if(ll!=null)
    	{
    		drawMyLocation();
    	}
    	
    	// The search marker stays out of mMarkerList, so tapping it shows no popup. While findLl
    	// is set, each redraw recenters the map on it.
    	if(findLl!=null)
    	{
    		soPolygon=new MarkerOptions();
    		soPolygon.icon(findBd);
    		
    		soPolygon.position(findLl).zIndex(10).draggable(false);//设置是否拖曳标注物
    		sMarker=(Marker)mainMap.addOverlay(soPolygon);
    		sMarker.setDraggable(false);
    		
    		animateMap(findLl,mainMap.getMapStatus().zoom);
    	}
    	
    	for(int i=0;i<items.size();i++)
        {
			// The null placeholder keeps marker indexes equal to item indexes. If item 2 has lat
			// "abc", parsing throws, index 2 stays null and item 3's marker still lands at index
			// 3.
			mMarkerList.add(null);//标注序号与数据序号一致，坐标错误的数据占位
			try
			{
				soPolygon=new MarkerOptions();
				
				drawJson=items.get(i);
				// Icon by type: "0" gets the tcc icon, "1" the cdz icon, anything else the car
				// icon.
				if(drawJson.getString("type").equals("0"))
	        	{
					soPolygon.icon(tccBd);
	        	}
	        	else if(drawJson.getString("type").equals("1"))
	        	{
	        		soPolygon.icon(cdzBd);
	        	}
	        	else
	        	{
	        		soPolygon.icon(carBd);
	        	}
				
				// Coordinates are read as strings and parsed, so a non-numeric value only costs
				// that one marker.
				sLatLng=new LatLng(Double.parseDouble(drawJson.getString("lat")),Double.parseDouble(drawJson.getString("lng")));
				
				soPolygon.position(sLatLng).zIndex(10).draggable(false);//设置是否拖曳标注物
				sMarker=(Marker)mainMap.addOverlay(soPolygon);
				sMarker.setDraggable(false);
				mMarkerList.set(i,sMarker);
			}
			catch(NumberFormatException e)
	            {
	                e.printStackTrace();
	            } catch (JSONException e) {
					e.printStackTrace();
				}
        }
    }
    
    /**
     * 绘制地位用户位置
     * */
    public void drawMyLocation()
    {
    	// 构造定位数据
		locData = new MyLocationData.Builder()
		.accuracy(50)
		.latitude(ll.latitude).longitude(ll.longitude).build();
		// 设置定位数据
		mainMap.setMyLocationData(locData);
    }
    
    /**
     * 居中地图
     * */
    private void animateMap(final LatLng mLatlng,final float zoom)
    {
    	// Animates to the point at the given zoom; callers pass the current zoom, so only the
    	// center moves.
    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatlng, zoom);
    	mainMap.animateMapStatus(u);
    }
    
    //初始化定位配置
    private void init_location()
	{
		 // GPS on, bd09ll coordinates, addresses included, with a 10000 ms interval while the
		 // client runs; onReceiveLocation stops it after each valid fix.
		 option = new LocationClientOption();
		 option.setOpenGps(true);
		 option.setCoorType("bd09ll");
		 option.setAddrType("all");
		 option.setScanSpan(10000);
		 locClient.setLocOption(option);
	}
    
    // Back sends the user to the home screen and leaves this activity alive. Every other key
    // returns false without calling super.
    public boolean onKeyDown(int key, KeyEvent event)
	{
		boolean isRet=false;
		
		if (KeyEvent.KEYCODE_BACK == key)
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			isRet=true;
		}
		
		return isRet;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location or latitude 0 counts as no fix, and the client keeps running until a
		// valid one arrives.
		if((location!=null)&&(location.getLatitude()!=0))
		{
			ll=new LatLng(location.getLatitude(), location.getLongitude());
			drawMyLocation();
			animateMap(ll,mainMap.getMapStatus().zoom);
			
			// The first fix always loads the list. Later fixes reload only after a move of at
			// least 200 m from upLl: 150 m does nothing, 250 m reloads and makes this fix the new
			// reference.
			if(upLl==null)
			{
				upLl=ll;   //刷新点赋值
				
				//定位刷新请求列表
				RequestDataList(isSuccess?false:true);
			}
			else
			{
				if(DistanceUtil.getDistance(ll, upLl)>=200)  //移动超过200米才进行刷新操作
				{
					upLl=ll;   //刷新点赋值
					RequestDataList(isSuccess?false:true);
				}
			}
			
			// Stops after each valid fix; later fixes come only when the location button or
			// RequestDataList starts the client again.
			locClient.stop();
		}
	}

	// Only reverse geocoding is used, so forward results are ignored.
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	//逆地址编译
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Falls back to the GPS error string when there is no result or address. The redraw goes
		// through the handler so it runs on the UI thread and respects isShow.
		if((result!=null)&&(result.getAddress()!=null))
		{
			address=result.getAddress();
		}
		else
		{
			address=re.getString(R.string.position_gps_error_title);
		}
		
		mHandler.sendEmptyMessage(REFRESH);
	}
	
	//百度地图导航引擎
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
        public void engineInitSuccess() {}
        public void engineInitStart() {}
        public void engineInitFail() {}
    };
    
    /**
	 *自动登录 *
	 * */
    public void RequestLogin(final boolean isDialog)
	{
    	// With isDialog the stricter isNetwork check applies first; both modes then need
    	// isNetworkConnected.
    	if(isDialog&&(!Tools.isNetwork(instance)))return;
		if(!Tools.isNetworkConnected(instance))return;
		
		if(isDialog)
		{
			dialog=Tools.cereateProgressDialog(this, re.getString(R.string.login_request_title), 1);
	        dialog.show();
		}
		
		JSONObject loginJson=new JSONObject();
		try
		{
			loginJson.put("mobile", JalvaRelApplication.gAppContext.username);
    		loginJson.put("pwd", JalvaRelApplication.gAppContext.password);
    		// The credentials come from the app context; systemCode is always sent as "4".
    		loginJson.put("systemCode", "4");
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post=new HttpRequestHandlerPost();
        post.post(Tools.getURL(loginJson,"user/login.do"), new ResponseResultHandler<String>()
        {
            public void onSuccess(String t)
            {
                super.onSuccess(t);
                
                if(dialog!=null)dialog.cancel();
                
                try
                {
                	JSONObject resultJson=new JSONObject(t);
                    // On flag "0" the app context gets the token, a timestamp, balance from
                    // freeCount, imgUrl and status from type. The same values are written to the
                    // user's user_info row, then the side menu refreshes.
                    if(resultJson.getString("flag").equals("0"))
                    {
                    	JalvaRelApplication.gAppContext.isLogin=true;
                    	JalvaRelApplication.gAppContext.token=resultJson.getString("token");
            			JalvaRelApplication.gAppContext.tokenTime=Tools.sdf.format(new Date());
            			JalvaRelApplication.gAppContext.balance=resultJson.getString("freeCount");
            			JalvaRelApplication.gAppContext.imgUrl=resultJson.getString("imgUrl");
            			JalvaRelApplication.gAppContext.status=resultJson.getInt("type");
            			
            			//单引号转义，防止拼接SQL出错
            			JalvaRelApplication.gAppContext.getmDBHelper().execSql("update user_info set token='"+resultJson.getString("token").replace("'", "''")
            					+"',balance='"+resultJson.getString("freeCount").replace("'", "''")
            					+"',tokenTime='"+String.valueOf(JalvaRelApplication.gAppContext.tokenTime).replace("'", "''")
            					+"',status="+JalvaRelApplication.gAppContext.status
            					+" where username='"+String.valueOf(JalvaRelApplication.gAppContext.username).replace("'", "''")+"'");
            			instance.mFrag.SetUserInfo();
                    }
                    else
                    {
	                	// Only an interactive login logs the user out on a rejected reply; a
	                	// silent one leaves the session as it is.
	                	if(isDialog)
	                	{
	                		CancelAccount();
	                		
	                		Tools.showToast(MainActivity.this, re.getString(R.string.login_failure_title));
	                	}
                    }
                }
                catch (JSONException e) {
					e.printStackTrace();
				}
            }

            public void onFailure(Throwable t, String strMsg)
            {
                super.onFailure(t, strMsg);
                if(dialog!=null)dialog.cancel();
                
                // Same rule on network failure: only the dialog mode logs out and toasts.
                if(isDialog)
                {
                	CancelAccount();
                	Tools.showToast(MainActivity.this, re.getString(R.string.login_failure_title));
                }
            }
        });
	}
    
    /**
     * 设置别名和推送标签
     * */
    public void setTagAlias()
    {
    	// Routed through the handler so the alias call runs on the UI thread in message order; the
    	// username becomes the alias.
    	mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, JalvaRelApplication.gAppContext.username));
    }
    
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        // Only result code 6002 is acted on: while connected, the same alias is retried after 1000
        // * 60 = 60000 ms. Every other code is ignored.
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 6002:
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                }
                break;
            }

        }
    };
    
    /**
     * 处理推送问题
     * */
    public void handlerPush(final String jsonStr)
    {
    	// Null or empty payloads are ignored. Only a type "0" message that equals the current
    	// token is left alone; any other push marks the session logged out and sends the
    	// force-offline broadcast with its type. For example, type "0" with another token, or any
    	// type "1", forces offline.
    	if((jsonStr!=null)&&(jsonStr.length()!=0))
    	{
    		try
    		{
    			JSONObject pushJson=new JSONObject(jsonStr);
    			if(!(pushJson.getString("type").equals("0")
    					&&pushJson.getString("message").equals(JalvaRelApplication.gAppContext.token)))
    			{
    				JalvaRelApplication.gAppContext.isLogin=false;
    				
    				Intent intent=new Intent("com.example.broadcastpractice.FORCE_OFFLINE");
    				intent.putExtra("type", pushJson.getString("type"));//携带推送类型
    				sendBroadcast(intent);
    			}
    		}
    		catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    // Logout sequence: app context exit, unbonding of the named Bluetooth device, then user_info
    // rows updated with isLogin='1'. The menu is cleared, push stopped and the login screen
    // opened. The SQL has no where clause, so every row is updated.
    public void CancelAccount()
	{
    	JalvaRelApplication.gAppContext.exit();
		disBlueConnection();
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("update user_info set isLogin='1'");
		mFrag.ClearUserInfo();
		JPushInterface.stopPush(getApplicationContext());
		Intent intent=new Intent(MainActivity.instance,LoginActivity.class);
		startActivity(intent);
	}
    
    // Unbonds the first bonded device whose name equals blueName. removeBond is not public
    // BluetoothDevice API, so it is called by reflection and any error is only logged. blueName is
    // cleared whether or not a device matched.
    public void disBlueConnection()
	{
		BluetoothAdapter bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
		for(BluetoothDevice btDevice:device)
		{
			if(JalvaRelApplication.gAppContext.blueName.equals(btDevice.getName()))
			{
				try {
						Method m = btDevice.getClass().getMethod("removeBond");
						m.invoke(btDevice);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				break;
			}
		}
		
		JalvaRelApplication.gAppContext.blueName="";
	}
    
	@Override
    public void onPause()
	{
        super.onPause();
        
        // Location stops while paused; onResume does not restart it, so updates resume only
        // through the location button or a list request made without a fix.
        locClient.stop();
    }

	 /**
     * 重置，也可以称为重新显示
     * 一般是在和其他的activity跳转或者说回退的时候，都会被调用
     */
    public void onResume()
    {
        super.onResume();
        
        // The update check runs on every resume while isUpdate stays true.
        if(isUpdate)
        {
	        updateManager.checkUpdate();
        }
        
        // A logged-in session whose stored tokenTime makes Tools.comparisonDate return true
        // against now gets a silent re-login through the handler.
        if(JalvaRelApplication.gAppContext.isLogin&&Tools.comparisonDate(new java.util.Date(),JalvaRelApplication.gAppContext.tokenTime))
    	{
    		mHandler.sendEmptyMessage(REQUEST);
    	}
    }
    
	@Override
    protected void onDestroy()
    {
		// The location client, geocoder and map view are released before super.onDestroy. The
		// marker bitmaps are recycled afterwards, then push is stopped.
		locClient.stop(); //定位
        mSearch.destroy();//检索
    	mainMapView.onDestroy();
        super.onDestroy();
        
    	tccBd.recycle();
    	carBd.recycle();
    	cdzBd.recycle();
    	findBd.recycle();
    	
    	JPushInterface.stopPush(getApplicationContext());
    }
}
