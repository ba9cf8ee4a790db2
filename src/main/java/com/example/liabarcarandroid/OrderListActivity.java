/*
 * Shows the user's orders in a pull-to-refresh XListView and opens OrderDetailActivity for a
 * tapped row. refreshType and nowSize are set before each RequestOrderList call. Together they
 * decide the offset posted to car/orders.do, and whether SetListViewAdapter replaces items or
 * appends to them; the inner adapter then draws the rows from items. The first load uses
 * refreshType -1, which alone shows a blocking dialog. The static instance lets
 * OrderDetailActivity mark the row it opened (kept in index) as completed through refreshList.
 * onDestroy clears instance only while it still points to this activity.
 */
package com.example.liabarcarandroid;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {

	/**
	 * Static handle used by OrderDetailActivity; it is set at the end of onCreate and cleared in
	 * onDestroy.
	 */
	public static OrderListActivity instance = null;
	
	private Resources re = null;// 获取资源

	private CustomProgressDialog dialog = null;// 包裹框

	/**
	 * Raw order objects from the server, in display order; the adapter reads this list directly,
	 * so every change needs notifyDataSetChanged.
	 */
	public List<JSONObject> items = new ArrayList<JSONObject>();
	
	private XListView orderList = null;// 列表
	private Button order_back_btn = null;											// 返回按钮
	private OrderListAdapter adapter = null;

	/**
	 * Scratch field that getView reuses for the row it is currently binding.
	 */
	private JSONObject json = null;
	
	// 记录下拉操作类型
	private int refreshType = -1;// 操作类型
	/**
	 * Offset sent as "nowSize": 0 on the first load and on refresh, items.size() on load-more
	 * (e.g. 20 after twenty rows have loaded); refreshType is -1 for the first load, 0 for
	 * pull-to-refresh and 1 for load-more.
	 */
	private int nowSize = 0;
	/**
	 * Position in items of the last opened row, or -1 until a row is tapped.
	 */
	private int index = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);

		re = getResources();

		order_back_btn = (Button) findViewById(R.id.order_back_btn);
		orderList = (XListView) findViewById(R.id.orderList);

		adapter = new OrderListAdapter(this);
		orderList.setPullLoadEnable(true);
		orderList.setAdapter(adapter);
		orderList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshType = 0;
				nowSize = 0;
				RequestOrderList();
			}

			@Override
			public void onLoadMore() {
				refreshType = 1;
				nowSize = items.size();
				RequestOrderList();
			}
		});

		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions are one ahead of items, so tapping position 3 opens items[2]; the same
				// shifted value is kept in index for refreshList.
				index = position-1;
				Intent dIntent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
				try {
					// If the row has no orderId, the exception is logged and the detail screen
					// opens without the extra.
					dIntent.putExtra("orderId", items.get(position-1).getString("orderId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(dIntent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			}
		});

		// 返回
		order_back_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitActivity();
			}
		});

		RequestOrderList();
		
		instance = this;
	}
	
	/**
	 * 请求订单列表
	 */
	public void RequestOrderList() {
		// With no network, only the active pull or load-more indicator is stopped; the first load
		// (-1) does nothing and shows no message.
		if (!Tools.isNetwork(this))
		{
			if (refreshType == 0) {
				orderList.stopRefresh();
			} else if (refreshType == 1) {
				orderList.stopLoadMore();
			}
		}
		else
		{
			// Only the first load shows the dialog; refresh and load-more rely on the list's own
			// indicators.
			if(refreshType==-1)
			{
				dialog = Tools.cereateProgressDialog(this,re.getString(R.string.order_request_title), 1);
				dialog.show();
			}
			JSONObject orderJson = new JSONObject();
			try {
				orderJson.put("nowSize", nowSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(orderJson, "car/orders.do"),new ResponseResultHandler<String>() {
                        @Override
                        public void onSuccess(String t) 
                        {
                        	super.onSuccess(t);
                        	if(dialog!=null){dialog.cancel();}
                        	
                        	JSONObject resultJson = null;
                			try {
                				resultJson = new JSONObject(t);
                				if (resultJson.getString("flag").equals("0"))//请求成功
                    			{
                    				SetListViewAdapter(resultJson.getJSONArray("results"));
                    			}
                    			else
                    			{
                    				// Every failure path stops the indicator that the current
                    				// request started, so the list does not keep spinning.
                    				if (refreshType == 0) {
                        				orderList.stopRefresh();
                        			} else if (refreshType == 1) {
                        				orderList.stopLoadMore();
                        			}
                        			Tools.showToast(OrderListActivity.this,re.getString(R.string.request_error_title));
                    			}
                        	} catch (JSONException e) {
                				e.printStackTrace();
                				if (refreshType == 0) {
                    				orderList.stopRefresh();
                    			} else if (refreshType == 1) {
                    				orderList.stopLoadMore();
                    			}
                    			Tools.showToast(OrderListActivity.this,re.getString(R.string.request_error_title));
                			}
                        }

						@Override
						public void onFailure(Throwable t, String strMsg) 
						{
							super.onFailure(t, strMsg);
                        	if(dialog!=null){dialog.cancel();}
                        	if (refreshType == 0) {
                 				orderList.stopRefresh();
                 			} else if (refreshType == 1) {
                 				orderList.stopLoadMore();
                 			}
                 			Tools.showToast(OrderListActivity.this,re.getString(R.string.request_error_title));
						}
					});
		}
	}
	
	
	/**
	 * 更新LISTVIEW适配器
	 */
	public void SetListViewAdapter(JSONArray jsonArray) {
		// Refresh (0) clears and refills items, load-more (1) appends, and the first load (-1)
		// appends to the empty list without touching any indicator.
		if (refreshType == 0) {
			orderList.stopRefresh();
			items.clear();
		} else if (refreshType == 1) {
			orderList.stopLoadMore();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Inserting at items.size() appends; an element that fails to parse is skipped,
				// and the rest are still added.
				items.add(items.size(), jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		// After a refresh, the list scrolls back to its first row.
		if (refreshType == 0) {
			orderList.requestFocusFromTouch();
			orderList.setSelection(0);
		}
	}

	
	/**
	 * 更新LISTVIEW
	 */
	public void refreshList() {
		// The guard skips the update when no row has been opened, or when a later refresh has left
		// fewer items than index.
		if(index!=-1&&index<items.size()){
		try {
			// Changes the local copy only, without asking the server again; the row then draws as
			// completed and paid.
			items.get(index).put("status","2");
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a newer list activity registered if it has already replaced instance.
		if (instance == this) {
			instance = null;
		}
	}
	
	/**
	 * 订单LISTVIEW适配器
	 */
	class OrderListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public OrderListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions in items.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 获得行对象
			if (convertView == null) {
				// Rows are recycled, so each status branch below sets both texts and both colours,
				// and no status from a previous row carries over.
				convertView = inflater.inflate(R.layout.order_list_item, null);
			}
			// 获得行对象包含的控件对象
			TextView item_orderId_tv = (TextView) convertView.findViewById(R.id.item_orderId_tv);// 订单编号
			TextView item_status_tv = (TextView) convertView.findViewById(R.id.item_status_tv);// 订单状态
			TextView item_consumption_tv = (TextView) convertView.findViewById(R.id.item_consumption_tv);// 消费时长
			TextView item_orderStatus_tv = (TextView) convertView.findViewById(R.id.item_orderStatus_tv);// 支付状态
			TextView item_money_tv = (TextView) convertView.findViewById(R.id.item_money_tv);// 支付金额

			try {
				json = items.get(position);
				item_orderId_tv.setText("订单号 :  "+json.getString("orderIsn"));
				item_consumption_tv.setText(json.getString("totalTime")+"分钟");
				item_money_tv.setText(json.getString("realPay")+"元");

				// Same status codes as the detail screen; here item_orderStatus_tv shows paid or
				// unpaid, and "3" is shown as paid offline.
				if(json.getString("status").equals("0"))//订单进行中(未支付)
				{
					item_status_tv.setText("订单进行中");
					item_orderStatus_tv.setText("未支付");
					item_status_tv.setTextColor(re.getColor(R.color.login_register_color));
					item_orderStatus_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
				}
				else if(json.getString("status").equals("1"))//待支付
				{
					item_status_tv.setText("等待支付");
					item_orderStatus_tv.setText("未支付");
					item_status_tv.setTextColor(re.getColor(R.color.order_list_wzf_status_font_color));
					item_orderStatus_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
				}
				else if(json.getString("status").equals("2"))//已完成
				{
					item_status_tv.setText("订单已完成");
					item_orderStatus_tv.setText("已支付");
					item_status_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
					item_orderStatus_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
				}
				else if(json.getString("status").equals("3"))//已完成(线下支付)
				{
					item_status_tv.setText("订单已完成");
					item_orderStatus_tv.setText("已支付(线下)");
					item_status_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
					item_orderStatus_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
				}
				else
				{
					item_status_tv.setText("订单异常");
					item_orderStatus_tv.setText("未支付");
					item_status_tv.setTextColor(re.getColor(R.color.finance_cash_title_color));
					item_orderStatus_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

}
