package com.baidu.lbsapi.auth;

/** 百度 LBS 鉴权的替身（stand-in）：鉴权结果回调（0 为通过） */
public interface LBSAuthManagerListener
{
	void onAuthResult(int status, String msg);
}
