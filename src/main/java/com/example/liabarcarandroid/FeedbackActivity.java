/*
 * Sends a user's feedback text to the server's "sms/add.do" endpoint and closes the screen when
 * the reply reports success. The submit button first checks the length; SaveFeedback then shows a
 * progress dialog, wraps the text in a JSON object and posts it through HttpRequestHandlerPost.
 * The ResponseResultHandler callbacks close the dialog and show the outcome.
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

public class FeedbackActivity extends BaseActivity {
	private Resources re =null;
	private CustomProgressDialog dialog = null;//提示
	private Button fb_back_btn;//返回
	private Button fb_submit_btn=null;//保存
	private EditText fb_content_et=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		re =getResources();
		fb_back_btn=(Button) findViewById(R.id.fb_back_btn);
		fb_submit_btn=(Button) findViewById(R.id.fb_submit_btn);
		fb_content_et=(EditText) findViewById(R.id.fb_content_et);
		fb_back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}		
		});
		fb_submit_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Trimmed text shorter than 5 characters is rejected: "abcd " is refused and "
				// abcde" is accepted.
				if(fb_content_et.getText().toString().trim().length() < 5){
					Tools.showToast(FeedbackActivity.this,re.getString(R.string.fb_input_null_toast_title));
				}
				else{
                    SaveFeedback();
				}
			}		
		});
	}
	
	/**
	 * 保存反馈
	 */
	public void SaveFeedback(){
		// Without a network connection, no dialog is shown and no request is sent.
		if(Tools.isNetwork(FeedbackActivity.this)){
			dialog =Tools.cereateProgressDialog(FeedbackActivity.this, re.getString(R.string.fb_request_title),1);
			dialog.show();
			
			JSONObject fbJson = new JSONObject();
			
			try {
				// The text is sent untrimmed, including any leading or trailing spaces.
				fbJson.put("content", fb_content_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		    HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		    
            final ResponseResultHandler<String> resultHandler = new ResponseResultHandler<String>() {
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					
					// The dialog is cancelled in both onSuccess and onFailure, so it closes after
					// either outcome.
					if (dialog!=null) {
						dialog.cancel();
					}
					
					try {
						JSONObject jsObj=new JSONObject(t);
	    		    
						// Success requires the "flag" field to be the string "0"; a reply that is
						// not JSON or has no flag ends in the catch and shows the failure toast.
						if(jsObj.getString("flag").equals("0")){
							Tools.showToast(FeedbackActivity.this, re.getString(R.string.fb_save_success_title));//保存成功
							ExitActivity();
						}else{
							Tools.showToast(FeedbackActivity.this, re.getString(R.string.fb_save_failure_title));//保存失败
						}
					} catch (JSONException e) {
						Tools.showToast(FeedbackActivity.this, re.getString(R.string.fb_save_failure_title));//保存失败
						e.printStackTrace();
					}   
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (dialog!=null) {
						dialog.cancel();
					}
					
					Tools.showToast(FeedbackActivity.this, re.getString(R.string.fb_save_failure_title));
				}	
            };
            // The JSON object and the path are passed to Tools.getURL, and post sends a request to
            // the address it returns, with the reply going to resultHandler.
            post.post(Tools.getURL(fbJson,"sms/add.do"), resultHandler);
		}
	}	
}
