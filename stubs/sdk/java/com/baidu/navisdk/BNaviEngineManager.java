package com.baidu.navisdk;

/** 百度导航 SDK 的替身（stand-in）：导航引擎初始化的回调 */
public class BNaviEngineManager
{
	public interface NaviEngineInitListener
	{
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}
