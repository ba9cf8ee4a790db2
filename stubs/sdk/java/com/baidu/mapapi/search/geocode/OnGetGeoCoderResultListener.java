package com.baidu.mapapi.search.geocode;

/** 百度地理编码 SDK 的替身（stand-in）：编码结果回调（在主线程） */
public interface OnGetGeoCoderResultListener
{
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
