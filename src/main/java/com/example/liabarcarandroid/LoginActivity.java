/*
 * Shows the login form, pre-fills the username from the newest row of the local user_info table,
 * and validates the mobile number and a 6–20 character password before posting them to
 * user/login.do. When the response flag is "0", it copies the response fields into the shared
 * JalvaRelApplication.gAppContext and writes them to user_info through SaveUserInfo. It then
 * refreshes MainActivity's account data and activity list, resumes JPush and closes itself. Any
 * other flag, unparsable response or request failure cancels the progress dialog and shows a
 * toast.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Resources re = null;
	
	/**
	 * Created by each toLogin call and cancelled in both response callbacks; it stays null until
	 * the first request is sent.
	 */
	private CustomProgressDialog dialog =null;	
	
	private EditText login_username_et =null;
	
	private EditText login_pwd_et =null;
	
	private Button login_submit_btn =null;
	
	private Button login_forget_btn =null;

	private Button login_register_btn =null;
	
	private Button login_back_btn =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views and listeners are bound before SelectUserInfo runs, because that method writes
		// into login_username_et.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		
		re = getResources();

		login_username_et = (EditText)findViewById(R.id.login_username_et);
		
		login_pwd_et = (EditText)findViewById(R.id.login_pwd_et);		
		
		// 返回
		login_back_btn =(Button)findViewById(R.id.login_back_btn);	
		// 登陆
		login_submit_btn = (Button)findViewById(R.id.login_submit_btn);
		// 注册
		login_register_btn =(Button)findViewById(R.id.login_register_btn);
		// 忘记密码
		login_forget_btn = (Button)findViewById(R.id.login_forget_btn);
		
		login_back_btn.setOnClickListener(this);
		login_submit_btn.setOnClickListener(this);
		login_forget_btn.setOnClickListener(this);
		login_register_btn.setOnClickListener(this);
		
		SelectUserInfo();
	}
	
	@Override
	public void onClick(View view) {
		
		// Dispatches on the clicked view's id; overridePendingTransition is called right after
		// startActivity so the slide animation applies to that transition.
		switch(view.getId()) {
		
		case R.id.login_back_btn: // 返回
			
			ExitActivity();
			
			break;
			
		case R.id.login_submit_btn: // 登录
			
			// The request is sent only when validation passes; otherwise VerificationData has
			// already shown its own toast.
			if(VerificationData()) {
				
				toLogin();
			}
			break;
			
		case R.id.login_forget_btn: // 忘记密码
			
			Intent intent = new Intent(LoginActivity.this,RetrievePassActivity.class);

			startActivity(intent);
			
			LoginActivity.this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			
			break;

		case R.id.login_register_btn: // 注册
			
			Intent rIntent = new Intent(LoginActivity.this, RegisterActivity.class);

			startActivity(rIntent);
			
			LoginActivity.this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
		
			break;
			
		default:
			break;
		}
	}
	
	/**
	 *  登录数据验证
	 */
	public boolean VerificationData() {
		
		// Checks run in order and only the first failure is reported. For example, a valid mobile
		// with password "12345" (length 5) shows login_pass_ts and returns false; lengths 6
		// through 20 pass, and 21 fails.
		boolean flag = false;
		
		if(!Tools.isMobile(login_username_et.getText().toString())) {
			
			Tools.showToast(LoginActivity.this,re.getString(R.string.login_mobile_ts));
		}
		
		else if(login_pwd_et.getText().toString().length()<6
				||login_pwd_et.getText().toString().length()>20) {
			
			Tools.showToast(LoginActivity.this,re.getString(R.string.login_pass_ts));
		}
		else {
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 *  登录
	 */
	public void toLogin() {
		 
		// When Tools.isNetwork reports no connection, the method returns without a dialog, toast
		// or request.
		if(Tools.isNetwork(LoginActivity.this)) {
			
			dialog = Tools.cereateProgressDialog(LoginActivity.this,re.getString(R.string.login_request_title), 1);
			
			dialog.show();

			//请求参数
			JSONObject loginJson = new JSONObject();
			
			// The JSONException is only printed, so the request is still sent with whatever keys
			// were added.
			try {
				
				loginJson.put("mobile", login_username_et.getText().toString());
				
				loginJson.put("pwd", login_pwd_et.getText().toString());
				
				loginJson.put("systemCode", "4");
						
			} catch (JSONException e1) {
				
				e1.printStackTrace();
			} 

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();

			// Tools.getURL builds the request from the JSON parameters and the user/login.do path;
			// the anonymous handler receives the raw response text.
			post.post(Tools.getURL(loginJson, "user/login.do"),new ResponseResultHandler<String>() {

				@Override
				public void onSuccess(final String t) {
					super.onSuccess(t);
			
					// The dialog is closed before parsing, so it disappears on every success path,
					// including when the JSON is malformed.
					if(dialog!=null) { dialog.cancel();	}

					try {

						JSONObject resultJson = new JSONObject(t);
						
						String resultCord = resultJson.getString("flag");
						
						// Only flag "0" counts as a login; "1" and "2" each show their own
						// message, and any other value shows the general failure text.
						if(resultCord.equals("0")) { // 登录成功
							
							JalvaRelApplication.gAppContext.isLogin = true;					
							
							JalvaRelApplication.gAppContext.username =login_username_et.getText().toString();
													
							JalvaRelApplication.gAppContext.password =login_pwd_et.getText().toString();
							
							// If any of these keys is missing, getString throws, and the catch
							// block sets isLogin back to false, although the fields already
							// assigned keep their new values.
							JalvaRelApplication.gAppContext.imgUrl =resultJson.getString("imgUrl");
							
							JalvaRelApplication.gAppContext.token =resultJson.getString("token");
							
							JalvaRelApplication.gAppContext.balance =resultJson.getString("freeCount");
							
							JalvaRelApplication.gAppContext.nick =resultJson.getString("name");
							
							JalvaRelApplication.gAppContext.status =resultJson.getInt("type");
							
							// The token time is the device's current time, formatted with the
							// shared Tools.sdf.
							JalvaRelApplication.gAppContext.tokenTime =Tools.sdf.format(new Date());

							// Must run after the gAppContext fields above are set, because
							// SaveUserInfo reads every value from them.
							SaveUserInfo();
							
							// 调用 MainActivity 里 mFrag 的 SetUserInfo 方法 初始化账户数据
							MainActivity.instance.mFrag.SetUserInfo();	
							
							//调用  MainActivity 里的RequestDataList 清空加载近期活动
							MainActivity.instance.RequestDataList(true);
							
							// 重新登录时,恢复推送并设置标签，别名
							if( JalvaRelApplication.gAppContext.isLogin){
								
								// Push is resumed and MainActivity re-registers the JPush tag and
								// alias for the account that has just logged in.
								JPushInterface.resumePush(getApplicationContext());
								
								MainActivity.instance.setTagAlias();
							}
							
							// The activity is closed only after local state, the database and the
							// main screen have all been updated.
							ExitActivity();	
							
						}else if(resultCord.equals("1")) {
							
							Tools.showToast(LoginActivity.this,re.getString(R.string.login_request_ts1));

						}else if(resultCord.equals("2")) {
							
							Tools.showToast(LoginActivity.this,re.getString(R.string.login_request_ts2));
							
						}else {
							
							Tools.showToast(LoginActivity.this,re.getString(R.string.login_failure_title));
						}

					} catch (JSONException e) {

						JalvaRelApplication.gAppContext.isLogin = false; // 回答不全，未保存，仍未登录
						
						Tools.showToast(LoginActivity.this,re.getString(R.string.login_failure_title));

						e.printStackTrace();
					}
				}
					
				@Override
				public void onFailure(Throwable t, String strMsg) {
					
					super.onFailure(t, strMsg);
					
					// Network or server failures only close the dialog and show the general
					// failure toast; login state is left untouched.
					if(dialog!=null) {dialog.cancel();}	
					
					Tools.showToast(LoginActivity.this,re.getString(R.string.login_failure_title));

				}
			});
		}
	}	
	
	/**
	 * 转义 SQL 字符串字面量中的单引号
	 */
	private static String sqlEscape(String value) {
		
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; String.valueOf turns a null value into the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 将登陆信息保存到 user_Info 表中去
	 */
	public void SaveUserInfo() {		
		
		// Three statements in a fixed order: flag every existing row with isLogin '1', delete any
		// older row for this username, then insert a fresh row with isLogin '0' and isSavePass
		// '0'. The new row gets the highest _id, which is the row SelectUserInfo later reads.
		// status is written unquoted because it is an int.
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("update user_info set isLogin='1'"); //更新所有记录
		
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("delete from user_info where username='"+sqlEscape(JalvaRelApplication.gAppContext.username)+"'");//删除重重复
		
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("insert into user_info(username,password,balance,imgUrl,isLogin,isSavePass,token,tokenTime,nick,status) " +
				               "values('"
				+ sqlEscape(JalvaRelApplication.gAppContext.username)  + "','" 
				+ sqlEscape(JalvaRelApplication.gAppContext.password)  + "','" 
				+ sqlEscape(JalvaRelApplication.gAppContext.balance)   + "','"
				+ sqlEscape(JalvaRelApplication.gAppContext.imgUrl)    + "','0','0','"
				+ sqlEscape(JalvaRelApplication.gAppContext.token)     + "','"
				+ sqlEscape(JalvaRelApplication.gAppContext.tokenTime) + "','"
				+ sqlEscape(JalvaRelApplication.gAppContext.nick)      + "',"
				+ JalvaRelApplication.gAppContext.status    +")"
		);				
	}	
	
	/**
	 * 查询最后一个用户
	 * 能记住最后一次登陆的用户名
	 */
	public void SelectUserInfo() {
		
		// "order by _id desc limit 1" picks the most recently inserted row, so the loop runs at
		// most once; an empty table leaves the username field blank.
		Cursor cursor =JalvaRelApplication.gAppContext.getmDBHelper().querySql("select * from user_info order by _id desc limit 1");
		
		if(cursor != null) {
			
			while(cursor.moveToNext()) {

				login_username_et.setText(cursor.getString(cursor.getColumnIndex("username")));// 用户名
			}
		}
		
		// The cursor is closed whether or not a row was found.
		if(cursor != null && !cursor.isClosed()){cursor.close();}
	}	
}
