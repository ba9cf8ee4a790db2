/*
 * Publishes itself through the static gAppContext once onCreate runs and holds the logged-in
 * user's fields as public mutable state. It creates one shared DBHelper lazily and tracks live
 * activities in insertion order. BaseActivity adds and removes entries, getTopActivity scans from
 * the newest, and exit finishes every tracked activity that is not already finishing.
 */
package com.jalvarel.common.base;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import cn.jpush.android.api.JPushInterface;

import com.jalvarel.common.util.DBHelper;

/**
 * 应用程序类：保存登录用户的信息、数据库帮助类和打开的界面
 */
public class JalvaRelApplication extends Application {
	public static JalvaRelApplication gAppContext = null;

	// 当前用户信息
	public String token = null;
	public String tokenTime = null; // 获取token的时间(Tools.sdf格式)
	public String username = null;
	public String password = null;
	public String imgUrl = null;
	public String nick = null;
	public String balance = null; // 账户余额
	public int status = 0; // 用户认证状态
	public boolean isLogin = false;
	public String blueName = ""; // 要连接的车辆蓝牙名称

	/**
	 * Created on the first getmDBHelper call and returned on every later call.
	 */
	private DBHelper mDBHelper = null;
	// 打开着的界面(BaseActivity)
	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		gAppContext = this;
		JPushInterface.init(this); // 初始化推送
	}

	/**
	 * 数据库帮助类(全局一个)
	 */
	public DBHelper getmDBHelper() {
		if (mDBHelper == null) {
			mDBHelper = new DBHelper(this);
		}
		return mDBHelper;
	}

	/** 界面创建时登记 */
	public void addActivity(Activity activity) {
		// Duplicates are ignored, so an activity appears at most once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 界面销毁时移除 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 最前面的界面(BaseActivity)，没有时为 null */
	public Activity getTopActivity() {
		// Walks from the end because the last entry added is the most recent; activities that are
		// already finishing are skipped.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (!activityList.get(i).isFinishing()) {
				return activityList.get(i);
			}
		}
		return null;
	}

	/**
	 * 关闭所有打开的界面(BaseActivity)，主界面不在其中
	 */
	public void exit() {
		// Iterates over a copy so the list can change during the loop without breaking iteration;
		// the original is cleared afterwards.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
