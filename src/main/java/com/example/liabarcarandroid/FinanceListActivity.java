/*
 * Shows two pull-to-refresh lists, a finance summary and a finance detail list, one at a time
 * through two radio buttons. Each list has its own item list, adapter, refresh-type flag and
 * request method. The request method posts to a server path, and a reply whose flag is "0" has its
 * "results" array handed to a setter that fills the items and notifies the adapter. onCreate loads
 * the summary right away, while the detail list loads only when its radio button is first checked.
 * The detail list pages by sending nowSize, the number of rows it already holds.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalvarel.common.adapter.FinanceListAdapter;
import com.jalvarel.common.adapter.StatiListAdapter;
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

@SuppressLint("SimpleDateFormat")
public class FinanceListActivity extends BaseActivity {
	private Resources re = null;
	/**
	 * One dialog field serves both requests: a first-load request replaces it, and the success and
	 * failure callbacks of either request cancel whichever dialog is current.
	 */
	private CustomProgressDialog dialog = null;

	public List<JSONObject> sItems = new ArrayList<JSONObject>();
	public List<JSONObject> dItems = new ArrayList<JSONObject>();
	private XListView financeList = null;
	private XListView statiList = null;
	private FinanceListAdapter dAdapter = null;
	private StatiListAdapter  sAdapter = null;
	private Button finance_back_btn = null;
	private RadioButton finance_stati_rb = null;
	private RadioButton finance_detail_rb = null;

	/**
	 * -1 means the first load, which shows a progress dialog; 0 means a pull refresh and 1 means
	 * load more. The listeners set it before requesting, and the callbacks read it to stop the
	 * matching XListView animation. Nothing sets it back to -1.
	 */
	private int sRefreshType = -1;
	private int dRefreshType = -1;
	/**
	 * Offset sent as "nowSize" to account/list.do: 0 on refresh, or the current row count on load
	 * more.
	 */
	private int nowSize = 0;
	/**
	 * Set only after a reply with flag "0"; the radio listeners skip the request once their list
	 * has loaded.
	 */
	private boolean isStatiSuccess = false;
	private boolean isDetailSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_list);
		re = getResources();
		finance_back_btn = (Button) findViewById(R.id.finance_back_btn);
		finance_stati_rb = (RadioButton) findViewById(R.id.finance_stati_rb);
		finance_detail_rb = (RadioButton) findViewById(R.id.finance_detail_rb);
		statiList = (XListView) findViewById(R.id.statiList);
		financeList = (XListView) findViewById(R.id.financeList);
		sAdapter = new StatiListAdapter(this, sItems);
		statiList.setPullLoadEnable(true);
		statiList.setAdapter(sAdapter);
		dAdapter = new FinanceListAdapter(this, dItems);
		financeList.setPullLoadEnable(true);
		financeList.setAdapter(dAdapter);
		financeList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				dRefreshType = 0;
				nowSize = 0;
				RequestfinanceList();
			}

			@Override
			public void onLoadMore() {
				dRefreshType = 1;
				// With 15 rows already shown, load more sends nowSize 15, and the reply rows are
				// appended after them.
				nowSize = dItems.size();
				RequestfinanceList();
			}
		});

		// The summary request sends no offset, so load more fetches the whole list again and the
		// setter replaces the contents.
		statiList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				sRefreshType = 0;
				RequestStatiList();
			}

			@Override
			public void onLoadMore() {
				sRefreshType = 1;
				RequestStatiList();
			}
		});
		finance_back_btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		finance_stati_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				// Checking a button fetches its list only if it has not loaded yet, then shows it;
				// unchecking only hides it.
				if(isCheck){
					if(!isStatiSuccess){
						RequestStatiList();
					}
					statiList.setVisibility(View.VISIBLE);
				}else{
					statiList.setVisibility(View.GONE);
				}
			}
		});
		finance_detail_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				if(isCheck){
					if(!isDetailSuccess){
						RequestfinanceList();
					}
				    financeList.setVisibility(View.VISIBLE);
				}else{
					financeList.setVisibility(View.GONE);
				}
			}
		});
		// sRefreshType is still -1 here, so this first request shows the progress dialog.
		RequestStatiList();
	}
	/**
	 * 请求财务统计列表
	 * */
	public void RequestStatiList(){
		// With no network the request is skipped and only the refresh or load-more animation
		// stops. On a first load (-1) nothing visible happens.
		if(!Tools.isNetwork(this)){
			if(sRefreshType == 0){
				statiList.stopRefresh();
			}else if(sRefreshType == 1){
				statiList.stopLoadMore();
			}
		}
		else	{
			if(sRefreshType == -1){
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.finance_request_stati_title), 1);
				dialog.show();
			}

			// The summary request carries an empty parameter object; only the path differs from
			// the detail request.
			JSONObject fJson = new JSONObject();
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(fJson, "user/freeList.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null){
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						String flag =resultJson.getString("flag");
						// Any flag other than "0", and any parse error, stops the animation and
						// shows the same error toast.
						if(flag.equals("0")){
							SetStatiListViewAdapter(resultJson.getJSONArray("results"));
							isStatiSuccess = true;
						}else{
							if(sRefreshType == 0){
								statiList.stopRefresh();
							}else if(sRefreshType == 1){
								statiList.stopLoadMore();
							}
							Tools.showToast(FinanceListActivity.this, re.getString(R.string.request_error_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(sRefreshType == 0){
							statiList.stopRefresh();
						}else if(sRefreshType == 1){
							statiList.stopLoadMore();
						}
						Tools.showToast(FinanceListActivity.this, re.getString(R.string.request_error_title));
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null){
						dialog.cancel();
					}
					if(sRefreshType == 0){
						statiList.stopRefresh();
					}else if(sRefreshType == 1){
						statiList.stopLoadMore();
					}
					Tools.showToast(FinanceListActivity.this, re.getString(R.string.request_error_title));
				}		
			});
		}
	}
	/**
	 * 请求财务明细列表
	 * */
	public void RequestfinanceList(){
		if(!Tools.isNetwork(this))	{		
			if(dRefreshType == 0){
				financeList.stopRefresh();
			}else if(dRefreshType == 1){
				financeList.stopLoadMore();
			}
		}
		else		{
			if(dRefreshType == -1){
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.finance_request_title), 1);
				dialog.show();
			}
			
			JSONObject fJson = new JSONObject();
		     try {
				// put on a fresh object with a valid int does not fail in practice; the catch only
				// satisfies the checked exception.
				fJson.put("nowSize", nowSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(fJson, "account/list.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(dialog != null){
						dialog.cancel();
					}
					try {
						JSONObject resultJson = new JSONObject(t);
						String flag =resultJson.getString("flag");
						// isDetailSuccess is set after the adapter is filled, so a parse failure
						// in the setter's loop still counts as loaded.
						if(flag.equals("0")){
							SetDetailListViewAdapter(resultJson.getJSONArray("results"));
							isDetailSuccess = true;
						}else{
							if(dRefreshType == 0){
								financeList.stopRefresh();
							}else if(dRefreshType == 1){
								financeList.stopLoadMore();
							}
							Tools.showToast(FinanceListActivity.this, re.getString(R.string.request_error_title));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(dRefreshType == 0){
							financeList.stopRefresh();
						}else if(dRefreshType == 1){
							financeList.stopLoadMore();
						}
						Tools.showToast(FinanceListActivity.this, re.getString(R.string.request_error_title));
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if(dialog != null){
						dialog.cancel();
					}
					if(dRefreshType == 0){
						financeList.stopRefresh();
					}else if(dRefreshType == 1){
						financeList.stopLoadMore();
					}
					Tools.showToast(FinanceListActivity.this, re.getString(R.string.request_error_title));
				}		
			});
		}
	}
    /**
     * 财务统计列表展示
     * */
	public void SetStatiListViewAdapter(JSONArray jsonArray){
		// The animation is stopped before the data changes so the list header or footer resets.
		// sItems is then cleared whatever the refresh type, so the reply always replaces the
		// contents.
		if(sRefreshType == 0){
			statiList.stopRefresh();
		}else if(sRefreshType == 1){
			statiList.stopLoadMore();
		}
		sItems.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// A malformed element is logged and skipped, so the list may end up shorter than
				// the array.
				sItems.add(sItems.size(), jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sAdapter.notifyDataSetChanged();	
		// After a pull refresh the list is scrolled back to the first row.
		if(sRefreshType == 0){
			statiList.requestFocusFromTouch();
			statiList.setSelection(0);
		}
	}
	
    /**
     * 财务明细列表展示
     * */
	public void SetDetailListViewAdapter(JSONArray jsonArray){
		// Only a pull refresh clears dItems. Load more appends to it, and a first load (-1)
		// appends into dItems, which starts empty.
		if(dRefreshType == 0){
			financeList.stopRefresh();
			dItems.clear();
		}else if(dRefreshType == 1){
			financeList.stopLoadMore();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				dItems.add(dItems.size(), jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		dAdapter.notifyDataSetChanged();
		if(dRefreshType == 0){
			financeList.requestFocusFromTouch();
			financeList.setSelection(0);
		}
	}
	@Override
	public void onDestroy() {
		// Drops the held rows when the screen is destroyed.
		super.onDestroy();
		sItems.clear();
		dItems.clear();
	}
}
