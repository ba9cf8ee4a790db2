/*
 * Calls BluetoothDevice pairing methods by name through reflection on the given class and returns
 * each method's boolean result. Lookup or invocation failures propagate to the caller as
 * exceptions.
 */
package com.jalvarel.common.util;

import java.lang.reflect.Method;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙配对工具(反射调用BluetoothDevice的方法)
 */
public class ClsUtils {

	/** 设置配对PIN码 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
		// getMethod finds only public methods, including inherited ones; a missing method throws
		// NoSuchMethodException.
		Method m = btClass.getMethod("setPin", byte[].class);
		// The PIN string is converted to bytes with the platform default charset.
		return (Boolean) m.invoke(btDevice, new Object[] { str.getBytes() });
	}

	/** 发起配对 */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method m = btClass.getMethod("createBond");
		return (Boolean) m.invoke(btDevice);
	}

	/** 取消配对时的用户输入框 */
	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method m = btClass.getMethod("cancelPairingUserInput");
		return (Boolean) m.invoke(btDevice);
	}
}
