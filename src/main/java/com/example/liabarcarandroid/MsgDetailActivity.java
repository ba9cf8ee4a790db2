/*
 * Shows one message passed from MsgListActivity as a JSON string together with its list index. It
 * posts the message id to sms/inf.do and, when the flag is "0", fills the title and content from
 * the response and the time from the passed JSON's addTime. It then asks the list screen to mark
 * that row as read.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MsgDetailActivity extends BaseActivity {
	
	private Resources re = null;

	
	/**
	 * Formats the epoch-millisecond addTime value for display.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private CustomProgressDialog dialog =null;	
	
	private Button detail_back_btn =null;
	
	private TextView detail_title_tv = null;
	
	private TextView detail_time_tv = null;
	
	private TextView detail_content_tv = null;
	
	//消息对象
	private JSONObject json = null;
	
	//消息列表中的下标
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_detail);
		
		re =getResources();
		
		// The position of this message in MsgListActivity.items, passed back to RefreshListData;
		// it defaults to 0 when the extra is absent.
		index = getIntent().getIntExtra("index", 0);
		
		// If the extra is not valid JSON, an empty object is used instead, so the later
		// getString("id") throws and the request is sent without an id.
		try {
			json =new JSONObject(getIntent().getStringExtra("json"));
		} catch (JSONException e) {
			json =new JSONObject();
		}
		
		detail_back_btn = (Button)findViewById(R.id.detail_back_btn);
		
		detail_title_tv = (TextView)findViewById(R.id.detail_title_tv);
		
		detail_time_tv = (TextView)findViewById(R.id.detail_time_tv);
		
		detail_content_tv = (TextView)findViewById(R.id.detail_content_tv);
		
		detail_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				ExitActivity();
			}
		});
		
		RequestMsgDetail();
	}
	
	/**
	 * 获取消息详情
	 */
	public void RequestMsgDetail() {
		
		if(Tools.isNetwork(MsgDetailActivity.this)) {
			
			dialog = Tools.cereateProgressDialog(MsgDetailActivity.this,re.getString(R.string.msg_request_detail_title), 1);
			
			dialog.show();

			//请求参数
			JSONObject msgDetailJson = new JSONObject();
			
			try {
				
				// A missing id is only logged; the post below still goes out with an empty
				// parameter object.
				msgDetailJson.put("id", json.getString("id"));
						
			} catch (JSONException e1) {
				
				e1.printStackTrace();
			} 

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();

			post.post(Tools.getURL(msgDetailJson, "sms/inf.do"),new ResponseResultHandler<String>() {

				@Override
				public void onSuccess(final String t) {
					super.onSuccess(t);
			
					if(dialog!=null) { dialog.cancel();	}

					try {

						JSONObject resultJson = new JSONObject(t);
						
						String resultCode = resultJson.getString("flag");
							
						if(resultCode.equals("0")) {
							
							 JSONObject results = resultJson.getJSONObject("results");	
							 
							 detail_title_tv.setText(results.getString("title"));
							 
							 detail_content_tv.setText(results.getString("message"));
							 
							 // The time comes from the list's copy of the message, not from the
							 // detail response, and is parsed as milliseconds.
							 detail_time_tv.setText(sdf.format(new Date(Long.parseLong(json.getString("addTime")))));
							 
							 // 调用 MsgListActivity 的 RefreshListData 方法刷新条目,index条目下标
							 if(MsgListActivity.instance!=null) { MsgListActivity.instance.RefreshListData(index); }
						}
						else {
							
							Tools.showToast(MsgDetailActivity.this,re.getString(R.string.request_error_title));
						}
						
					} catch (JSONException e) {

						e.printStackTrace();
						
						Tools.showToast(MsgDetailActivity.this,re.getString(R.string.request_error_title));
					}
				}
					
				@Override
				public void onFailure(Throwable t, String strMsg) {
					
					super.onFailure(t, strMsg);
					
					if(dialog!=null) {dialog.cancel();}	
					
					Tools.showToast(MsgDetailActivity.this,re.getString(R.string.request_error_title));
				}
			});
		}
	}

}
