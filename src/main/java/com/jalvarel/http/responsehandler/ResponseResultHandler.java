package com.jalvarel.http.responsehandler;

/**
 * 请求结果回调(在主线程中调用)，按需重写
 */
public class ResponseResultHandler<T> {

	/** 请求成功，t为返回内容 */
	public void onSuccess(T t) {
	}

	/** 请求失败 */
	public void onFailure(Throwable t, String strMsg) {
	}
}
