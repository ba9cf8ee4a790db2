/*
 * Shows the details of one parking or charging place, chosen by the "id" and "type" intent extras.
 * onCreate binds the views, shows the address passed in by the caller, registers for geocoder
 * callbacks and calls RequestDetail. That method posts the id and type to "search/inf.do". On
 * success it fills the views, stores the place's coordinates in dll, shows the distance from
 * MainActivity.instance.ll and starts a reverse geocode. The geocode callback stores the address
 * and posts message 0 to mHandler, which shows it. Taps on the phone or address view dial or
 * navigate once dll is set, and otherwise repeat the request.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.common.widgets.AsyncImageView;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the geocoder listener so the reverse geocode started after a detail response reports
 * back to this activity.
 */
@SuppressLint("HandlerLeak")
public class ParkDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener{

	private Resources re = null;
	
	private CustomProgressDialog dialog = null;
	
	private GeoCoder mSearch = null;
	
	private Handler mHandler = null;
	
	private Button park_back_btn = null;
	
	private AsyncImageView park_img_iv = null;
	
	private TextView park_title_tv = null;
	private TextView park_name_tv = null;
	
	private TextView park_sellerName_tv = null;
	
	private TextView park_mobile_tv = null;
	private TextView park_length_tv = null;
	
	private TextView park_address_tv = null;
	private TextView park_time_tv = null;
	
	private TextView park_remark_title_tv = null;
	private TextView park_remark_tv = null;
	
	/**
	 * Stays null until a detail response succeeds, so the click listeners use it as the sign that
	 * the details have loaded.
	 */
	private LatLng dll = null;
	
	private String address = "";
	
	private String id = "-1";
	/**
	 * getIntExtra falls back to 0, and only the value 1 switches the titles to their charge
	 * variants; the value is also sent in the request.
	 */
	private int type = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_detail);
		re = getResources();
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		park_back_btn = (Button)this.findViewById(R.id.park_back_btn);
		park_title_tv = (TextView)this.findViewById(R.id.park_title_tv);
		park_name_tv = (TextView)this.findViewById(R.id.park_name_tv);
		park_sellerName_tv = (TextView)this.findViewById(R.id.park_sellerName_tv);
		park_img_iv = (AsyncImageView)this.findViewById(R.id.park_img_iv);
		park_mobile_tv = (TextView)this.findViewById(R.id.park_mobile_tv);
		park_length_tv = (TextView)this.findViewById(R.id.park_length_tv);
		park_address_tv = (TextView)this.findViewById(R.id.park_address_tv);
		park_time_tv = (TextView)this.findViewById(R.id.park_time_tv);
		park_remark_title_tv = (TextView)this.findViewById(R.id.park_remark_title_tv);
		park_remark_tv = (TextView)this.findViewById(R.id.park_remark_tv);
		
		// The placeholder id is set before the first setUrl call; the real picture URL arrives in
		// RequestDetail's success handler.
		park_img_iv.picId = R.drawable.default_marker;
		park_img_iv.setUrl("-1");
		
		//从地图页面传过来的位置
		park_address_tv.setText(this.getIntent().getStringExtra("address"));
		
		if(type==1)
		{
			park_title_tv.setText(re.getString(R.string.charge_detail_title));
			park_remark_title_tv.setText(re.getString(R.string.charge_remark_title));
		}
		
		park_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		
		park_mobile_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Before the details load, the view does not hold the fetched number, so a tap
				// retries the request instead of dialing.
				if(dll!=null)
					Tools.dial(ParkDetailActivity.this, park_mobile_tv.getText().toString());
				else
					RequestDetail();
			}
		});
		
		park_address_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(dll!=null)
					launchNavigator();
				else
					RequestDetail();
			}
		});
		
		// Created in onCreate on the main thread, so handleMessage runs there; message 0 is sent
		// only by onGetReverseGeoCodeResult after it sets address.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					park_address_tv.setText(address);
					break;

				default:
					break;
				}
			}
		};
		
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// Registered before RequestDetail, so the reverse geocode started in its success handler
		// has a receiver.
		mSearch.setOnGetGeoCodeResultListener(ParkDetailActivity.this);
				
		RequestDetail();
	}
	
	public void launchNavigator() {
        // The start point comes from the location held by MainActivity.instance; if that is null
        // the tap does nothing. Callers check that dll is set before calling.
        if (MainActivity.instance.ll != null) {
        	BNaviPoint startPoint = new BNaviPoint(MainActivity.instance.ll.longitude, MainActivity.instance.ll.latitude, "", BNaviPoint.CoordinateType.BD09LL);
        	BNaviPoint endPoint = new BNaviPoint(dll.longitude, dll.latitude, "", BNaviPoint.CoordinateType.BD09LL);
        	
        	BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint, 
        			2, true, 1, new BaiduNaviManager.OnStartNavigationListener() {
        				
        				@Override
        				public void onJumpToNavigator(Bundle configParams) {
        						// Forwards the navigator's configuration bundle unchanged to
        						// BNavigatorActivity.
        						Intent intent = new Intent(ParkDetailActivity.this, BNavigatorActivity.class);
        						intent.putExtras(configParams);
        						startActivity(intent);
        				}

						@Override
						public void onJumpToDownloader() {
							
						}
        			});
        }
	}
	
	public void RequestDetail()
	{
		// Without a network the method returns silently, with no dialog and no message.
		if(Tools.isNetwork(this))
		{
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.car_park_request_title), 1);
			dialog.show();
			JSONObject dJson = new JSONObject();
			try {
				dJson.put("id", id);
				dJson.put("type", type);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(dJson, "search/inf.do"), new ResponseResultHandler<String>() {
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog!=null)
						dialog.cancel();
					try {
						JSONObject resultJson = new JSONObject(t);
						// Only a flag of "0" fills the views; any other value shows an error
						// toast, and a missing key throws JSONException, which is caught below.
						if(resultJson.getString("flag").equals("0"))
						{
							JSONObject results = resultJson.getJSONObject("results");
							park_img_iv.setUrl(results.getString("pic"));
							park_name_tv.setText(results.getString("name"));
							park_sellerName_tv.setText(results.getString("sellerName"));
							park_mobile_tv.setText(results.getString("mobile"));
							park_time_tv.setText(results.getString("serviceTime"));
							park_remark_tv.setText(results.getString("shortDesc"));
							// The reverse geocode below runs only while the activity is not
							// destroyed, because onDestroy releases mSearch.
							dll = new LatLng(results.getDouble("lat"), results.getDouble("lng"));
							//求dll和当前位置的距离
							if(MainActivity.instance.ll!=null&&dll!=null)
							{
								// The distance in metres is divided by 100, truncated to an int
								// and divided by 10.0, giving kilometres truncated to one decimal:
								// 12345 m gives 123.45, then 123, then 12.3, shown as "12.3km".
								String distanceStr = ((int)(DistanceUtil.getDistance(MainActivity.instance.ll, dll)/100)/10.0)+"";
								park_length_tv.setText(distanceStr+"km");
							}
							else
							{
								// dll was just assigned, so this branch runs only when the current
								// location is unknown.
								park_length_tv.setText("地图计算错误");
							}	
							//获取地址
							if(!isDestroyed())
								mSearch.reverseGeoCode(new ReverseGeoCodeOption()
									   .location(dll));
						}
						else
						{
							Tools.showToast(ParkDetailActivity.this,
									re.getString(R.string.request_error_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Tools.showToast(ParkDetailActivity.this,
								re.getString(R.string.request_error_title));
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog!=null)
						dialog.cancel();
					Tools.showToast(ParkDetailActivity.this,
							re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A missing result or address falls back to a string resource instead of leaving the view
		// blank.
		if (result == null || result.getAddress() == null) 
		{
			address = re.getString(R.string.position_gps_error_title);
		} 
		else 
		{
			address = result.getAddress();
		}
		// The text is not set here directly; the update goes through mHandler so it runs on the
		// main thread.
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The geocoder is released here, which is why RequestDetail checks isDestroyed before it
		// starts a reverse geocode.
		mSearch.destroy();
	}
}
