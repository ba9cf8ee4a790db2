/*
 * Binds JSON entries to stati_list_item rows, each showing a name, a balance from freeCount and a
 * deposit from oregiftCount. getView reads the entry at the row's position from the caller's list.
 * It writes each value after its resource label, separated by three spaces.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatiListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	
	private LayoutInflater inflater = null;

	public List<JSONObject> items = null;
	/**
	 * Scratch reference that each getView call replaces.
	 */
	private JSONObject json = null;
	private Resources re = null;

	
	public StatiListAdapter(Context context, List<JSONObject> items) {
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
		
		// Always null; entries are reached through items by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// A recycled row is reused without inflating a new one, and its three TextViews are
		// rewritten below.
		if (view == null) {
			view = inflater.inflate(R.layout.stati_list_item, null);
		}
		
		TextView stati_name_tv = (TextView)view.findViewById(R.id.stati_name_tv);
		TextView stati_balance_tv = (TextView)view.findViewById(R.id.stati_balance_tv);
		TextView stati_deposit_tv = (TextView)view.findViewById(R.id.stati_deposit_tv);
		
		// If a key is missing, the TextViews after it are not set and the row is still returned.
		try {
			json = items.get(position);
			
			stati_name_tv.setText(json.getString("name"));
			stati_balance_tv.setText(re.getString(R.string.finance_balance_title)+"   "+json.getString("freeCount"));
			stati_deposit_tv.setText(re.getString(R.string.finance_deposit_title)+"   "+json.getString("oregiftCount"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

}
