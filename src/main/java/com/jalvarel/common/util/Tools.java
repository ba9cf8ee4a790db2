/*
 * Static helpers shared across screens: input checks, toasts, network checks, request URL
 * building, token age, storage paths, hex formatting, Bluetooth pairing and dialing. Most keep no
 * state. The shared static sdf both parses stored token times and formats list refresh times, so
 * stored tokenTime strings must use its pattern.
 */
package com.jalvarel.common.util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.example.liabarcarandroid.R;
import com.jalvarel.common.view.CustomProgressDialog;

/**
 * 常用工具方法
 */
public class Tools {
	/** 时间格式(token时间、列表时间) */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** token获取超过2小时即需要重新登录更新 */
	private static final long TOKEN_RENEW_TIME = 2 * 60 * 60 * 1000L;

	/**
	 * 手机号校验：1开头、第二位3-9、共11位数字
	 */
	public static boolean isMobile(String mobile) {
		// "13800000000" passes, while "12800000001" (second digit 2) and any ten-digit number
		// fail.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 字符串是否为空：为空返回0，否则返回1
	 */
	public static int isEmpty(String str) {
		// The result is inverted against the name: null and "" give 0, and " " gives 1 because
		// only the length is checked.
		return (str == null || str.length() == 0) ? 0 : 1;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络是否可用，不可用时提示
	 */
	public static boolean isNetwork(Context context) {
		// Same test as isNetworkConnected, plus a toast when there is no connection.
		boolean ok = isNetworkConnected(context);
		if (!ok) {
			showToast(context, context.getResources().getString(R.string.network_connect_ts));
		}
		return ok;
	}

	/**
	 * 网络是否可用(不提示)
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 创建等待对话框
	 * @param msg 提示文字
	 * @param type 1:可按返回键取消 0:不可取消
	 */
	public static CustomProgressDialog cereateProgressDialog(Context context, String msg, int type) {
		return new CustomProgressDialog(context, msg, type);
	}

	/**
	 * 请求地址：服务器地址+接口路径，参数JSON放在data参数中
	 */
	public static String getURL(JSONObject json, String path) {
		try {
			// For example {"a":1} becomes ?data=%7B%22a%22%3A1%7D. If encoding throws, the URL is
			// returned without any query.
			return Constant.serverUrl + path + "?data=" + URLEncoder.encode(json.toString(), "UTF-8");
		} catch (Exception e) {
			return Constant.serverUrl + path;
		}
	}

	/**
	 * token是否需要更新：保存的时间为空、无法解析或距今已超过2小时，返回true
	 */
	public static boolean comparisonDate(Date now, String tokenTime) {
		// No stored time means the token must be renewed.
		if (tokenTime == null) return true;
		try {
			Date time = sdf.parse(tokenTime);
			// The limit is 7,200,000 ms: stored 10:00:00 and now 12:00:00 differ by exactly that,
			// so >= returns true. 11:59:59 returns false.
			return now.getTime() - time.getTime() >= TOKEN_RENEW_TIME;
		} catch (Exception e) {
			// Unparseable stored text is treated as expired.
			return true;
		}
	}

	/** SD卡根目录 */
	public static String getSdcardDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** SD卡是否可用 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 字节数组转为十六进制字符串(蓝牙回复比较用)
	 */
	public static String ByteToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				// The mask turns a negative byte into 0–255, so -1 prints as "FF". A null or empty
				// array gives "".
				sb.append(String.format("%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}

	/**
	 * 蓝牙配对：未配对时设置PIN码并发起配对
	 */
	public static boolean pair(String address, String pin) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Checking the address first avoids getRemoteDevice, which throws on a malformed address.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// An already bonded device returns true without the PIN being set.
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) return true;
		try {
			// The PIN is set before the bond request, and any exception from either call gives
			// false.
			ClsUtils.setPin(device.getClass(), device, pin);
			return ClsUtils.createBond(device.getClass(), device);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 拨打电话(打开拨号界面)
	 */
	public static void dial(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// Needed because the caller may pass a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
