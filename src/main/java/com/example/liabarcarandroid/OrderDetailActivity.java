/*
 * Shows one order's details, fetched by the id passed in the intent, and lets the user pay an
 * order that is waiting for payment. onCreate binds the views and buttons, then calls
 * RequestOrderDetail, which posts the id to car/orderInf.do and fills the text views from the
 * "results" object. RequestPay posts the id and the typed remark to car/orderPay.do. When the
 * payment succeeds, it updates the open order list, the app-wide balance, the main screen and the
 * local user_info table, then closes the screen. Both requests share the dialog field, and each
 * does nothing at all when Tools.isNetwork returns false.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class OrderDetailActivity extends BaseActivity {

	private Resources re = null;// 获取资源
	/**
	 * Turns the server's millisecond timestamps (startTime, payTime), parsed with Long.parseLong,
	 * into year/month/day text with a 24-hour clock.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Shared by both requests: each request replaces it with a new dialog, and each callback
	 * cancels whichever dialog is current.
	 */
	private CustomProgressDialog dialog = null;//包裹框

	private Button detail_submit_btn = null;// 提交按钮
	private Button detail_back_btn = null;// 返回按钮
	private EditText detail_remark_et = null;// 备注输入框
	private TextView detail_orderId_tv = null;// 订单编号
	private TextView detail_oRemark_tv = null;// 订单备注
	private TextView detail_carName_tv = null;// 车辆型号
	private TextView detail_zcTime_tv = null;// 订单时间
	private TextView detail_length_tv = null;// 总里程
	private TextView detail_xTime_tv = null;// 总分钟时间
	private TextView detail_sum_tv = null;// 订单总金额
	private TextView detail_zfSum_tv = null;// 实际支付金额
	private TextView detail_zfTime_tv = null;// 支付时间
	private TextView detail_zfRemark_tv = null;// 支付备注
	private TextView detail_status_tv = null;// 订单状态

	/**
	 * Sent unchanged as "orderId" in both the detail request and the pay request.
	 */
	private String orderId = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		re = getResources();

		// OrderListActivity fills this extra with the "orderId" of the tapped row.
		orderId = getIntent().getStringExtra("orderId");
		
		detail_back_btn = (Button) findViewById(R.id.detail_back_btn);
		detail_submit_btn = (Button) findViewById(R.id.detail_submit_btn);
		detail_remark_et = (EditText) findViewById(R.id.detail_remark_et);
		detail_orderId_tv = (TextView) findViewById(R.id.detail_orderId_tv);
		detail_carName_tv = (TextView) findViewById(R.id.detail_carName_tv);
		detail_zcTime_tv = (TextView) findViewById(R.id.detail_zcTime_tv);
		detail_length_tv = (TextView) findViewById(R.id.detail_length_tv);
		detail_xTime_tv = (TextView) findViewById(R.id.detail_xTime_tv);
		detail_sum_tv = (TextView) findViewById(R.id.detail_sum_tv);
		detail_zfSum_tv = (TextView) findViewById(R.id.detail_zfSum_tv);
		detail_zfTime_tv = (TextView) findViewById(R.id.detail_zfTime_tv);
		detail_zfRemark_tv = (TextView) findViewById(R.id.detail_zfRemark_tv);
		detail_status_tv = (TextView) findViewById(R.id.detail_status_tv);
		detail_oRemark_tv = (TextView) findViewById(R.id.detail_oRemark_tv);

		// 返回
		detail_back_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitActivity();
			}
		});

		// 订单支付
		detail_submit_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestPay();
			}
		});

		// The details load once, at creation; only a response with status "1" makes the submit
		// button and the remark field visible here.
		RequestOrderDetail();
	}

	/**
	 * 请求订单详情信息
	 */
	public void RequestOrderDetail() {
		// With no network, the method returns with no dialog and no message.
		if (Tools.isNetwork(this))
		{
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.order_detail_request_title), 1);
			dialog.show();
			
			JSONObject orderDetailJson = new JSONObject();
			try {
				// A JSONException here is only logged, and the request is still sent.
				orderDetailJson.put("orderId", orderId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Tools.getURL builds the request from the JSON body and the path; the handler below
			// receives the raw response text.
			post.post(Tools.getURL(orderDetailJson, "car/orderInf.do"),new ResponseResultHandler<String>() {
                        @Override
                        public void onSuccess(String t) 
                        {
                        	super.onSuccess(t);
                        	// The dialog is cancelled before parsing, so it also closes when the
                        	// response is not valid JSON.
                        	if(dialog!=null){dialog.cancel();}
                        	
                        	JSONObject resultJson = null;
                			try {
                				resultJson = new JSONObject(t);
                				// Any flag other than "0" shows the generic error toast and leaves
                				// every field as it was.
                				if (resultJson.getString("flag").equals("0"))//请求成功
                    			{
                    				JSONObject results = resultJson.getJSONObject("results");
                    				detail_orderId_tv.setText(results.getString("orderIsn"));
                    				detail_carName_tv.setText(results.getString("carName"));
                    				detail_zcTime_tv.setText(sdf.format(new Date(Long.parseLong(results.getString("startTime")))));
                    				// The server values are shown as they arrive, with a unit
                    				// added, e.g. totalKm "12" becomes "12km".
                    				detail_length_tv.setText(results.getString("totalKm")+"km");
                    				detail_xTime_tv.setText(results.getString("totalTime")+"分钟");
                    				detail_sum_tv.setText(results.getString("accountPay")+"元");
                    				// A payTime of "0" marks an order with no payment, so the
                    				// pay-time field keeps its current text.
                    				if(!results.getString("payTime").equals("0"))
                    					detail_zfTime_tv.setText(sdf.format(new Date(Long.parseLong(results.getString("payTime")))));
                    				detail_zfRemark_tv.setText(results.getString("payDesc"));
                    				detail_oRemark_tv.setText(results.getString("shortDesc"));
                    				// Status codes map as follows: "0" in progress, "1" waiting
                    				// for payment, "2" completed, "3" completed offline, and
                    				// anything else abnormal; only "0" and the fallback show "未支付"
                    				// instead of realPay.
                    				if(results.getString("status").equals("0"))//订单进行中(未支付)
                    				{
                    					detail_status_tv.setText("订单进行中");
                    					detail_zfSum_tv.setText("未支付");
                    					detail_status_tv.setTextColor(re.getColor(R.color.login_register_color));
                    				}
                    				else if(results.getString("status").equals("1"))//待支付
                    				{
                    					detail_status_tv.setText("等待支付");
                    					detail_status_tv.setTextColor(re.getColor(R.color.order_list_wzf_status_font_color));
                    					detail_zfSum_tv.setText(results.getString("realPay")+"元");
                    					// Status "1" is the only case that exposes the payment
                    					// controls.
                    					detail_submit_btn.setVisibility(View.VISIBLE);
                    					detail_remark_et.setVisibility(View.VISIBLE);
                    					// Blanks the pay time even when the payTime check above
                    					// has already set it.
                    					detail_zfTime_tv.setText("");
                    				}
                    				else if(results.getString("status").equals("2"))//已完成
                    				{
                    					detail_status_tv.setText("已完成");
                    					detail_zfSum_tv.setText(results.getString("realPay")+"元");
                    					detail_status_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
                    				}
                    				else if(results.getString("status").equals("3"))//已完成(线下支付)
                    				{
                    					detail_status_tv.setText("已完成(线下)");
                    					detail_zfSum_tv.setText(results.getString("realPay")+"元");
                    					detail_status_tv.setTextColor(re.getColor(R.color.left_menu_name_color));
                    				}
                    				else
                    				{
                    					detail_status_tv.setText("订单异常");
                    					detail_zfSum_tv.setText("未支付");
                    					detail_status_tv.setTextColor(re.getColor(R.color.finance_cash_title_color));
                    				}
                    			}
                    			else
                    			{
                    				Tools.showToast(OrderDetailActivity.this,re.getString(R.string.request_error_title));
                    			}
                        	} catch (JSONException e) {
                				e.printStackTrace();
                			}
                        }

						@Override
						public void onFailure(Throwable t, String strMsg) 
						{
							super.onFailure(t, strMsg);
                        	if(dialog!=null){dialog.cancel();}
                        	// A transport failure and a non-"0" flag show the same toast.
                        	Tools.showToast(OrderDetailActivity.this,re.getString(R.string.request_error_title));
						}
					});
		}

	}
	
	
	/**
	 * 订单支付
	 */
	public void RequestPay() {
		// As in RequestOrderDetail, there is no feedback when the network is unavailable.
		if (Tools.isNetwork(this))
		{
			dialog = Tools.cereateProgressDialog(this,re.getString(R.string.order_detail_request_pay_title), 1);
			dialog.show();
			
			JSONObject payJson = new JSONObject();
			try {
				payJson.put("orderId", orderId);
				// The remark is sent as payDesc; an empty field sends an empty string.
				payJson.put("payDesc", detail_remark_et.getText().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(payJson, "car/orderPay.do"),new ResponseResultHandler<String>() {
                        @Override
                        public void onSuccess(String t) 
                        {
                        	super.onSuccess(t);
                        	if(dialog!=null){dialog.cancel();}
                        	
                        	JSONObject resultJson = null;
                			try {
                				resultJson = new JSONObject(t);
                				// The flag chooses the outcome: "0" paid, "1" and "2" distinct
                				// failures, and anything else the generic pay-failure message.
                				String resultCord = resultJson.getString("flag");
                				if (resultCord.equals("0"))// 支付成功
                				{
        							Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_detail_pay_success_title));
        							// OrderListActivity.instance is null when no list screen is
        							// open; refreshList marks the row that was opened to reach
        							// this screen as status "2".
        							if(OrderListActivity.instance!=null)
        								OrderListActivity.instance.refreshList();
        							// The balance comes from the pay response and is stored on the
        							// application context before the main screen redraws from it.
        							JalvaRelApplication.gAppContext.balance = resultJson.getString("balance");
        							MainActivity.instance.mFrag.SetUserInfo();//主页面显示金额
        							// 更新数据库（转义单引号）
        							JalvaRelApplication.gAppContext.getmDBHelper().execSql("update user_info set balance='"+ resultJson.getString("balance").replace("'", "''") + "' where username='"+ String.valueOf(JalvaRelApplication.gAppContext.username).replace("'", "''") + "'");
        							// The screen closes only for flags "0" and "2"; other outcomes
        							// keep it open so the user can try again.
        							ExitActivity();
                				}
                				else if(resultCord.equals("1"))
                					Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_detail_pay_failure_title1));
                				else if(resultCord.equals("2"))
                				{
                					Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_detail_pay_failure_title2));
                					// For flag "2", the list row is still marked completed and the
                					// screen closes, but the balance is not touched.
                					if(OrderListActivity.instance!=null)
                						OrderListActivity.instance.refreshList();
                					ExitActivity();
                				}
                				else
                					Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_detail_pay_failure_title3));
                				
                        	} catch (JSONException e) {
                				e.printStackTrace();
                			}
                        }

						@Override
						public void onFailure(Throwable t, String strMsg) 
						{
							super.onFailure(t, strMsg);
                        	if(dialog!=null){dialog.cancel();}
                        	// A transport failure reuses the message for an unrecognised flag.
                        	Tools.showToast(OrderDetailActivity.this,re.getString(R.string.order_detail_pay_failure_title3));
						}
					});
		}

	}
	
	

}
