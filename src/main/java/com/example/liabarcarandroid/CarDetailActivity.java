/*
 * Shows one car's details and lets the user reserve it or navigate to it. onCreate reads the id,
 * type and address from the launching Intent, wires the buttons and starts RequestDetail. A
 * successful detail response fills the views, stores the car's coordinates in dll and starts a
 * reverse geocode; that result goes through mHandler to rewrite the address text. Until dll is
 * set, the reserve button and the address text both retry the detail request; after that they
 * reserve the car (after a login check) or launch navigation.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.common.widgets.AsyncImageView;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
  *@Description:车辆详情界面
  */
@SuppressLint("HandlerLeak")
public class CarDetailActivity extends BaseActivity implements OnGetGeoCoderResultListener{
	
	/**
	 * Resources for this activity, set in onCreate before any request; every toast and title
	 * string is read through it.
	 */
	private Resources re = null;
	
	/**
	 * Progress dialog shared by both requests; each request replaces it and cancels it on success
	 * or failure.
	 */
	private CustomProgressDialog dialog = null;
	
	private Button car_back_btn;
	
	/**
	 * Reverse geocoder created in onCreate with this activity as listener and released in
	 * onDestroy.
	 */
	private GeoCoder mSearch = null;
	
	/**
	 * Handler built in onCreate on the main thread, so the geocoder callback can post the address
	 * update through it.
	 */
	private Handler mHandler = null;
	
	private Button car_yy_btn = null;
	
	private TextView car_name_tv;
	
	private TextView car_xh_tv;
	
	private TextView car_sellerName_tv;
	
	private TextView car_length_tv;
	
	private TextView car_address_tv;
	
	private TextView car_price_tv;
	
	private TextView car_remark_tv;
	
	private AsyncImageView car_img_iv = null;
	
	private TextView car_xz_tv = null;
	
	/**
	 * Stays null until a detail response succeeds; the click listeners use null to mean the detail
	 * must be fetched again.
	 */
	private LatLng dll = null;
	
	private String address = "";
	
	/**
	 * Car id from the Intent, sent as "id" in the detail request and as "carId" in the reservation
	 * request.
	 */
	private String id = "-1";
	
	/**
	 * Defaults to 0 when the Intent has no "type" extra.
	 */
	private int type = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_detail);
		
		re = getResources();
		
		id = getIntent().getStringExtra("id");
		
		type = getIntent().getIntExtra("type",0);
		
		address = getIntent().getStringExtra("address");
		
		car_back_btn = (Button) findViewById(R.id.car_back_btn);
		
		car_yy_btn = (Button) findViewById(R.id.car_yy_btn);
		
		car_name_tv = (TextView) findViewById(R.id.car_name_tv);
		
		car_img_iv = (AsyncImageView) findViewById(R.id.car_img_iv);
		
		car_xh_tv = (TextView) findViewById(R.id.car_xh_tv);
		
		car_sellerName_tv = (TextView) findViewById(R.id.car_sellerName_tv);
		
		car_length_tv = (TextView) findViewById(R.id.car_length_tv);
		
		car_address_tv = (TextView) findViewById(R.id.car_address_tv);
		
		car_price_tv = (TextView) findViewById(R.id.car_price_tv);
		
		car_remark_tv = (TextView) findViewById(R.id.car_remark_tv);
		
		car_xz_tv = (TextView) findViewById(R.id.car_xz_tv);
		
		// Default image resource and placeholder URL, shown until the detail response supplies the
		// real picture URL.
		car_img_iv.picId = R.drawable.default_marker;
		
		car_img_iv.setUrl("-1");
		
		// Both an empty string and the literal text "null" count as no address.
		if(address.equals("null")||address.length() == 0){
			
			car_address_tv.setText(re.getString(R.string.car_detail_not_address_title));
			
		}else{
			
			car_address_tv.setText(address);
		
		}
		
		car_back_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
			
		});
		
		car_yy_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(dll == null){
					
					RequestDetail();
					
				}else{
				
					if(JalvaRelApplication.gAppContext.isLogin){
						
						RequestMakeCar();
						
					}else{
						
						Intent lIntent = new Intent(CarDetailActivity.this,LoginActivity.class);
						
						startActivity(lIntent);
						
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						
					}
					
				}

			}
			
		});
		
		car_address_tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				if(dll == null){
					
					RequestDetail();
					
				}else{

					launchNavigator();
					
				}
				
			}
			
		});
		
		// Only message 0 is handled; it copies the address field, already set by the geocoder
		// callback, into the address view.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch(msg.what){
					
					case 0:
						
						car_address_tv.setText(address);
						
					break;
				
				}
				
			}
			
		};
		
		mSearch = GeoCoder.newInstance();
		
		mSearch.setOnGetGeoCodeResultListener(this);
		
		// The first detail request starts as soon as the views and geocoder are ready.
		RequestDetail();
		
	}
	
	/**
	 * Does nothing when MainActivity.instance.ll is null; otherwise it uses ll as the start point
	 * and dll as the end point, both as BD09LL longitude and latitude. Callers must set dll first;
	 * the address click only calls this when dll is non-null.
	 */
	public void launchNavigator() {
		
		if(MainActivity.instance.ll != null ){
			
			BNaviPoint startPoint = new BNaviPoint(MainActivity.instance.ll.longitude, MainActivity.instance.ll.latitude, "", BNaviPoint.CoordinateType.BD09LL);
			
			BNaviPoint endPoint = new BNaviPoint(dll.longitude, dll.latitude, "", BNaviPoint.CoordinateType.BD09LL);
			
			BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint, 2, true, 1,
					
				new BaiduNaviManager.OnStartNavigationListener() {
						
						@Override
						public void onJumpToNavigator(Bundle configParams) {
							// The config bundle from the navigation manager is passed unchanged to
							// BNavigatorActivity.
							Intent intent = new Intent(CarDetailActivity.this, BNavigatorActivity.class);
							
							intent.putExtras(configParams);
							
							startActivity(intent);
						}
						
						@Override
						public void onJumpToDownloader() {
						}
			});
			
		}
		
	}
	
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
		
	}

	/**
	 * Falls back to a GPS error string when there is no result or no address, so the view always
	 * gets new text.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        if (result == null || result.getAddress() == null ) {
        	
        	address = re.getString(R.string.position_gps_error_title);
        	
        } else {
        	
        	address = result.getAddress();
            
        }

        // The view update goes through the handler rather than being done here, so it runs on the
        // handler's main thread.
        mHandler.sendEmptyMessage(0);
        
	}
	
	/**
	 * Does nothing, not even a toast, when there is no network. Otherwise it posts the id and type
	 * to "search/inf.do" behind a progress dialog.
	 */
	public void RequestDetail(){

		if(Tools.isNetwork(this)){
			
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.car_park_request_title), 1);
			
			dialog.show();
			
			JSONObject dJson = new JSONObject();
			
			try {
				
				dJson.put("id",id);
				
				dJson.put("type",type);
				
			} catch (JSONException e1) {
				
				e1.printStackTrace();
				
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			
			post.post(Tools.getURL(dJson,"search/inf.do"),new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					
					if(dialog !=null){
						
						dialog.cancel();
						
					}
					
					try {
						
						JSONObject resultJson = new JSONObject(t);
						
						// Only flag "0" fills the views; any other flag shows the generic request
						// error. A missing key makes getString throw, which goes to the catch
						// below, and views filled before the missing key keep their new values.
						if(resultJson.getString("flag").equals("0")){
							
							JSONObject results = resultJson.getJSONObject("results");

							car_remark_tv.setText(results.getString("shortDesc"));
							
							car_xz_tv.setText(results.getString("customDesc"));
							
							car_img_iv.setUrl(results.getString("pic"));
							
							car_name_tv.setText(results.getString("name"));
							
							car_sellerName_tv.setText(results.getString("sellerName"));
							
							car_xh_tv.setText("电量: "+results.getString("electic")+"%    续航: "+results.getString("kmKeep")+"公里");
							
							// Once this line succeeds, later clicks reserve or navigate instead of
							// fetching again.
							dll = new LatLng(results.getDouble("lat"), results.getDouble("lng"));

							// rentType picks the price unit: 0 per minute plus per kilometre, 1
							// hour, 2 day, 3 week, 4 month, 5 half year. Any other value leaves
							// the price text as it was.
							switch(results.getInt("rentType")){

								case 0:

									car_price_tv.setText(results.getString("price")+"元/分钟  "+results.getString("kmPrice")+"元/公里");

									break;

								case 1:

									car_price_tv.setText(results.getString("price")+"元/小时");

									break;

								case 2:

									car_price_tv.setText(results.getString("price")+"元/天");

									break;
									
								case 3:

									car_price_tv.setText(results.getString("price")+"元/周");

									break;
								
								case 4:

									car_price_tv.setText(results.getString("price")+"元/月");

									break;
										
								case 5:

									car_price_tv.setText(results.getString("price")+"元/半年");

									break;

							}


							if(MainActivity.instance.ll != null && dll != null) {

								// Truncates to one decimal: a distance of 12345 gives 123.45 after
								// /100, 123 after the int cast, and 12.3 after /10.0, shown as
								// "12.3km".
								String distanceStr = String.valueOf(((int)(DistanceUtil.getDistance(MainActivity.instance.ll,dll)/100)/10.0));

								car_length_tv.setText(distanceStr+"km");

							}else{

								car_length_tv.setText("地图计算错误");

							}

							// The check skips the geocode when the activity is already destroyed,
							// because onDestroy has then released mSearch.
							if(!isDestroyed()) mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(dll));
							
						}else{
							
							Tools.showToast(CarDetailActivity.this, re.getString(R.string.request_error_title));
							
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
						
						Tools.showToast(CarDetailActivity.this, re.getString(R.string.request_error_title));
						
					}
					
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);

					if(dialog !=null){
						
						dialog.cancel();
						
					}
					
					Tools.showToast(CarDetailActivity.this, re.getString(R.string.request_error_title));

				}
				
				
				
			});
			
		}
		
	}
	
	/**
	 * Also does nothing without a network. It posts only the car id to "car/subscribe.do" and maps
	 * the returned flag to an outcome.
	 */
	public void RequestMakeCar(){
		
		if(Tools.isNetwork(this)){
			
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.car_make_car_request_title), 1);
			
			dialog.show();
			
			JSONObject yJson = new JSONObject();
			
			try {
				
				yJson.put("carId",id);
				
			} catch (JSONException e1) {
				
				e1.printStackTrace();
				
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			
			post.post(Tools.getURL(yJson,"car/subscribe.do"),new ResponseResultHandler<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					
					if(dialog !=null){
						
						dialog.cancel();
						
					}
					
					try {
						
						JSONObject resultJson = new JSONObject(t);

						String resultCord = resultJson.getString("flag");
						
						// On flag "0" the button is hidden, CarControlActivity opens, the main
						// list is asked to reload, and this activity exits. Flags 1 to 3 show
						// their own toasts, 4 opens the dialog, and any other flag or parse error
						// shows the generic failure text.
						if(resultCord.equals("0")){
							
							car_yy_btn.setVisibility(View.GONE);
							
							Tools.showToast(CarDetailActivity.this, re.getString(R.string.car_make_car_success_title));
							
							Intent dIntent = new Intent(CarDetailActivity.this,CarControlActivity.class);

							startActivity(dIntent);

							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

							MainActivity.instance.RequestDataList(false);

							ExitActivity();
							
						}else if(resultCord.equals("1")){
							
							Tools.showToast(CarDetailActivity.this, re.getString(R.string.car_make_car_failure_title1));
							
						}else if(resultCord.equals("2")){
							
							Tools.showToast(CarDetailActivity.this, re.getString(R.string.car_make_car_failure_title2));
							
						}else if(resultCord.equals("3")){

							Tools.showToast(CarDetailActivity.this, re.getString(R.string.car_make_car_failure_title4));

						}else if(resultCord.equals("4")){

							showDialog();

						}else{

							Tools.showToast(CarDetailActivity.this, re.getString(R.string.car_make_car_failure_title3));

						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
						
						Tools.showToast(CarDetailActivity.this, re.getString(R.string.car_make_car_failure_title3));
						
					}
					
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);

					if(dialog !=null){
						
						dialog.cancel();
						
					}
					
					Tools.showToast(CarDetailActivity.this, re.getString(R.string.car_make_car_failure_title3));

				}
				
			});
			
		}
		
	}
	
	/**
	 * Reuses the exit dialog layout with its title shown and the second button and divider hidden.
	 * The one remaining button, relabelled as confirm, closes the dialog and opens
	 * OrderListActivity. The dialog cannot be cancelled, so that button is the only way out.
	 */
	public void showDialog(){
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.exit_sys_layout, null);
		
		View v_line = dialogView.findViewById(R.id.v_line);
		
		TextView tv_title_content= (TextView) dialogView.findViewById(R.id.tv_title_content);
		
		TextView tv_exit_content = (TextView) dialogView.findViewById(R.id.tv_update_content);
		
		TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
		
		TextView tv_complete = (TextView) dialogView.findViewById(R.id.tv_complete);
		
		tv_title_content.setVisibility(View.VISIBLE);
		
		v_line.setVisibility(View.GONE);
		
		tv_complete.setVisibility(View.GONE);
		
		tv_title_content.setText(re.getString(R.string.car_make_appointment_car_title));
		
		tv_exit_content.setText(re.getString(R.string.car_make_car_failure_title5));
		
		tv_cancle.setText(re.getString(R.string.dialog_confirm_title));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setCancelable(false);
		
		final AlertDialog alterDialog = builder.create();
		
		tv_cancle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				alterDialog.dismiss();
				
				Intent oIntent = new Intent(CarDetailActivity.this,OrderListActivity.class);
				
				startActivity(oIntent);
				
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				
			}
			
		});
		
		alterDialog.show();
		
		// The content view is set after show() because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		alterDialog.setContentView(dialogView);
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// Releases the geocoder; the isDestroyed check in the detail callback keeps a late
		// response from using it afterwards.
		mSearch.destroy();
		
	}

}
