/*
 * A started service that runs Bluetooth discovery and watches ACTION_FOUND broadcasts for a device
 * whose name equals the application's blueName. On the first match it stops discovery and passes
 * the device address to CarControlActivity.instance.stopSeach, if that instance exists. isFound
 * then blocks further matches and further discovery for the life of this service instance.
 */
package com.jalvarel.common.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.example.liabarcarandroid.CarControlActivity;
import com.jalvarel.common.base.JalvaRelApplication;

/**
 * 搜索车辆蓝牙服务：找到名称为blueName的设备后交给车辆控制页面连接
 */
public class ComblueService extends Service {

	private BluetoothAdapter mBluetoothAdapter = null;

	//是否已找到车辆蓝牙
	private boolean isFound = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once a match is found, later broadcasts are ignored even if discovery still reports
			// devices.
			if (!BluetoothDevice.ACTION_FOUND.equals(intent.getAction()) || isFound) {
				return;
			}
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// getName can be null for an unnamed device, and equals then returns false. This line
			// requires gAppContext to be set.
			if (device != null && JalvaRelApplication.gAppContext.blueName.equals(device.getName())) {
				isFound = true;
				//停止搜索
				mBluetoothAdapter.cancelDiscovery();
				//连接车辆蓝牙
				if (CarControlActivity.instance != null) {
					CarControlActivity.instance.stopSeach(device.getAddress(), 0);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the service.
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//开始搜索蓝牙设备
		if (mBluetoothAdapter != null && !isFound && !mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.startDiscovery();
		}
		// The system does not recreate the service if it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
