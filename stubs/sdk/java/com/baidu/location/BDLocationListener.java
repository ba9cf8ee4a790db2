package com.baidu.location;

/** 百度定位 SDK 的替身（stand-in）：定位结果回调（在主线程） */
public interface BDLocationListener
{
	void onReceiveLocation(BDLocation location);
}
