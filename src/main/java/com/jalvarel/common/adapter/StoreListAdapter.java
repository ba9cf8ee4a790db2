/*
 * Binds JSON entries to store_list_item rows that show each entry's name and address. The list
 * passed in is kept, not copied, and getView reads it by position on every call.
 */
package com.jalvarel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.liabarcarandroid.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater= null;
	private List<JSONObject> listItems = null;
	private JSONObject itemJson = null;
  
	/**
	 * Reassigned on every getView call, so these fields refer only to the views of the row bound
	 * last.
	 */
	private TextView list_storeName_tv = null;
	private TextView list_address_tv = null;

	public StoreListAdapter(Context context, List<JSONObject> listItems) {
		this.listItems =  listItems;
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		 
	}

	@Override
	public int getCount() {
		 return listItems.size() ;
	}

	@Override
	public Object getItem(int position) {
		// Always null; entries are reachable only through listItems.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			view = inflater.inflate(R.layout.store_list_item, null);
		}
		
		list_storeName_tv = (TextView)view.findViewById(R.id.list_storeName_tv);
		list_address_tv = (TextView)view.findViewById(R.id.list_address_tv);
		

		itemJson = listItems.get(position);
		// A missing name also skips the address, and the row is returned either way.
		try {
			list_storeName_tv.setText(itemJson.getString("name"));
			list_address_tv.setText(itemJson.getString("address"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}
 
}
