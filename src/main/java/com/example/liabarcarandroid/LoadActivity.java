/*
 * Splash screen. A background thread waits 1.5 s, stops JPush, copies any stored login row into
 * the shared app context and then opens MainActivity. A launch that only brings an existing task
 * to the front finishes at once, before the thread starts.
 */
package com.example.liabarcarandroid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalvarel.common.base.JalvaRelApplication;

public class LoadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT means the app's task was already running, so this launch
		// finishes instead of showing a second splash.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {  
			finish();  
            return;  
        }
		new Thread(){
			@Override
			public void run() {
				try {
					// An interrupt during the wait skips the push stop, the login load and the
					// start of MainActivity.
					sleep(1500);
					JPushInterface.stopPush(getApplicationContext());
					//判断是否登录
					isLogin();
					Intent intent = new Intent(LoadActivity.this,MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
		}.start();
		
	}
	
	/**
	 * 判断当前用户是否登录
	 * */
	public void isLogin(){
					//读数据表 查看用户信息
					String sql = "select * from user_info where isLogin = '0' limit 1" ;
					// Same query as LeftFragment.isLogin, but it always queries, returns nothing,
					// and leaves the context unchanged when there is no matching row.
					Cursor cursor = JalvaRelApplication.gAppContext.getmDBHelper().querySql(sql);
					if (cursor != null && cursor.getCount() > 0){
						while (cursor.moveToNext()){
							JalvaRelApplication.gAppContext.token = cursor.getString(cursor.getColumnIndex("token"));
							JalvaRelApplication.gAppContext.tokenTime = cursor.getString(cursor.getColumnIndex("tokenTime"));
							JalvaRelApplication.gAppContext.username = cursor.getString(cursor.getColumnIndex("username"));
							JalvaRelApplication.gAppContext.password = cursor.getString(cursor.getColumnIndex("password"));
							JalvaRelApplication.gAppContext.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
							JalvaRelApplication.gAppContext.nick = cursor.getString(cursor.getColumnIndex("nick"));
							JalvaRelApplication.gAppContext.balance = cursor.getString(cursor.getColumnIndex("balance"));
							JalvaRelApplication.gAppContext.status = cursor.getInt(cursor.getColumnIndex("status"));
							JalvaRelApplication.gAppContext.isLogin = true;
						}
						if(!cursor.isClosed()){
							cursor.close();
						}
					}
					// Also closes a cursor that came back empty; a cursor already closed above is
					// skipped by the isClosed check.
					if(cursor != null && !cursor.isClosed()){
						cursor.close();
					}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// JPush is told about pause and resume in step with this activity's lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
