/*
 * Shows a list of stores near the device's location from MainActivity, lets the user search it by
 * keyword and pick one store, and returns that store to the caller. Each search posts the
 * coordinates and the keyword, then replaces the contents of listItems with the rows from the
 * reply. The inner adapter draws those rows and keeps one selection: the chosen row has its
 * isCheck entry set and its index held in upPosition. The confirm button runs a search until one
 * reply has been parsed; after that it returns name, balance and userId of the chosen row through
 * setResult.
 */
package com.example.liabarcarandroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusiListActivity extends BaseActivity {

	private Button store_back_btn;

	private Resources re = null;
	private CustomProgressDialog dialog = null;
	private Button store_confirm_btn = null;
	private EditText busi_store_et = null;

	private ListView storeList = null;
	private BusiListAdapter adapter = null;
	/**
	 * Shared with the adapter, which reads it directly; every row gets an isCheck boolean added
	 * when parsed, so getView can always read it.
	 */
	private List<JSONObject> listItems = new ArrayList<JSONObject>();
	private JSONObject json = null;
	/**
	 * Set after the first reply with flag "0" and never cleared, so from then on confirm returns
	 * the selection instead of searching again.
	 */
	private boolean isSuccess = false;
	/**
	 * Index into listItems of the selected row, or -1 when none is selected; the radio button and
	 * the row click both write it.
	 */
	private int upPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busi_list);
		re = getResources();

		store_back_btn = (Button) findViewById(R.id.store_back_btn);
		store_confirm_btn = (Button) findViewById(R.id.store_confirm_btn);
		busi_store_et = (EditText) findViewById(R.id.busi_store_et);
		storeList = (ListView) findViewById(R.id.storeList);

		adapter = new BusiListAdapter(this);
		storeList.setAdapter(adapter);

		storeList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
					}
				});

		store_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});

		store_confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Before any successful search, confirm searches again; after one, it needs a
				// selected row or shows a toast.
				if (isSuccess) {
					try {
						if (upPosition != -1) {
							Intent it = new Intent();
							it.putExtra("name", listItems.get(upPosition)
									.getString("name"));
							// The caller receives the row's "balance" value under the extra name
							// "deposit".
							it.putExtra("deposit",
									listItems.get(upPosition)
											.getString("balance"));
							it.putExtra("userId",
									listItems.get(upPosition).getString(
											"userId"));
							BusiListActivity.this.setResult(RESULT_OK, it);
							ExitActivity();
						} else {
							Tools.showToast(BusiListActivity.this, "请选择门店");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					RequestStoreList();
				}
			}
		});

		busi_store_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A new search replaces listItems, so the old index would point at an
					// unrelated row; the selection is dropped first.
					upPosition = -1;
					RequestStoreList();
					flag = true;
				}
				return flag;
			}
		});

		// Loads the list as soon as the screen opens, using the current, usually empty, keyword.
		RequestStoreList();
	}

	/**
	 * Without network this does nothing. Without a known location it shows a toast and starts the
	 * location client; the user must trigger the search again later. Otherwise it shows a progress
	 * dialog and posts the request.
	 */
	public void RequestStoreList() {
		if (Tools.isNetwork(this)) {
			if (MainActivity.instance.ll != null) {
				dialog = Tools.cereateProgressDialog(
						BusiListActivity.this,
						re.getString(R.string.main_request_title),
						1);
				dialog.show();

				JSONObject sJson = new JSONObject();
				try {
					sJson.put("lng", MainActivity.instance.ll.longitude);
					sJson.put("lat", MainActivity.instance.ll.latitude);
					sJson.put("keyWord", busi_store_et.getText().toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				HttpRequestHandlerPost post = new HttpRequestHandlerPost();
				post.post(Tools.getURL(sJson, "search/search.do"),
						new ResponseResultHandler<String>() {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// Both callbacks close the dialog first, so it cannot stay open
								// after the request ends.
								if (dialog != null) {
									dialog.cancel();
								}
								JSONObject resultJson = null;
								try {
									resultJson = new JSONObject(t);
									// Only flag "0" is treated as a success; any other value, or a
									// reply that does not parse, shows the generic error toast and
									// leaves the list as it was.
									if (resultJson.getString("flag").equals("0")) {
										JSONArray jsonArray = resultJson
												.getJSONArray("results");

										// Cleared even when the reply is empty, so an empty result
										// shows an empty list plus a toast, not the stale rows.
										listItems.clear();
										if (jsonArray.length() > 0) {
											for (int j = 0; j < jsonArray
													.length(); j++) {
												json = jsonArray.getJSONObject(j);
												json.put("isCheck", false);
												listItems.add(json);
											}
										} else {
											Tools.showToast(
													BusiListActivity.this,
													"抱歉，未查询到结果");
										}
										adapter.notifyDataSetChanged();
										// Set even for an empty result, so the next confirm press
										// asks for a store instead of searching again.
										isSuccess = true;
									} else {
										Tools.showToast(
												BusiListActivity.this,
												re.getString(R.string.request_error_title));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Tools.showToast(
											BusiListActivity.this,
											re.getString(R.string.request_error_title));
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								if (dialog != null) {
									dialog.cancel();
								}
								Tools.showToast(
										BusiListActivity.this,
										re.getString(R.string.request_error_title));
							}
						});
			} else {
				Tools.showToast(BusiListActivity.this, "正在定位中，请稍后充值");
				MainActivity.instance.locClient.start();
			}
		}
	}

	public class BusiListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private JSONObject itemJson = null;

		private TextView list_storeName_tv;
		private TextView list_address_tv = null;
		private RadioButton list_choice_rb = null;

		public BusiListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
 
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled row views are reused, so every field and listener below is set again each
			// time to match this position.
			if (view == null) {
				view = inflater.inflate(R.layout.busi_list_item, null);
			}

			list_storeName_tv = (TextView) view
					.findViewById(R.id.list_storeName_tv);
			list_address_tv = (TextView) view
					.findViewById(R.id.list_address_tv);
			list_choice_rb = (RadioButton) view
					.findViewById(R.id.list_choice_rb);

			itemJson = listItems.get(position);
			try {
				list_storeName_tv.setText(itemJson.getString("name"));
				list_address_tv.setText(itemJson.getString("address"));
				// Removing the old listener before setChecked stops a recycled row's listener,
				// bound to its earlier position, from firing and marking the wrong item.
				list_choice_rb.setOnCheckedChangeListener(null);
				list_choice_rb.setChecked(itemJson.getBoolean("isCheck"));

				list_choice_rb
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean isCheck) {
								// Only checking acts. Example: with upPosition 0, checking row 2
								// sets row 2's isCheck to true and row 0's to false, then
								// refreshes so row 0's radio redraws unchecked; upPosition becomes
								// 2.
								if (isCheck) {
									try {
										listItems.get(position).put("isCheck",
												true);

										if (upPosition != -1
												&& upPosition != position) {
											listItems.get(upPosition).put(
													"isCheck", false);
											adapter.notifyDataSetChanged();
										}

										upPosition = position;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});

				// Tapping anywhere on the row selects it the same way as the radio button, but
				// always refreshes, because the radio on this row has not yet been redrawn as
				// checked.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							listItems.get(position).put("isCheck", true);
							if (upPosition != -1 && upPosition != position) {
								listItems.get(upPosition).put("isCheck", false);
							}
							upPosition = position;
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}
}
