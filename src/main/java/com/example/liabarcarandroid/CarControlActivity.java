/*
 * Shows the user's currently rented car and lets them find, lock and unlock it, return it, report
 * a fault, or navigate to it. onCreate asks the server for the car's details. The first successful
 * answer fills the labels, turns the car's coordinates into an address, tries the Bluetooth
 * address stored in the local car_info table, and starts a one-minute refresh timer. Lock and
 * unlock commands go only over the Bluetooth link held by BluetoothService. Find uses that link
 * when it is connected and otherwise sends a server command. Bluetooth state, command replies,
 * addresses and timer ticks all reach the UI as mHandler messages.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.bluetooth.BluetoothService;
import com.jalvarel.common.bluetooth.ComblueService;
import com.jalvarel.common.util.ClsUtils;
import com.jalvarel.common.util.Constant;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.common.view.ElectricityView;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous Handler created in onCreate is an inner class that keeps a reference to this
 * activity, which lint reports as a possible leak.
 */
@SuppressLint("HandlerLeak")
public class CarControlActivity extends BaseActivity implements OnClickListener, OnGetGeoCoderResultListener{
	
	/**
	 * Cached in onCreate and used for every string and colour lookup, including in network and
	 * handler callbacks.
	 */
	private Resources re = null;
	
	/**
	 * Set as the last step of onCreate and cleared in onDestroy; used as the Context for several
	 * toasts and for showReturnDialog.
	 */
	public static CarControlActivity instance = null;
	
	/**
	 * Shared by the detail, return and control requests: each request stores its new progress
	 * dialog here, and each response cancels whichever dialog is current.
	 */
	private CustomProgressDialog dialog = null;
	
	//百度地图坐标转换
	private GeoCoder mSearch = null;
	
	/**
	 * Handles these codes on the main thread: 0 for a resolved address, MESSAGE_STATE_CHANGE,
	 * MESSAGE_READ, 5 to restore the connect button, and REQUEST for a timer refresh.
	 */
	private Handler mHandler = null;
	
	private TextView car_name_tv,car_mileage_tv,car_life_tv,car_electricity_tv,cc_navigation_tv,
					 cc_address_tv,cc_blueName_tv;
	
	private Button car_back_btn,car_blue_btn,car_real_btn,car_unlock_btn,car_find_btn,car_lock_btn,
		           car_return_btn,cc_fault_btn,cc_cancel_btn,cc_connect_btn;
	//电量控件
	private ElectricityView car_ev = null;
	//蓝牙链接板块
	private LinearLayout cc_pb_linear = null;
	
	private RelativeLayout cc_blue_relative = null;
	
	/**
	 * Car position from the first successful detail response; it stays null until then, so the
	 * navigation click does nothing before the car is loaded.
	 */
	private LatLng cLl = null;
	
	/**
	 * Written by the reverse-geocode callback, which then shows it through handler message 0, and
	 * also by AutomaticConnectBlue, which stores a Bluetooth address read from the database here.
	 */
	private String address = null;
	
	/**
	 * Created once, by RefreshCarDetail after the first successful response; cancelled in
	 * onDestroy.
	 */
	private Timer timer = null;
	
	/**
	 * The "results" object of the last successful car/rent.do response; later code reads carName,
	 * lat, lng, bluetoothId, bluePwd, electic, kmTotal, kmKeep, imei, carId and orderId from it.
	 */
	private JSONObject results = null;
	
	/**
	 * -1 until the server answers with flag "0" or "1", then 0 for a loaded car and 1 when the
	 * server reports flag "1"; onClick and the "connect Bluetooth" hints branch on it.
	 */
	private int isSuccess = -1;
	
	/**
	 * True until the first response with flag "0". While true, detail requests show a progress
	 * dialog and error toasts, and the one-time setup runs.
	 */
	private boolean isFirst = true;
	//蓝牙服务线程
	private BluetoothService mLockService = null;
	
	//蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter = null;
	
	/**
	 * Tracks whether this activity started ComblueService, so connectionBluetooth does not start
	 * it twice and the cancel button and stopSeach stop it only once.
	 */
	private boolean isConnService = false;
		
	/**
	 * The car's Bluetooth MAC address, loaded from car_info by SelectBlueInfo or set by stopSeach;
	 * the broadcast receiver ignores every device whose address differs from it.
	 */
	private String blueAddress = null;
	
	//是否允许发命令
	private boolean isSendMsg = true;
	
	//发命令失败次数
	private int sendFailureCount = 0;

	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	/**
	 * The value 5 is also the handler case that re-enables the connect button.
	 */
	public static final int MESSAGE_TOAST = 5;

	// Intent请求码
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Used as a handler message code, not as an activity request code: the refresh timer posts it
	 * to trigger RequestCarDetail.
	 */
	private static final int REQUEST = 6;
	public static final int REQUEST_PASSWORD = 3;
	
	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";

	/**
	 * The order matters: mHandler must exist before BluetoothService is built with it, and the
	 * receiver and GeoCoder are set up before RequestCarDetail, whose response triggers reverse
	 * geocoding and pairing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_control);
		
		re = getResources();
		
		car_ev = (ElectricityView) findViewById(R.id.car_ev);
		
		car_back_btn = (Button) findViewById(R.id.car_back_btn);
		
		car_blue_btn = (Button) findViewById(R.id.car_blue_btn);
		car_real_btn = (Button) findViewById(R.id.car_real_btn);
		
		car_unlock_btn = (Button) findViewById(R.id.car_unlock_btn);
		car_find_btn = (Button) findViewById(R.id.car_find_btn);
		car_lock_btn = (Button) findViewById(R.id.car_lock_btn);
		
		car_return_btn = (Button) findViewById(R.id.car_return_btn);
		cc_fault_btn = (Button) findViewById(R.id.cc_fault_btn);
		cc_cancel_btn = (Button) findViewById(R.id.cc_cancel_btn);
		cc_connect_btn = (Button) findViewById(R.id.cc_connect_btn);
		
		cc_blue_relative = (RelativeLayout) findViewById(R.id.cc_blue_relative);
		
		cc_pb_linear = (LinearLayout) findViewById(R.id.cc_pb_linear);
		
		car_name_tv = (TextView) findViewById(R.id.car_name_tv);
		car_mileage_tv = (TextView) findViewById(R.id.car_mileage_tv);
		car_life_tv = (TextView) findViewById(R.id.car_life_tv);
		car_electricity_tv = (TextView) findViewById(R.id.car_electricity_tv);
		cc_navigation_tv = (TextView) findViewById(R.id.cc_navigation_tv);
		cc_address_tv = (TextView) findViewById(R.id.cc_address_tv);
		cc_blueName_tv = (TextView) findViewById(R.id.cc_blueName_tv);
		
		// The shared onClick receives these views; the listener set on cc_cancel_btn here is
		// replaced later in this method, and cc_blue_relative has no case in the switch, so its
		// clicks only reach the isSuccess checks.
		car_back_btn.setOnClickListener(this);
		car_real_btn.setOnClickListener(this);
		cc_navigation_tv.setOnClickListener(this);
		car_return_btn.setOnClickListener(this);
		cc_fault_btn.setOnClickListener(this);
		cc_cancel_btn.setOnClickListener(this);
		
		cc_blue_relative.setOnClickListener(this);
		
		// Register for broadcasts on BluetoothAdapter state change  
		IntentFilter intent = new IntentFilter();  
		intent.addAction(BluetoothDevice.ACTION_FOUND);  
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);  
		intent.addAction(ACTION_BLUETOOTHBC);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Unregistered in onDestroy. ACTION_BLUETOOTHBC is the pairing-request action, which the
		// receiver answers with a fixed PIN.
		this.registerReceiver(searchDevices, intent);
		
		// 获取本地蓝牙适配器的句柄
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
	    // 初始化 GeoCoder
	    mSearch = GeoCoder.newInstance();
	    // Only reverse geocoding is requested, so results arrive in onGetReverseGeoCodeResult.
	    mSearch.setOnGetGeoCodeResultListener(this);
		
		// Created on the main thread, so the timer thread, BluetoothService and geocoder callbacks
		// can all update views safely by sending messages here.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch (msg.what) {
				//地址处理
				case 0:
					
					cc_address_tv.setText(address);
					
					break;
				//蓝牙链接状态	
				case MESSAGE_STATE_CHANGE:
					
					// arg1 carries the BluetoothService connection state; other states are ignored
					// here.
					switch (msg.arg1) {
					//正在链接	
					case BluetoothService.STATE_CONNECTING:
						
						Tools.showToast(instance, "蓝牙连接中...");
						
						break;
					//已连接	
					case BluetoothService.STATE_CONNECTED:
						
						Tools.showToast(CarControlActivity.this, "蓝牙已连接");
						
						// Disabling the button while connected stops the user from starting a
						// second connect on the same link.
						cc_connect_btn.setEnabled(false);
						cc_connect_btn.setText("已连接");
						cc_connect_btn.setTextColor(re.getColor(R.color.register_code_text_color));
						break;
					default:
						break;
					}
					
					break;
				//命令返回结果	
				case MESSAGE_READ:
					
					// Any reply reopens the send gate that sendMessage closed, whether or not the
					// command succeeded.
					isSendMsg = true;
					
				    byte[] readBuf = (byte[]) msg.obj;
				    // The reply bytes are turned into a string and compared with Constant.OKAY;
				    // any other content counts as a failed command.
				    if(Tools.ByteToString(readBuf).equals(Constant.OKAY)){
				    	
				    	Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_send_success_title));
				    	
				    }else{
				    	
				    	Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_send_failure_title));
				    	
				    }
				
					break;
				//恢复连接按钮	
				case 5:
					
					// The button is restored only when the search progress bar is hidden, meaning
					// stopSeach has already swapped the bar for the button.
					if(cc_pb_linear.getVisibility()==View.GONE){
							
						cc_connect_btn.setEnabled(true);
						cc_connect_btn.setText("连接蓝牙");
						cc_connect_btn.setTextColor(re.getColor(R.color.login_register_color));
							
					}
					
					break;
					
				case REQUEST:
					
					// Timer refreshes reach RequestCarDetail with isFirst false, so they run
					// silently: no dialog and no error toasts.
					RequestCarDetail();
					
					break;
				}
			}
		};
		
		//初始化蓝牙服务类
		mLockService = new BluetoothService(this, mHandler);
		
		//判断是否链接到'ffb32'蓝牙
		car_blue_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//判断车辆是否绑定蓝牙
				if(JalvaRelApplication.gAppContext.blueName.equals("")){
					
					// blueName is filled from the bluetoothId of the first detail response, so an
					// empty name means no Bluetooth device is known for this car yet.
					Tools.showToast(instance, "暂无蓝牙设备信息");
					
				}else{
				
					//如果蓝牙开启
					if(mBluetoothAdapter.isEnabled()){
						
						cc_blue_relative.setVisibility(View.VISIBLE);
						
						// If a link is already up, the panel only shows a disabled "connected"
						// button; otherwise a connection attempt starts.
						if(isConnectBluetooth()){	
							
							cc_connect_btn.setEnabled(false);
							cc_connect_btn.setText("已连接");
							cc_connect_btn.setTextColor(re.getColor(R.color.register_code_text_color));
							
						}else{
							
							if(cc_pb_linear.getVisibility()==View.GONE){
								
								cc_connect_btn.setEnabled(true);
								cc_connect_btn.setText("连接蓝牙");
								cc_connect_btn.setTextColor(re.getColor(R.color.login_register_color));
								
							}
							
							connectionBluetooth();
							
						}
						
					}else{
							
						// 要求蓝牙硬件打开
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The user's answer comes back to onActivityResult, which opens the panel
						// and connects when Bluetooth was turned on.
						startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
							
						}
					
				}
				
			}
		});
		
		car_find_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Type 0 is the find command: it is sent over Bluetooth when connected, otherwise
				// through the server.
				RequestControlCar(0, 0);
				
			}
		});
		
		cc_connect_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//如果蓝牙开启
				if(mBluetoothAdapter.isEnabled()){
					//再次链接蓝牙
					connectionBluetooth();
					
				}else{
					//请求启动蓝牙
					// 要求蓝牙硬件打开
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				}
				
			}
		});
		//开锁
		car_unlock_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Unlock and lock go only over Bluetooth; with no link, sendBuleInstruction tries
				// to reconnect and shows a hint, but nothing is sent to the server.
				sendBuleInstruction(1);
				
			}
		});
		//锁车
		car_lock_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				sendBuleInstruction(2);
				
			}
		});
		//隐藏蓝牙链接板块
		cc_cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Hiding the panel also stops the device search if this activity started it; an
				// established link stays open.
				cc_blue_relative.setVisibility(View.GONE);
				
				if(isConnService){
					
					stopService(new Intent(CarControlActivity.this, ComblueService.class));
					isConnService = false;
					
				}
				
			}
		});
		//请求车辆信息
		RequestCarDetail();
		//占用实例
		instance = this;

	}
	
	/**
	 * Until the server answers (isSuccess -1), a click on anything except back just asks for
	 * details again. With isSuccess 1 (flag "1") such clicks do nothing. So the switch only sees
	 * non-back clicks when isSuccess is 0, and by then results is loaded.
	 */
	@Override
	public void onClick(View view) {
		
		//链接服务器
		if(view.getId()!=R.id.car_back_btn && isSuccess==-1){
				
			RequestCarDetail();
				
		}else if(view.getId()!=R.id.car_back_btn && isSuccess==1){
			
		}else{
				
			switch (view.getId()) {
			
			case R.id.car_back_btn:
				
				ExitActivity();
				
				break;
				
			case R.id.car_real_btn:	
				//路线轨迹
				Intent rIntent = new Intent(this, RealActivity.class);
				try {
					// A missing key is only logged, and the activity still opens without the
					// extra.
					rIntent.putExtra("imei", results.getString("imei"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(rIntent);
				//动画效果
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				
				break;
				
			case R.id.cc_navigation_tv:
			
				//导航功能
				if(cLl!=null){
				
					// cLl is null until the first detail response, so this click does nothing
					// before then.
					launchNavigator();
				
				}
				
				break;
				
			case R.id.car_return_btn:	
				//还车
				showReturnDialog();
				
				break;
				
			case R.id.cc_fault_btn:	
				//车辆故障
				Intent fIntent = new Intent(this, FaultActivity.class);
				try {
					fIntent.putExtra("carId", results.getString("carId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(fIntent);
				//动画效果
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				
				break;
	        }
		}
		
	}
	
	/**
	 * 蓝牙链接ffb32设备
	 */
	public void connectionBluetooth(){
		
		// Refreshes blueAddress from car_info first. With no stored address, the search service is
		// started once; with an address and Bluetooth on, stopSeach connects or pairs. When no
		// address is stored and the service is already running, nothing happens.
		SelectBlueInfo();
		
		if(blueAddress==null && isConnService==false){
			
			startService(new Intent(CarControlActivity.this,ComblueService.class));
			isConnService = true;
			
		}else{
			
			//停止搜索蓝牙，连接ffb32蓝牙
			if(mBluetoothAdapter.isEnabled()&&blueAddress!=null){
				
				stopSeach(blueAddress,0);
				
			}
			
		}
		
	}
	
	/**
	 * 判断当前是否连接到指定的蓝牙
	 */
	public boolean isConnectBluetooth(){
		
		// Counts as connected only when the adapter is on and BluetoothService reports
		// STATE_CONNECTED; every other state, including connecting, returns false.
		if(mBluetoothAdapter.isEnabled() && mLockService!=null){
			
			//3:已连接
			if (mLockService.getState() == BluetoothService.STATE_CONNECTED) {
				
				return true;
				
			}else{
				
				return false;
				
			}
			
		}else{
			
			return false;
			
		}
		
	}
	
	/**
	 * 停止搜索蓝牙，连接ffb32蓝牙
	 * @param address
	 */
	public void stopSeach(String address,int stopType){
		
		// A fresh link starts with the send gate open, so a gate left closed from an earlier link
		// cannot block commands.
		isSendMsg = true;
		
		blueAddress = address;
		
		// Persisting the address lets AutomaticConnectBlue reconnect on the next visit without a
		// new search.
		SaveBlueAddress(address);
		
		// 得到远程的蓝牙设备实例
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		
		//隐藏Service服务加载条
		if(cc_pb_linear.getVisibility()==View.VISIBLE){
			
			// The search progress bar is replaced by the device name and the connect button;
			// mHandler message 5 relies on the bar being hidden to re-enable that button.
			cc_blueName_tv.setText(JalvaRelApplication.gAppContext.blueName);
			
			cc_blueName_tv.setVisibility(View.VISIBLE);
			cc_connect_btn.setVisibility(View.VISIBLE);
			cc_pb_linear.setVisibility(View.GONE);
			
		}
		
		//停止Service服务
		if(isConnService == true){
			
			stopService(new Intent(CarControlActivity.this,ComblueService.class));
			
			isConnService = false; 
			
		}
				 
		 // Every call in this class passes stopType 0, so a bonded device is connected directly.
		 // An unbonded device is paired with PIN "0000" instead, and the receiver's BOND_BONDED or
		 // BOND_NONE case then calls connect.
		 if(stopType==0 && device.getBondState()==BluetoothDevice.BOND_BONDED){
			 //连接蓝牙
			 mLockService.connect(device);
			 
		 }else{
			 //配对
			 Tools.pair(address,"0000");
			 
		 }
		 
	}
	
	/**
	 * 发送蓝牙命令
	 */
	public void sendMessage(byte[] message){
		
		//判断是否连接到'ffb32'蓝牙
		if (!isConnectBluetooth()) {
			
			// Checks the link again even when the caller already did, so a direct call without a
			// connection only shows this toast.
			Tools.showToast(this, "您还没有连接到一个蓝牙设备");
			
		}else{
			
			//判断是否允许发送命令
			if(isSendMsg){
				
				// A successful send resets the count of blocked presses. An empty message is
				// skipped and leaves the gate open.
				sendFailureCount = 0;
				//发送信息
				if (message.length > 0) {
					
					mLockService.write(message);
					//禁止发送命令
					isSendMsg = false;
					
				}
				
			}else{
				
				Tools.showToast(instance, "正在处理上一条指令，请稍等 !");
				
				// Lets the user escape a reply that never arrives. With the gate closed, blocked
				// presses raise the count 1, 2, 3, 4, 5; at 5 the gate reopens and the count
				// returns to 0, so the sixth press sends.
				sendFailureCount = sendFailureCount + 1;
				
				if(sendFailureCount>=5){
					
					isSendMsg = true;
					
					sendFailureCount = 0;
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * 发送蓝牙命令信息
	 */
	public void sendBuleInstruction(int sendType){
		//判断蓝牙是否连接
		if(isConnectBluetooth()){
			
			//判断信息类型
			switch (sendType) {
			
			// Codes map to fixed byte commands: 0 find, 1 unlock, 2 lock; any other code sends
			// nothing.
			case 0:
				
				sendMessage(Constant.SEARCHCAR);
				
				break;
				
			case 1:
				
				sendMessage(Constant.UNLOCK);
				
				break;
				
			case 2:
				
				sendMessage(Constant.LOCK);
				
				break;

			}
			
		}else{
			
			//停止搜索蓝牙，连接ffb32蓝牙
			if(mBluetoothAdapter.isEnabled()&&blueAddress!=null){
				
				// Reconnect attempt only when an address is already known; the current command is
				// not queued and must be pressed again after connecting.
				stopSeach(blueAddress,0);
				
			}
			
			// No hint when the server said flag "1", since the car controls no longer apply then.
			if(isSuccess!=1){
				
				Tools.showToast(instance, "请点击右上角按钮连接蓝牙 !");
				
			}
			
		}
		
	}
	
	/**
	 * 设置Intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the enable-Bluetooth request is handled; other request codes fall through without
		// action.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		//请求打开蓝牙，启动蓝牙相关功能
		case REQUEST_ENABLE_BT:
			
			//启动蓝牙相关功能
			if (resultCode == Activity.RESULT_OK) {
				
				// The panel may be hidden when this was started from the connect button path, so
				// it is shown before connecting.
				if(cc_blue_relative.getVisibility()==View.GONE){
					
					cc_blue_relative.setVisibility(View.VISIBLE);
					
				}
				
				//判断是否链接到'ffb32'蓝牙
				connectionBluetooth();
				
			} else {
				
				Tools.showToast(this, "蓝牙设备不可用");
				
			}
			
			break;
		}
		
	}

	private BroadcastReceiver searchDevices = new BroadcastReceiver() {  
		  
	    public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();    
	        //只处理车辆的蓝牙设备（搜索到或已保存的地址），别的设备的配对请求和配对状态不理
	        BluetoothDevice eDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        // When blueAddress is still null the equals check fails, so every broadcast is ignored
	        // until an address is known. Adapter scan-mode and state broadcasts carry no
	        // EXTRA_DEVICE and also return here.
	        if (eDevice == null || !eDevice.getAddress().equals(blueAddress)) return;
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {  
                  // 如果绑定状态发生改变  
                  BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  
                  
                  // Both a finished bond and a dropped bond lead to a connect attempt on the car's
                  // device; the bonding state is only logged.
                  switch (device.getBondState()) {  
                      
                      case BluetoothDevice.BOND_BONDING:  
                          
                    	  Log.e("BlueToothTestActivity", "正在配对......");  
                          break;  
                          
                      case BluetoothDevice.BOND_BONDED:  
                          
                          Log.e("BlueToothTestActivity", "完成配对");  
                          
                          mLockService.connect(device);  
                          
                          break;  
                          
                      case BluetoothDevice.BOND_NONE:    
                          
                    	  Log.e("BlueToothTestActivity", "取消配对");  
                    	  
                    	  mLockService.connect(device);  
                    	  
                    	  break;  
                  }   
              }   
            
        	// Answers the car's pairing request without user input: it calls ClsUtils setPin with
        	// "0000", then createBond, then cancelPairingUserInput. Any exception is only printed.
        	if (intent.getAction().equals(ACTION_BLUETOOTHBC)) {
        		
        		BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        		
				try {
					
					ClsUtils.setPin(btDevice.getClass(), btDevice, "0000");
					ClsUtils.createBond(btDevice.getClass(), btDevice);
					ClsUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);
	                 
				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
        		
        	}
                
	    }   
	}; 
	  
	/**
	 * The pairing-request broadcast action, written as a literal string and registered in
	 * onCreate.
	 */
	static final String ACTION_BLUETOOTHBC = "android.bluetooth.device.action.PAIRING_REQUEST";
	
	/**
	 * 动态刷新车辆位置
	 */
	public void RefreshCarDetail(){
		
		// Called once, from the first successful detail response. The timer thread only posts
		// REQUEST to mHandler, which runs RequestCarDetail on the main thread. The first run is
		// after 60 * 1000 = 60000 ms, and then every 60000 ms.
		timer =new Timer();
		TimerTask task =new TimerTask() {
			
			@Override
			public void run() {
				
				mHandler.sendEmptyMessage(REQUEST);
				
			}
		};
		//每1分钟发送一次
		timer.schedule(task, 60*1000, 60*1000);
		
	}
	
	/**
	 * 请求在租车辆信息
	 */
	public void RequestCarDetail(){
		//判断是否是首次请求
		if(isFirst){
			//如果当前无网络，则不执行
			if(!Tools.isNetwork(this)){
				
				// The first request uses Tools.isNetwork and shows a progress dialog; later timer
				// requests check with Tools.isNetworkConnected and fail silently.
				return;
				
			}else{
				
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.car_control_request_title),1);
				dialog.show();
				
			}
			
		}else{
			
			//如果当前无网络，则不执行
			if(!Tools.isNetworkConnected(this)){
				
				return;
				
			}
			
		}
		
		// The body is an empty JSON object; Tools.getURL combines it with the car/rent.do path.
		JSONObject carDetailJson = new JSONObject();
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL(carDetailJson, "car/rent.do"), new ResponseResultHandler<String>() {

			@Override
			public void onSuccess(String t) {
				
				super.onSuccess(t);
				
				if(dialog!=null){
					
					dialog.cancel();
					
				}
				
				try {
					
					JSONObject resultJson = new JSONObject(t);
					
					String resultCord = resultJson.getString("flag");
					
					// flag "0" means a car is rented, "1" means no rental, so the local state is
					// cleared; any other flag only shows an error toast on the first request.
					if(resultCord.equals("0")){
						
						results = resultJson.getJSONObject("results");
						
						if(isFirst){
							//车辆名称
							car_name_tv.setText(results.getString("carName"));
							
							// A placeholder shown until the reverse-geocode callback delivers the
							// address through handler message 0.
							cc_address_tv.setText(re.getString(R.string.car_detail_not_address_title));
							
							//获取车辆坐标
							cLl = new LatLng(results.getDouble("lat"),results.getDouble("lng"));
							//请求坐标转换地址
							mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(cLl));
							
							// This global name is the key for every car_info query and for the
							// Bluetooth button check, so it must be set before
							// AutomaticConnectBlue runs.
							JalvaRelApplication.gAppContext.blueName = results.getString("bluetoothId");
							//判断蓝牙地址数据库是否存在
							AutomaticConnectBlue();
							//判断是否为首次添加或者首次点租完成
							isShowDialog();
							//动态刷新车辆位置信息
							RefreshCarDetail();

							// Cleared only after all one-time setup, so later refreshes neither
							// restart the timer nor show the guide again.
							isFirst = false;
							
						}
						//车辆电量
						car_electricity_tv.setText(results.getString("electic")+"%");
						//画出电量
						car_ev.setValue(results.getDouble("electic")/100);
						//车辆总行程
						car_mileage_tv.setText(results.getString("kmTotal"));
						//车辆续航
						car_life_tv.setText(results.getString("kmKeep"));

						// Setting 0 unlocks the switch in onClick for all buttons.
						isSuccess = 0;
						
					}else if(resultCord.equals("1")){
						
						Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_failure_title));
						
						// Drops any Bluetooth link through MainActivity before the local car
						// records for this user are deleted.
						MainActivity.instance.disBlueConnection();
						
						//清空车辆初始化数据
						delCarInfo();
						
						isSuccess = 1;
						
					}else{
						
						if(isFirst){
							
							Tools.showToast(CarControlActivity.this, re.getString(R.string.request_error_title));
							
						}
						
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				
				if(dialog!=null){
					
					dialog.cancel();
					
				}
				
				// Failed refreshes stay silent; only the first request reports errors.
				if(isFirst){
					
					Tools.showToast(CarControlActivity.this, re.getString(R.string.request_error_title));
					
				}
				
			}
		});
		
	}
	/**
	 * 还车提示窗口
	 */
	public void showReturnDialog(){
		
		// Uses the static instance as Context, which is set once onCreate has finished.
		View contentView = LayoutInflater.from(instance).inflate(R.layout.exit_sys_layout, null);
        TextView tv_exit_content = (TextView) contentView.findViewById(R.id.tv_update_content);
        TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
        TextView tv_complete = (TextView) contentView.findViewById(R.id.tv_complete);
        
        tv_exit_content.setText(re.getString(R.string.car_control_return_dialog_title));
        // The labels are crossed on purpose: tv_cancle shows the confirm text and starts the
        // return, while tv_complete shows the cancel text and just closes.
        tv_cancle.setText(re.getString(R.string.dialog_confirm_title));
        tv_complete.setText(re.getString(R.string.dialog_cancel_title));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setCancelable(false);
        final AlertDialog alterDialog = builder.create();
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alterDialog.dismiss();
                RequestReturnCar();
            }
        });
        
        tv_complete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                alterDialog.dismiss();
                
            }
        });
        
        alterDialog.show();
        // Set after show() because an AlertDialog installs its own layout when first shown, which
        // would replace a view set earlier.
        alterDialog.setContentView(contentView);
		
	}
	/**
	 * 请求还车
	 */
	public void RequestReturnCar(){
		
		//如果当前无网络，则不执行
		if(!Tools.isNetwork(this)){
			
			// Only reachable from onClick with isSuccess 0, so results holds carId and orderId
			// here.
			return;
			
		}
		
		dialog = Tools.cereateProgressDialog(this, re.getString(R.string.car_control_return_request_title),1);
		dialog.show();
		
		JSONObject rJson = new JSONObject();
		
		try {
			
			rJson.put("carId",results.getString("carId"));
			rJson.put("orderId", results.getString("orderId"));
			// type 0 is sent with every return request.
			rJson.put("type", 0);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		post.post(Tools.getURL(rJson,"car/backCar"), new ResponseResultHandler<String>() {

			@Override
			public void onSuccess(String t) {
				
				super.onSuccess(t);
				
				if(dialog!=null){
					
					dialog.cancel();
					
				}
				
				try {
					
					JSONObject resultJson = new JSONObject(t);
					
					String resultCord = resultJson.getString("flag");
					
					// On success the order matters: disconnect, delete the local records, open the
					// order detail with the orderId from results, refresh MainActivity's list,
					// then close this screen.
					if(resultCord.equals("0")){
						
						Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_return_success_title));
						//断开蓝牙连接
						MainActivity.instance.disBlueConnection();
						//车辆还车成功，清空数据库车辆记录
						delCarInfo();
						//还车成功，车辆详情，回到订单详情
						Intent dIntent = new Intent(CarControlActivity.this, OrderDetailActivity.class);
						dIntent.putExtra("orderId", results.getString("orderId"));
						startActivity(dIntent);
						
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						//刷新订单列表
						MainActivity.instance.RequestDataList(false);
						//结束车辆详情页面
						ExitActivity();
						
					}else if(resultCord.equals("1")){
						
						// flag "1" and any other flag show different failure messages; the car
						// stays rented on this screen.
						Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_return_failure_title1));
						
					}else{
						
						Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_return_failure_title2));
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				
				if(dialog!=null){
					
					dialog.cancel();
					
				}
				
				Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_return_failure_title2));
				
			}
		});
		
	}
	/**
	 * type:0,鸣笛寻车，1开锁或锁车
	 * value即val:0,开启，1关闭
	 * 车辆开锁、锁车、寻找
	 */
	public void RequestControlCar(int type,int value){
		//判断蓝牙是否连接
		if(isConnectBluetooth()){
			
			// Over Bluetooth: type 0 finds the car, type 1 with value 0 unlocks and value 1 locks;
			// any other pair sends nothing.
			if(type==0){
				
				sendMessage(Constant.SEARCHCAR);
				
			}else if(type==1&&value==0){
				
				sendMessage(Constant.UNLOCK);
				
			}else if(type==1&&value==1){
				
				sendMessage(Constant.LOCK);
				
			}
			
		}else{
			
			//停止搜索蓝牙，连接ffb32蓝牙
			if(mBluetoothAdapter.isEnabled()&&blueAddress!=null){
				
				// The server path below still runs after this reconnect attempt, so both may
				// happen on one press.
				stopSeach(blueAddress,0);
				
			}
			//如果当前无网络，则不执行
			if(!Tools.isNetwork(this)||results==null){
				
				if(isSuccess!=1){
					
					Tools.showToast(instance, "请点击右上角按钮连接蓝牙 !");
					
				}
				
				return;
				
			}

			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.car_control_send_request_title),1);
			dialog.show();
			
			JSONObject rJson = new JSONObject();
			
			try {
				
				// The server payload carries the same type/val pair as the parameters, for example
				// find is type 0, val 0.
				rJson.put("carId",results.getString("carId"));
				rJson.put("type", type);
				rJson.put("val", value);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(rJson,"cmd/sent.do"), new ResponseResultHandler<String>() {

				@Override
				public void onSuccess(String t) {
					
					super.onSuccess(t);
					
					if(dialog!=null){
						
						dialog.cancel();
						
					}
					
					try {
						
						JSONObject resultJson = new JSONObject(t);
						
						String resultCord = resultJson.getString("flag");
						
						// The success message is chosen from the captured type and value, in the
						// same way as the Bluetooth branch picks its command.
						if(resultCord.equals("0")){
							//鸣笛寻车
							if(type==0){
								
								Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_find_success_title));
							
							}else if(type==1&&value==0){
								//车辆开锁
								Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_unlock_success_title));
								
							}else if(type==1&&value==1){
								//车辆锁车
								Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_lock_success_title));
								
							}
							
						}else{
							
							Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_send_failure_title));
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					
					if(dialog!=null){
						
						dialog.cancel();
						
					}
					
					Tools.showToast(CarControlActivity.this, re.getString(R.string.car_control_send_failure_title));
					
				}
			});
			
		}
		
	}
	/**
	 * 启动导航
	 */
	public void launchNavigator(){
		
		// Navigation starts at MainActivity.instance.ll; while that is null, nothing happens.
		if(MainActivity.instance.ll!=null){
			
			// The BNaviPoint constructor takes longitude first, then latitude, both in BD09LL
			// coordinates for start and end.
			BNaviPoint startPoint = new BNaviPoint(MainActivity.instance.ll.longitude, MainActivity.instance.ll.latitude, "", BNaviPoint.CoordinateType.BD09LL);
			
			BNaviPoint endPoint = new BNaviPoint(cLl.longitude, cLl.latitude, "", BNaviPoint.CoordinateType.BD09LL);
			
			//导航算法
			int routePlan = 2;
			BaiduNaviManager.getInstance().launchNavigator(CarControlActivity.this, startPoint, endPoint, routePlan, true, 
					1, new BaiduNaviManager.OnStartNavigationListener() {					
				
				@Override
				public void onJumpToNavigator(Bundle configParams) {
					
					// The SDK's config bundle is passed on unchanged to BNavigatorActivity.
					Intent intent = new Intent(CarControlActivity.this, BNavigatorActivity.class);
					intent.putExtras(configParams);
					startActivity(intent);
					
				}

				@Override
				public void onJumpToDownloader() {

				}
				
			});
		
		}
		
	}
	/**
	 * 判断是否首次点租或者首次添加车辆，做车辆绑定使用说明
	 */
	private void isShowDialog(){
		
		try {
			
			// Looks up this order's row by orderId. A row with isFirst "0" shows the guide once
			// and is then marked '1'. With no row, the car is stored and the guide is shown.
			// SaveCarInfo writes '1', so later visits for the same order skip the guide.
			Cursor cursor = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select isFirst from car_info where orderId="+sqlValue(results.getString("orderId")));
			
			if(cursor!=null&&cursor.getCount()>0){
				
				while(cursor.moveToNext()){
					
					if(cursor.getString(cursor.getColumnIndex("isFirst")).equals("0")){
						
						showDialog();
						
						JalvaRelApplication.gAppContext.getmDBHelper().execSql("update car_info set isFirst='1' where orderId="+sqlValue(results.getString("orderId")));
						
						break;
						
					}
					
				}
				
			}else{

				//车辆信息存入数据库
				SaveCarInfo(results);
				//显示标题对话框
				showDialog();
				
			}
			
			// The cursor is closed on the normal path after the row check.
			if(cursor!=null&&!cursor.isClosed()){
				
				cursor.close();
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * 转义SQL字符串值（含引号）
	 */
	private String sqlValue(String value){
		
		// Wraps the value in single quotes and doubles any inner quote, for example O'Brien
		// becomes 'O''Brien'. String.valueOf turns null into the text null before escaping.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
		
	}
	
	/**
	 * 保存初始化车辆设备信息
	 */
	public void SaveCarInfo(JSONObject carJson){
		
		try {
			
			// The row starts without blueAddress, which SaveBlueAddress adds once a device is
			// found; isFirst starts as '1'.
			JalvaRelApplication.gAppContext.getmDBHelper().execSql("insert into car_info(username,carId,orderId,bluetoothId,bluePwd,isFirst) " +
																	"values("+sqlValue(JalvaRelApplication.gAppContext.username)+","+sqlValue(carJson.getString("carId"))+"," +
																	sqlValue(carJson.getString("orderId"))+","+sqlValue(carJson.getString("bluetoothId"))+"," +
																	sqlValue(carJson.getString("bluePwd"))+",'1')");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 保存蓝牙地址
	 * @param sBlueAddress
	 */
	public void SaveBlueAddress(String sBlueAddress){
		
		// Matches rows by user and the car's Bluetooth name, not by order, so each row with that
		// pair gets the address.
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("update car_info set blueAddress="+sqlValue(sBlueAddress)+" where username="+sqlValue(JalvaRelApplication.gAppContext.username)+" " +
																"and bluetoothId="+sqlValue(JalvaRelApplication.gAppContext.blueName));
		
	}
	
	/**
	 * 自动连接到数据库中保存的蓝牙地址
	 */
	public void AutomaticConnectBlue(){
		
		Cursor cursor = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select blueAddress from car_info where username="+sqlValue(JalvaRelApplication.gAppContext.username)+" " +
				"and bluetoothId="+sqlValue(JalvaRelApplication.gAppContext.blueName));
		//地址存在
		if(cursor!=null&&cursor.getCount()>0){
			
			while(cursor.moveToNext()){
			
				// The address found is also kept in the shared address field.
				address = cursor.getString(cursor.getColumnIndex("blueAddress"));
				
				// Only the first row is used; an empty or null address leaves the connection to a
				// later button press.
				if(address!=null&&address.length()>0){
					//当前打开蓝牙，则自动连接
					if(mBluetoothAdapter.isEnabled()){
						
						stopSeach(address,0);
						
					}
					
				}
				
				break;
			
			}
			
		}
		
		if(cursor!=null){
			
			cursor.close();
			
		}
		
	}
	
	/**
	 * 查询ffb32蓝牙地址
	 */
	public void SelectBlueInfo(){
		
		Cursor cursor = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select bluetoothId,blueAddress from car_info where username="+sqlValue(JalvaRelApplication.gAppContext.username)+" " +
				"and bluetoothId="+sqlValue(JalvaRelApplication.gAppContext.blueName));
		//地址存在
		if(cursor!=null&&cursor.getCount()>0){
			
			while(cursor.moveToNext()){
			
				// Only the first row is read; if no row exists, blueAddress keeps its previous
				// value, and a null column makes connectionBluetooth start a search.
				blueAddress = cursor.getString(cursor.getColumnIndex("blueAddress"));
				
				break;
			
			}
			
		}
		
		if(cursor!=null){
			
			cursor.close();
			
		}
		
	}
	
	/**
	 * 清空数据库车辆记录
	 */
	public void delCarInfo(){
		
		// Deletes every car_info row for this user, not just the current order.
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("delete from car_info where username="+sqlValue(JalvaRelApplication.gAppContext.username));
		
	}
	
	/**
	 * 显示对话框
	 */
	public void showDialog(){

        View contentView = LayoutInflater.from(this).inflate(R.layout.exit_sys_layout, null);
        TextView tv_title_content = (TextView) contentView.findViewById(R.id.tv_title_content);
        TextView tv_exit_content = (TextView) contentView.findViewById(R.id.tv_update_content);
        TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
        TextView tv_complete = (TextView) contentView.findViewById(R.id.tv_complete);
        
        tv_title_content.setVisibility(View.VISIBLE);
        
        // Unlike the return dialog, this one shows its title line.
        tv_title_content.setText(re.getString(R.string.car_control_dialog_title));
        tv_exit_content.setText(re.getString(R.string.car_control_dialog_content_title));
        
        tv_cancle.setText(re.getString(R.string.car_control_dialog_write_title));
        tv_complete.setText(re.getString(R.string.car_control_dialog_cancel_title));
        
        // This local dialog is separate from the progress-dialog field of the same name; it can
        // only be closed with its two buttons.
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	 // The first button opens the fault screen with the current carId; the second just
            	 // closes.
            	 dialog.dismiss();
            	 //去车辆故障
            	 Intent intent = new Intent(CarControlActivity.this, FaultActivity.class);
            	 try {
					intent.putExtra("carId", results.getString("carId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	 startActivity(intent);
            	 overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                 
            }
        });
        
        tv_complete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                dialog.dismiss();
                
            }
        });
		
	}
	
	/*
	 * 百度地图地址解析回调
	 */

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	/**
	 * A null result or address shows a fixed GPS error text instead. The text is put into address
	 * and delivered through handler message 0, so the label is set in mHandler.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
	    if (result == null || result.getAddress() == null) {
	    	
	    	address = re.getString(R.string.position_gps_error_title);
	    	
	    } else {
	    	
	    	address = result.getAddress();
	    
	    }
	    mHandler.sendEmptyMessage(0);
		
	}
	
	/**
	 * 页面启动
	 */
    @Override
	protected void onResume() {
    	
        super.onResume();
        
    }
    /**
	 * 页面销毁，释放资源
	 */
	@Override
	public void onDestroy() {
		
		// Stops everything this screen started: the geocoder, the refresh timer, the Bluetooth
		// link and the search service. The service is stopped whether or not isConnService is set.
		super.onDestroy();
		
		mSearch.destroy();
		
		//销毁定时刷新车辆信息
		if(timer!=null){
			
			timer.cancel();
			
		}
		
		// 停止蓝牙传输服务
		if (mLockService != null){
			
			mLockService.stop();
			
		}
		
		stopService(new Intent(this,ComblueService.class));
		
		// Paired with the registration in onCreate.
		unregisterReceiver(searchDevices);

		// Cleared last, so toasts using instance stop finding this activity once it is gone.
		instance = null;
		
	}

}
