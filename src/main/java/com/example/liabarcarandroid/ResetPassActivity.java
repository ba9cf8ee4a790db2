/*
 * Sets a new password for a number whose SMS code was requested on the retrieval screen. onCreate
 * reads the mobile and code extras from the Intent. The submit button runs VerificationData, and
 * then ResetPass posts the number, the new password and that code to the server. On success it
 * also finishes the retrieval screen through its static instance, so leaving this screen goes back
 * past both.
 */
package com.example.liabarcarandroid;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassActivity extends BaseActivity {
	
	private Resources re=null;
	private Button reset_back_btn ;//返回
	private CustomProgressDialog dialog=null;
	private Button reset_submit_btn=null;//提交
	private EditText reset_pwd_et;//新密码
	private EditText reset_confirm_pwd_et=null;//确认密码的输入框
	
	private String mobile="";//注册手机号码
	private String code="";//短信验证码，由服务器核对
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pass);
		
		re=getResources();
		// Both extras come from RetrievePassActivity's next button; getStringExtra returns null if
		// one is absent.
		mobile=getIntent().getStringExtra("mobile"); //注册手机号
		code=getIntent().getStringExtra("code"); //验证码
		
		//绑定控件
		reset_back_btn=(Button)findViewById(R.id.reset_back_btn);
		reset_submit_btn=(Button)findViewById(R.id.reset_submit_btn);
		
		reset_pwd_et=(EditText)findViewById(R.id.reset_pwd_et);
		reset_confirm_pwd_et=(EditText)findViewById(R.id.reset_confirm_pwd_et);
		
		//注册监听
		reset_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitActivity();
			}
		});
		
		reset_submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(VerificationData()){//验证密码和确认密码
					ResetPass();
				}
			}
		});

	};
	

	/**
	 * 验证数据
	 */
	public boolean VerificationData(){
		// The new password must be non-empty and 6 to 20 characters long, and an empty field gets
		// the same toast as a wrong length; only then is the confirmation checked for being
		// non-empty and equal to it.
		boolean isCheckData=false;
		//校验密码
		String pwd=reset_pwd_et.getText().toString();//密码
		if(Tools.isEmpty(pwd)!=0){
			if(pwd.length()>=6&&pwd.length()<=20){
				// pwd is reused for the confirmation value, so the equality test reads the first
				// field again.
				pwd=reset_confirm_pwd_et.getText().toString();//确认密码
				if(Tools.isEmpty(pwd)!=0){
					if(pwd.equals(reset_pwd_et.getText().toString())){
						isCheckData=true;
					}else{
						Tools.showToast(ResetPassActivity.this, re.getString(R.string.reset_confirm_pass_ts2));
					}
				}else{
					Tools.showToast(ResetPassActivity.this, re.getString(R.string.reset_confirm_pass_ts1));
				}
			}else{
				Tools.showToast(ResetPassActivity.this, re.getString(R.string.login_pass_ts));
			}	
		}else{
			Tools.showToast(ResetPassActivity.this, re.getString(R.string.login_pass_ts));
		}
		return isCheckData;
	}


	/**
	 * 重置密码
	 */
	public void ResetPass() {
		// Without a network no dialog is shown and nothing is sent.
		if (Tools.isNetwork(this)) {
			// 启动进度条
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.setPass_request_ts),1);
			dialog.show();
			JSONObject resetJson = new JSONObject();
			try {
				resetJson.put("mobile", mobile);
				resetJson.put("pwd", reset_pwd_et.getText().toString());
				resetJson.put("code", code);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(resetJson, "user/resetPwd.do"),new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog!=null){
						dialog.cancel();
					}
					
					String resultCord="";//code的结果码
					try {
						
						resultCord=new JSONObject(t).getString("flag");
						// Flag 0 finishes both screens, and flags 1 and 2 get toasts; any other
						// flag only closes the dialog.
						if(resultCord.equals("0")){
							Tools.showToast(ResetPassActivity.this, re.getString(R.string.setPass_success_ts));
							// instance is null once the retrieval screen has been destroyed, and
							// then only this screen exits.
							if(RetrievePassActivity.instance!=null){
								RetrievePassActivity.instance.finish();//销毁那个页面
							}
							ExitActivity();
						}else if(resultCord.equals("1")){
							Tools.showToast(ResetPassActivity.this, re.getString(R.string.setPass_failure_ts));
						}else if(resultCord.equals("2")){//验证码错误
							Tools.showToast(ResetPassActivity.this, re.getString(R.string.register_msg_code_ts3));
						}
					} catch (JSONException e) {
						Tools.showToast(ResetPassActivity.this, re.getString(R.string.setPass_failure_ts));
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog!=null){
						dialog.cancel();
					}
					Tools.showToast(ResetPassActivity.this, re.getString(R.string.setPass_failure_ts));
				}
			});
		}
	}
}
