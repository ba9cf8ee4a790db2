/*
 * Holds app-wide endpoint URLs, an app id and fixed Bluetooth command and reply frames as static
 * constants.
 */
package com.jalvarel.common.util;

public class Constant {
	/**
	 * Reads the system property first and falls back to the literal URL only when it is unset; the
	 * value is fixed once the class loads.
	 */
	public static final String serverUrl = System.getProperty("liabar.serverUrl", "http://api.carshare.example/app/");
	public static final String businessUrl = "http://person.carshare.example/app/";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String liabarUrl = System.getProperty("liabar.liabarUrl", "http://www.carshare.example/app/");
		// 蓝牙指令均为11字节，未写出的字节为0
		public static final byte[] LOCK = new byte[] { 11, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 };//闭锁
		public static final byte[] LOCK1 = new byte[] { 11, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 };
		public static final byte[] UNLOCK = new byte[] { 11, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0 };//打开
		public static final byte[] UNLOCK1 = new byte[] { 11, 1, 2, 1, 0, 0, 0, 0, 0, 0, 0 };
		public static final byte[] SEARCHCAR = new byte[] { 11, 1, 3, 0, 0, 0, 0, 0, 0, 0, 0 };
		public static final byte[] SEARCHCAR1 = new byte[] { 11, 1, 3, 1, 0, 0, 0, 0, 0, 0, 0 };
		/**
		 * Reply frames are kept as strings from Tools.ByteToString, unlike the command arrays
		 * above, so incoming data must go through the same conversion before comparing.
		 */
		public static final String OKAY = Tools.ByteToString(new byte[] {11, 2, 1, 0, 1, 0, 0, 0, 0, 0, 0 });
		public static final String ERROR = Tools.ByteToString(new byte[] {11, 2, 1, 0, 2, 0, 0, 0, 0, 0, 0 });
}
