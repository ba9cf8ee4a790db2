/*
 * Shows the user's messages in a paged XListView that supports pull-to-refresh and load-more, both
 * requesting sms/list.do with an offset. The refreshType and nowSize fields, set by the list
 * listener before each call to RequestMsgList, decide the offset sent and whether
 * SetListViewAdapter replaces or appends to items. Tapping a row opens MsgDetailActivity with that
 * row's JSON and index. A static instance lets the detail screen call RefreshListData to mark a
 * row as read.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.common.view.XListView;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MsgListActivity extends BaseActivity {

	/**
	 * Assigned at the end of onCreate so MsgDetailActivity can reach this screen to mark a row as
	 * read.
	 */
	public static MsgListActivity instance =null;
	
	private Resources re = null;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private CustomProgressDialog dialog =null;
	
	/**
	 * Backing data for the adapter, in the order received from the server; pages are appended at
	 * the end.
	 */
	public List<JSONObject> items =new ArrayList<JSONObject>();	
	
	private MsgListAdapter adapter = null;
	
	private  XListView msgList=null;
	
	private Button msg_back_btn =null;
	
	/**
	 * 刷新类型
	 * -1  首次加载  
	 * 0   下拉刷新
	 * 1   上拉加载更多
	 */
	private int refreshType =-1;
	
	//当前size大小
	private int nowSize =0;
	
	/**
	 * Scratch field that getView overwrites with the row being drawn.
	 */
	private JSONObject json = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.msg_list);
		
		re = getResources();

		msg_back_btn = (Button)findViewById(R.id.msg_back_btn);
		
		msgList =(XListView)findViewById(R.id.msgList);
		
		adapter =new MsgListAdapter(MsgListActivity.this);	
		
		msgList.setPullLoadEnable(true);
		
		msgList.setAdapter(adapter);	
		
		msgList.setXListViewListener(new XListView.IXListViewListener() {
						
			@Override
			public void onRefresh() {
								
				// Pull-to-refresh restarts from offset 0, and its results later replace the list.
				refreshType = 0;
				
				nowSize =0;
				
				RequestMsgList();
			}
			
			@Override
			public void onLoadMore() {	
				
				refreshType =1;
				
				// Load-more uses the number of items already held as the offset; for example, with
				// 20 items loaded it requests from nowSize 20.
				nowSize =items.size();
				
				RequestMsgList();
			}
		});
		
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent dIntent = new Intent(MsgListActivity.this,MsgDetailActivity.class);
				
				//条目位置
				dIntent.putExtra("index",(position-1));
				
				//消息对象
				dIntent.putExtra("json",items.get(position-1).toString());
				
				startActivity(dIntent);
				
				MsgListActivity.this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			}
		});
		
		msg_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { ExitActivity(); }
		});
		
		RequestMsgList();
		
		MsgListActivity.instance =this;
	}
	
	
	/**
	 * 获取消息列表
	 */
	public void RequestMsgList() {
		
		if(!Tools.isNetwork(MsgListActivity.this)) {
			
			// Without a network, only the pull indicator that is running is stopped; on the first
			// load there is none, so nothing is shown.
			if(refreshType==0) { msgList.stopRefresh(); }
			
			else if(refreshType==1){ msgList.stopLoadMore(); }
		}
		else {
			
			// The blocking dialog is shown only on the first load; refresh and load-more rely on
			// the list's own indicators.
			if(refreshType == -1) { 
				
				dialog = Tools.cereateProgressDialog(MsgListActivity.this,re.getString(R.string.msg_request_title), 1);
				
				dialog.show();
			}

			//请求参数
			JSONObject msgJson = new JSONObject();
			
			try {
				
				msgJson.put("nowSize", nowSize);
						
			} catch (JSONException e1) {
				
				e1.printStackTrace();
			} 

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();

			post.post(Tools.getURL(msgJson, "sms/list.do"),new ResponseResultHandler<String>() {

				@Override
				public void onSuccess(final String t) {
					super.onSuccess(t);
			
					// The dialog field keeps the first-load dialog, so later callbacks call cancel
					// on that same object again.
					if(dialog!=null) { dialog.cancel();	}

					try {

						JSONObject resultJson = new JSONObject(t);
						
						String resultCode = resultJson.getString("flag");
							
						if(resultCode.equals("0")) {
							
							JSONArray results = resultJson.getJSONArray("results");							

							SetListViewAdapter(results);
						}
						else {
							
							if(refreshType==0) { msgList.stopRefresh(); }
							
							else if(refreshType==1){ msgList.stopLoadMore(); }
							
							Tools.showToast(MsgListActivity.this,re.getString(R.string.request_error_title));
						}
						
					} catch (JSONException e) {

						e.printStackTrace();
						
						if(refreshType==0) { msgList.stopRefresh(); }
						
						else if(refreshType==1){ msgList.stopLoadMore(); }
						
						Tools.showToast(MsgListActivity.this,re.getString(R.string.request_error_title));
					}
				}
					
				@Override
				public void onFailure(Throwable t, String strMsg) {
					
					super.onFailure(t, strMsg);
					
					if(dialog!=null) {dialog.cancel();}	
					
					if(refreshType==0) { msgList.stopRefresh(); }
					
					else if(refreshType==1){ msgList.stopLoadMore(); }
					
					Tools.showToast(MsgListActivity.this,re.getString(R.string.request_error_title));
				}
			});
		}
	}
	
	/**
	 * 展示数据
	 */
	public void SetListViewAdapter(JSONArray jsonArray) {

		// Items are cleared only once refresh data has arrived, so the old list stays visible if a
		// refresh fails. Load-more and the first load just append.
		if(refreshType==0) { msgList.stopRefresh(); items.clear(); }
		
		else if(refreshType==1){ msgList.stopLoadMore(); }
		
		for(int i =0;i<jsonArray.length();i++) {
			
			try {
				// Appends at the end; an element that is not a JSON object is logged and skipped.
				items.add(items.size(), jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}		
		
		adapter.notifyDataSetChanged();
		
		// After a refresh, the list jumps back to the first row.
		if(refreshType==0) { msgList.requestFocusFromTouch(); msgList.setSelection(0); }
	}
		
	/**
	 * 列表条目
	 * index （刷新的下标）
	 */
	public void RefreshListData(int index) {
		
		try {
		//刷新列表
		items.get(index).put("status", 1);
	
		adapter.notifyDataSetChanged();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 消息 数据展示列表
	 */
	class MsgListAdapter extends BaseAdapter {

		private Context mContext;
		
		private LayoutInflater inflater=null;
		
		public MsgListAdapter(Context context) {
			
			mContext =context;

			inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {			
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Returns null, so the click handler reads items directly instead of calling this
			// method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			// A row is inflated only when there is no recycled view; every field is reset below,
			// so a reused row never keeps another message's text, colours or badge.
			if(view ==null) {
				
				view =inflater.inflate(R.layout.msg_list_item, null);
			}
			
			TextView item_msgTitle_tv = (TextView) view.findViewById(R.id.item_msgTitle_tv);
			
			TextView item_msgStatus_tv = (TextView) view.findViewById(R.id.item_msgStatus_tv);
			
			TextView item_msgTime_tv = (TextView) view.findViewById(R.id.item_msgTime_tv);
	
			try {				

				json =items.get(position);
				
				item_msgTitle_tv.setText(json.getString("title"));
				
				// Messages with comeFrom "0" get a system-message prefix before the formatted
				// time.
				if(json.getString("comeFrom").equals("0")) {
					//来自系统
					item_msgTime_tv.setText("来自:系统系统消息 "+sdf.format(new Date(Long.parseLong(json.getString("addTime")))));
				}
				else {
					item_msgTime_tv.setText(sdf.format(new Date(Long.parseLong(json.getString("addTime")))));
				}
				
				// Unread rows show the status badge in left_menu_name_color; read rows hide it and
				// use msg_red_title_color.
				if(json.getString("status").equals("0")) { //状态:0 未读  ， 1已读
					
					item_msgStatus_tv.setVisibility(View.VISIBLE);
					
					item_msgTitle_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
					
					item_msgTime_tv.setTextColor(re.getColor(R.color.left_menu_name_color));					
				}
				else {
					
					item_msgStatus_tv.setVisibility(View.GONE);
					
					item_msgTitle_tv.setTextColor(re.getColor(R.color.msg_red_title_color));
					
					item_msgTime_tv.setTextColor(re.getColor(R.color.msg_red_title_color));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return view;
		}
	}
}
