/*
 * Starts password recovery: the user enters a phone number, requests an SMS code and goes on to
 * ResetPassActivity with both. Taps reach onClick, which checks the number with
 * VerificationMobile. The code button then requests a code through RandomVerificationCode and
 * sendMsg; the next button instead checks the code field and that the number still matches
 * codeMobile. A successful request starts MsgTime, whose worker thread counts down and posts to
 * mHandler, which alone changes the code button. The static instance field lets ResetPassActivity
 * finish this screen after a successful reset.
 */
package com.example.liabarcarandroid;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RetrievePassActivity extends BaseActivity implements View.OnClickListener{
	
	private Button retrieve_back_btn;//返回
	private Button retrieve_next_btn;//下一步
	private CustomProgressDialog dialog=null;
	private EditText retrieve_mobile_et;
	private Resources re=null;
	
	private EditText retrieve_yzm_et=null;//验证码的输入框
	private Button retrieve_yzm_btn=null;// 获取验证码按钮
	/**
	 * Set only by a successful code request and empty until then; next requires the number field
	 * to equal it.
	 */
	private String codeMobile="";//验证码的手机号
	/**
	 * 计时器
	 */
	private Handler mHandler=null;
	private final int ISCOUNT=0;
	private final int ISSTOP=1;
	/**
	 * Counts code requests tried, and is increased before the network check; VerificationCode only
	 * needs it above zero.
	 */
	private int msgCount=0;
	private int msgTimeCount=60;
	/**
	 * Loop flag for the countdown thread, cleared by ISSTOP and in onDestroy.
	 */
	private boolean isMsg=false;
	
	public static RetrievePassActivity instance=null;//关闭本对象，用于设置密码成功后，销毁返回
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_pass);
		re=getResources();
		//绑定控件
		retrieve_back_btn=(Button)findViewById(R.id.retrieve_back_btn);
		retrieve_next_btn=(Button)findViewById(R.id.retrieve_next_btn);
		retrieve_yzm_btn=(Button)findViewById(R.id.retrieve_yzm_btn);
		
		retrieve_mobile_et=(EditText)findViewById(R.id.retrieve_mobile_et);
		retrieve_yzm_et=(EditText)findViewById(R.id.retrieve_yzm_et);
		//注册监听
		retrieve_back_btn.setOnClickListener(this);
		retrieve_next_btn.setOnClickListener(this);
		retrieve_yzm_btn.setOnClickListener(this);
		
		//用于发送验证码计时
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case ISCOUNT:
						retrieve_yzm_btn.setText(msgTimeCount+re.getString(R.string.register_re_time)); //显示剩余秒数
						break;
					case ISSTOP:
						isMsg=false;
						msgTimeCount=60;
						retrieve_yzm_btn.setBackgroundResource(R.drawable.yzm_request_bg);//改变背景
						retrieve_yzm_btn.setText(re.getString(R.string.register_re_msg));
						retrieve_yzm_btn.setTextColor(re.getColor(R.color.white));//改变文字显示的颜色
						break;
					default:
						break;
					}
				}
		};
		// Published after the views and handler are ready, and cleared again in onDestroy.
		instance=this;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrieve_back_btn:
			ExitActivity();
			break;
		case R.id.retrieve_yzm_btn://获取验证码
			if(VerificationMobile()){//验证手机号
				// During a countdown the button shows seconds, matches neither string, and further
				// taps do nothing.
				if(retrieve_yzm_btn.getText().toString().equals(re.getString(R.string.register_request_yzm_title))||
						retrieve_yzm_btn.getText().toString().equals(re.getString(R.string.register_re_msg))){//获取验证码操作
					RandomVerificationCode();
				}else{
					return;
				}
			}
			break;
		case R.id.retrieve_next_btn://下一步
			if(VerificationMobile()){//验证手机号
				if(VerificationCode()){//判断验证码是否填写，由服务器在重置密码时核对
					// The code is not checked here; it is passed on to ResetPassActivity, and the
					// server checks it when the password is reset.
					if(codeMobile.equals(retrieve_mobile_et.getText().toString())){
						Intent intent=new Intent(this, ResetPassActivity.class);
						intent.putExtra("mobile", retrieve_mobile_et.getText().toString());
						intent.putExtra("code", retrieve_yzm_et.getText().toString());//验证码
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else{
						Tools.showToast(RetrievePassActivity.this, re.getString(R.string.register_update_mobile_ts));
					}
				}
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * 验证手机号
	 */
	public boolean VerificationMobile(){
		// Starts true, and only a failed Tools.isMobile check turns it false and shows a toast.
		boolean isRegex=true;
		String mobile=retrieve_mobile_et.getText().toString();
		if(!Tools.isMobile(mobile)){
			isRegex=false;
			Tools.showToast(RetrievePassActivity.this, re.getString(R.string.login_mobile_ts));
		}
		return isRegex;
	}
	/**
	 * 验证验证码
	 */
	public boolean VerificationCode(){
		boolean isCode=false;
		String code=retrieve_yzm_et.getText().toString();//用户输入的验证码
		// Zero means the code button was never tapped; otherwise a nonzero Tools.isEmpty result
		// counts as a filled code field.
		if(msgCount==0){
			Tools.showToast(RetrievePassActivity.this, re.getString(R.string.register_msg_code_ts1));
		}else{
			if(Tools.isEmpty(code)!=0){
				isCode=true;
			}else{
				Tools.showToast(RetrievePassActivity.this, re.getString(R.string.register_msg_code_ts2));
			}
		}
		return isCode;
	}
	/**
	 * 获取验证码的操作
	 */
	public void RandomVerificationCode(){
		msgCount+=1;
		sendMsg();//请服务器生成并发送验证码

	}
	/**
	 * 发送验证码
	 */
	public void sendMsg() {
		if (Tools.isNetwork(this)) {
			// 启动进度条
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.register_msg_request_ts),1);
			dialog.show();
			JSONObject codeJson = new JSONObject();
			try {
				codeJson.put("mobile", retrieve_mobile_et.getText().toString());
				// Sends type 1 here, where the registration screen sends 0.
				codeJson.put("type", 1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(codeJson, "user/sms.do"),new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog!=null){
						dialog.cancel();
					}
					
					String resultCord="";//code的结果码
					try {
						resultCord=new JSONObject(t).getString("flag");
						// Flag 0 records the number and starts the countdown; flag 1 gets
						// login_request_ts2, and anything else, including an unparsable body, gets
						// the send-failure toast.
						if(resultCord.equals("0")){
							codeMobile=retrieve_mobile_et.getText().toString();
							isMsg=true;
							MsgTime();//倒计时
							Tools.showToast(RetrievePassActivity.this, re.getString(R.string.register_sendMsg_success_ts));
						}else if(resultCord.equals("1")){
							Tools.showToast(RetrievePassActivity.this, re.getString(R.string.login_request_ts2));
						}else{
							Tools.showToast(RetrievePassActivity.this, re.getString(R.string.register_sendMsg_failure_ts));
						}
					} catch (JSONException e) {
						Tools.showToast(RetrievePassActivity.this, re.getString(R.string.register_sendMsg_failure_ts));
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog!=null){
						dialog.cancel();
					}
					Tools.showToast(RetrievePassActivity.this, re.getString(R.string.register_sendMsg_failure_ts));
				}
			});
		}
	}
	
	/**
	 * 发送验证码计时
	 */
	
	
	public void MsgTime(){
		retrieve_yzm_btn.setBackgroundResource(R.drawable.yzm_not_bg);//改变背景
		retrieve_yzm_btn.setTextColor(re.getColor(R.color.register_code_text_color));//改变文字显示的颜色
		new Thread(){
			@Override
			public void run() {
				// From 60, each pass decrements and then posts ISCOUNT, so 59 shows first; the
				// pass that reaches 0 also posts ISSTOP and leaves, after 58 one-second sleeps.
				while(isMsg){
					msgTimeCount=msgTimeCount-1;
					if(msgTimeCount!=60){//除第一次外剩下的都要改
						mHandler.sendEmptyMessage(ISCOUNT);
					}
					if(msgTimeCount==0){
						mHandler.sendEmptyMessage(ISSTOP);//停止倒计时
						break;
					}
					try {
						sleep(1*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
				
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		isMsg=false;//离开页面时停止倒计时
		// The identity check keeps an older screen's destroy from clearing a newer screen's
		// reference.
		if(instance==this){
			instance=null;
		}
		super.onDestroy();
	}
}
