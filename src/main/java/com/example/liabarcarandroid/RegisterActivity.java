/*
 * Registers a new account from a phone number, a password and an SMS code. Taps reach onClick,
 * which checks the number and password with VerificationData. The code button then asks the server
 * for a code through RandomVerificationCode and sendMsg; the submit button instead checks the code
 * field, the number and the agreement box and posts everything in toRegister. A successful code
 * request records the number in codeMobile and starts MsgTime, whose worker thread counts down and
 * posts messages to mHandler, which alone changes the code button. isMsg, msgTimeCount and
 * msgCount are shared by these paths, and the handler resets the first two when the countdown
 * ends.
 */
package com.example.liabarcarandroid;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	private Resources re=null;
	private Button register_back_btn ;//返回
	private Button register_yzm_btn;//获取验证码
	private CustomProgressDialog dialog=null;
	private Button register_submit_btn=null;//提交
	private EditText register_username_et;//用户名，手机号码
	private EditText register_pwd_et;//密码
	private EditText register_yzm_et=null;//验证码的输入框
	private TextView register_agreement_tv=null;//协议
	private CheckBox register_agreement_cb=null;//是否勾选协议
	
	/**
	 * Set only when the server accepts a code request, and empty until then; submit compares it
	 * with the number field, so editing the number after a code was sent forces a new request.
	 */
	private String codeMobile="";//验证码的手机号
	/**
	 * 计时器
	 */
	private Handler mHandler=null;
	/**
	 * Message codes for mHandler: ISCOUNT redraws the remaining seconds, and ISSTOP ends the
	 * countdown and restores the button.
	 */
	private final int ISCOUNT=0;
	private final int ISSTOP=1;
	/**
	 * Counts code requests tried, and is increased before the network check, so one tap on the
	 * code button satisfies VerificationCode even if no code ever arrived.
	 */
	private int msgCount=0;
	/**
	 * Seconds left in the countdown; the worker thread decrements it and the ISSTOP branch puts it
	 * back to 60.
	 */
	private int msgTimeCount=60;
	/**
	 * Keeps the countdown loop running; set true by a successful code request and false when the
	 * countdown ends or the screen is destroyed.
	 */
	private boolean isMsg=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		re=getResources();
		//绑定控件
		register_back_btn=(Button)findViewById(R.id.register_back_btn);
		register_yzm_btn=(Button)findViewById(R.id.register_yzm_btn);
		register_submit_btn=(Button)findViewById(R.id.register_submit_btn);
		
		register_username_et=(EditText)findViewById(R.id.register_username_et);
		register_pwd_et=(EditText)findViewById(R.id.register_pwd_et);
		register_yzm_et=(EditText)findViewById(R.id.register_yzm_et);
		
		register_agreement_cb=(CheckBox)findViewById(R.id.register_agreement_cb);
		register_agreement_tv=(TextView)findViewById(R.id.register_agreement_tv);
		//注册监听
		register_back_btn.setOnClickListener(this);
		register_yzm_btn.setOnClickListener(this);
		register_submit_btn.setOnClickListener(this);
		register_agreement_tv.setOnClickListener(this);
		
		//用于发送验证码计时
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case ISCOUNT:
						register_yzm_btn.setText(msgTimeCount+re.getString(R.string.register_re_time)); //显示剩余秒数
						break;
					case ISSTOP:
						// Resetting both fields here lets the next successful request start a
						// fresh countdown from 60.
						isMsg=false;
						msgTimeCount=60;
						register_yzm_btn.setBackgroundResource(R.drawable.yzm_request_bg);//改变背景
						register_yzm_btn.setText(re.getString(R.string.register_re_msg));
						register_yzm_btn.setTextColor(re.getColor(R.color.white));//改变文字显示的颜色
						break;
					default:
						break;
					}
				}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_back_btn:
				ExitActivity();
				break;
			case R.id.register_yzm_btn:
				if(VerificationData()){//验证手机号和密码
					// The button text acts as the lock: during the countdown it reads the seconds
					// plus a suffix, matches neither string, and the tap is ignored.
					if(register_yzm_btn.getText().toString().equals(re.getString(R.string.register_request_yzm_title))||
							register_yzm_btn.getText().toString().equals(re.getString(R.string.register_re_msg))){//获取验证码操作
						
						RandomVerificationCode();
					}else{
						return;
					}
				}
				break;
			case R.id.register_agreement_tv://协议点击事件
				Intent pfIntent = new Intent(this, PlatformActivity.class);
				pfIntent.putExtra("webType", 1); //协议
				startActivity(pfIntent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case R.id.register_submit_btn:
				if(VerificationData()){//验证手机号和密码
					
					if(VerificationCode()){//判断验证码是否填写，由服务器核对
						//修改手机号后需要重新获取验证码
						if(codeMobile.equals(register_username_et.getText().toString())){
							// Checked last, so a missing agreement tick is reported only once the
							// number, password and code field have passed.
							if(register_agreement_cb.isChecked()){
								toRegister();//注册
							}else{//未勾选
								Tools.showToast(RegisterActivity.this, "请您阅读并勾选猎吧租车协议!"); //提示协议
							}
						}else{
							Tools.showToast(RegisterActivity.this, re.getString(R.string.register_update_mobile_ts));
						}
					}
				}
				
				break;
			default:
				break;
		}
	}
	/**
	 * 验证数据
	 */
	public boolean VerificationData(){
		// Checks run in order and stop at the first failure, which gets its own toast; the
		// password must be 6 to 20 characters inclusive, so 5 fails and 20 passes.
		boolean isCheckData=false;
		//校验手机号
		if(Tools.isMobile(register_username_et.getText().toString())){
			if(register_pwd_et.getText().toString().length()>=6&&register_pwd_et.getText().toString().length()<=20){
				isCheckData=true;
			}else{
				Tools.showToast(RegisterActivity.this, re.getString(R.string.login_pass_ts));
			}
		}else{
			Tools.showToast(RegisterActivity.this, re.getString(R.string.login_mobile_ts));
		}
		return isCheckData;
	}
	/**
	 * 验证验证码
	 */
	
	public boolean VerificationCode(){
		boolean isCode=false;
		String code=register_yzm_et.getText().toString();//用户输入的验证码
		// A msgCount of zero means the code button was never tapped; otherwise a nonzero
		// Tools.isEmpty result counts as a filled-in field, and the code itself is left to the
		// server.
		if(msgCount==0){
			Tools.showToast(RegisterActivity.this, re.getString(R.string.register_msg_code_ts1));
		}else{
			if(Tools.isEmpty(code)!=0){
				isCode=true;
			}else{
				Tools.showToast(RegisterActivity.this, re.getString(R.string.register_msg_code_ts2));
			}
		}
		return isCode;
	}

	/**
	 * 获取验证码的操作
	 */
	public void RandomVerificationCode(){
		// Counted before sendMsg, so VerificationCode stops asking for a request even when sending
		// fails or there is no network.
		msgCount+=1;
		sendMsg();//请服务器生成并发送验证码
	}
	/**
	 * 注册
	 */
	public void toRegister() {
		// Without a network nothing is sent and no dialog appears.
		if (Tools.isNetwork(this)) {
			// 启动进度条
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.register_request_title),1);
			dialog.show();
			JSONObject registerJson = new JSONObject();
			try {
				registerJson.put("mobile", register_username_et.getText().toString());
				registerJson.put("pwd", register_pwd_et.getText().toString());
				registerJson.put("code", register_yzm_et.getText().toString());//服务器核对验证码
				registerJson.put("systemCode", "4");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Tools.getURL builds the request from the JSON and the user/register.do path; both
			// callbacks close the progress dialog first, whatever the outcome.
			post.post(Tools.getURL(registerJson,"user/register.do"),new ResponseResultHandler<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog!=null){
						dialog.cancel();
					}
					
					String resultCord="";//code的结果码
					try {
						
						resultCord=new JSONObject(t).getString("flag");
						// Flag 0 closes the screen with a slide animation; flags 1 and 3 get their
						// own toasts, and any other flag or an unparsable body gets the generic
						// failure toast.
						if(resultCord.equals("0")){
							Tools.showToast(RegisterActivity.this, re.getString(R.string.register_success_ts));
							finish();
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}else if(resultCord.equals("1")){
							Tools.showToast(RegisterActivity.this, re.getString(R.string.register_failure_result_ts));
						}else if(resultCord.equals("3")){//验证码错误
							Tools.showToast(RegisterActivity.this, re.getString(R.string.register_msg_code_ts3));
						}else{
							Tools.showToast(RegisterActivity.this, re.getString(R.string.register_failure_ts));
						}
					} catch (JSONException e) {
						Tools.showToast(RegisterActivity.this, re.getString(R.string.register_failure_ts));
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog!=null){
						dialog.cancel();
					}
					Tools.showToast(RegisterActivity.this, re.getString(R.string.register_failure_ts));
				}
			});
		}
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
				codeJson.put("mobile", register_username_et.getText().toString());
				codeJson.put("type", 0);//0注册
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
						// Only flag 0 sets codeMobile and isMsg and starts the countdown; flag 2
						// and every other result leave the button free for another request.
						if(resultCord.equals("0")){
							codeMobile=register_username_et.getText().toString();
							isMsg=true;
							MsgTime();//倒计时
							Tools.showToast(RegisterActivity.this, re.getString(R.string.register_sendMsg_success_ts));
						}else if(resultCord.equals("2")){
							Tools.showToast(RegisterActivity.this, re.getString(R.string.register_failure_result_ts));
						}else{
							Tools.showToast(RegisterActivity.this, re.getString(R.string.register_sendMsg_failure_ts));
						}
					} catch (JSONException e) {
						Tools.showToast(RegisterActivity.this, re.getString(R.string.register_sendMsg_failure_ts));
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog!=null){
						dialog.cancel();
					}
					Tools.showToast(RegisterActivity.this, re.getString(R.string.register_sendMsg_failure_ts));
				}
			});
		}
	}
	
	/**
	 * 发送验证码计时
	 */
	
	
	public void MsgTime(){
		// The colours change at once; the text changes with the first ISCOUNT message, which the
		// thread sends straight away.
		register_yzm_btn.setBackgroundResource(R.drawable.yzm_not_bg);//改变背景
		register_yzm_btn.setTextColor(re.getColor(R.color.register_code_text_color));//改变文字显示的颜色
		new Thread(){
			@Override
			public void run() {
				// Traced from 60: the first pass drops it to 59 and posts ISCOUNT, and each later
				// pass follows a one second sleep. The pass that reaches 0 posts ISCOUNT and then
				// ISSTOP and exits, about 59 seconds in all.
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
		super.onDestroy();
	}
}
