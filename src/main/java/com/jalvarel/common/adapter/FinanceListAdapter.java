/*
 * Binds JSON account-flow records to finance_list_item rows, one row per list entry, in list
 * order. getView takes the entry at the row's position and fills four TextViews from flowType,
 * cashValue, freeCount and addTime. flowType decides the row's sign, label and colour. Rows read
 * the caller's list directly, not a copy.
 */
package com.jalvarel.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.liabarcarandroid.R;
import com.jalvarel.common.util.Tools;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	
	private LayoutInflater inflater = null;

	/**
	 * Public and not copied, so the row count and row contents follow whatever the caller keeps in
	 * this list.
	 */
	public List<JSONObject> items = null;
	/**
	 * Scratch reference that each getView call overwrites; it carries nothing between rows.
	 */
	private JSONObject json = null;
	private Resources re = null;

	
	public FinanceListAdapter(Context context, List<JSONObject> items) {
		mContext = context;
		this.items = items;
		re = context.getResources();
		inflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Always null; row data is reached through items by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		if (view == null) {
			// A recycled row is reused as is, and its TextViews are rewritten below unless a JSON
			// key is missing.
			view = inflater.inflate(R.layout.finance_list_item, null);
		}
		
		TextView item_type_tv = (TextView)view.findViewById(com.example.liabarcarandroid.R.id.item_type_tv);
		TextView item_cash_tv = (TextView)view.findViewById(com.example.liabarcarandroid.R.id.item_cash_tv);
		TextView item_balance_tv = (TextView)view.findViewById(com.example.liabarcarandroid.R.id.item_balance_tv);
		TextView item_time_tv = (TextView)view.findViewById(com.example.liabarcarandroid.R.id.item_time_tv);
		try {
			json = items.get(position);
			// Only the exact string "0" takes this branch; any other flowType is shown as a
			// recharge with a plus sign. E.g. cashValue "20" renders as "-20" followed by the
			// currency string.
			if (json.getString("flowType").equals("0")) { //消费 
				item_type_tv.setText(re.getString(R.string.finance_consumption_title));
				item_cash_tv.setText("-"+json.getString("cashValue")+re.getString(R.string.main_left_rmb_title));
				item_cash_tv.setTextColor(re.getColor(R.color.finance_cash_title_color));
			}else { //充值
				item_type_tv.setText(re.getString(R.string.main_left_recharge_title));
				item_cash_tv.setText("+"+json.getString("cashValue")+re.getString(R.string.main_left_rmb_title));
				item_cash_tv.setTextColor(re.getColor(R.color.left_blance_color));
			}
			
			item_balance_tv.setText(re.getString(R.string.finance_balance_title)+json.getString("freeCount")+re.getString(R.string.main_left_rmb_title));
			// addTime must be epoch milliseconds stored as a string, because Long.parseLong throws
			// NumberFormatException on anything else and only JSONException is caught here.
			String time = Tools.sdf.format(new Date(Long.parseLong(json.getString("addTime"))));
			item_time_tv.setText(time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
