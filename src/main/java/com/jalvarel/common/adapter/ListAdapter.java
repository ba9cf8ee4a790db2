/*
 * Fills main_list_item rows from JSON entries whose type string selects one of two layouts.
 * getView first sets which TextViews are visible for that type and then fills every field. It
 * formats the price according to rentType. When MainActivity.instance holds a location, it also
 * shows the straight-line distance from there to the entry's lat/lng.
 */
package com.jalvarel.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.liabarcarandroid.MainActivity;
import com.example.liabarcarandroid.R;
import com.jalvarel.common.widgets.AsyncImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapter extends BaseAdapter {

	private LayoutInflater inflater= null;
	private Resources re = null;
	private List<JSONObject> items = null;
	/**
	 * Scratch reference that each getView call overwrites; it holds no state between rows.
	 */
	private JSONObject itemJson = null;

	public ListAdapter(Context context, List<JSONObject> listItems) {
		
		items = listItems;
		re = context.getResources();
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
		
	}

	@Override
	public int getCount() {
		return items.size() ;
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
	public View getView(int position, View view, ViewGroup parent) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.main_list_item, null);
		}
		AsyncImageView list_item_img_iv = (AsyncImageView)view.findViewById(R.id.list_item_img_iv);
		TextView list_item_name_tv = (TextView)view.findViewById(R.id.list_item_name_tv);
		TextView item_orther_tv = (TextView)view.findViewById(R.id.item_orther_tv);
		
		TextView list_map_address_tv = (TextView)view.findViewById(R.id.list_map_address_tv);
		
		TextView list_map_price_tv = (TextView)view.findViewById(R.id.list_map_price_tv);
		TextView map_time_tv = (TextView)view.findViewById(R.id.map_time_tv);
		TextView list_map_xh_tv = (TextView)view.findViewById(R.id.list_map_xh_tv);


		itemJson = items.get(position);
		try {
			
			// Types "0" and "1" get the same layout: address and service time are shown, and range
			// and price are hidden; any other type reverses this. Visibility is set before any
			// other key is read, so it is correct even if a later key is missing.
			if (itemJson.getString("type").equals("0")) //会员
			{
   			 	list_map_xh_tv.setVisibility(View.GONE);
   			 	list_map_price_tv.setVisibility(View.GONE);
        		
        		list_map_address_tv.setVisibility(View.VISIBLE);
        		map_time_tv.setVisibility(View.VISIBLE);
   		 	}
        	else if (itemJson.getString("type").equals("1")) //车站
        	{
        		list_map_xh_tv.setVisibility(View.GONE);
   			 	list_map_price_tv.setVisibility(View.GONE);
        		
        		list_map_address_tv.setVisibility(View.VISIBLE);
        		map_time_tv.setVisibility(View.VISIBLE);
        	}else 
        	{
        		list_map_address_tv.setVisibility(View.GONE);
        		map_time_tv.setVisibility(View.GONE);
        		
        		list_map_xh_tv.setVisibility(View.VISIBLE);
        		list_map_price_tv.setVisibility(View.VISIBLE);
        	}
			
			list_item_img_iv.picId = R.drawable.default_marker;
			// The default_marker drawable is assigned to picId before the entry's pic URL is
			// passed to setUrl.
			list_item_img_iv.setUrl(itemJson.getString("pic"));

			list_item_name_tv.setText(itemJson.getString("name"));
			list_map_address_tv.setText(itemJson.getString("address"));
			map_time_tv.setText(re.getString(R.string.car_park_time_title)+": "+itemJson.getString("serviceTime"));
			
			
			// The text is set even when these views are GONE, so name, pic, address, serviceTime,
			// kmKeep and rentType must exist for every type or the rest of the row is skipped.
			list_map_xh_tv.setText(re.getString(R.string.main_item_xh_title)+itemJson.getString("kmKeep")+"公里");
			//计费使用方式 0:分钟和公里计费   1 小时计费
        	switch (itemJson.getInt("rentType")) {
			case 0:
				// Rate 0 shows two prices, per minute from price and per kilometre from kmPrice;
				// every other case reads only price.
				list_map_price_tv.setText(re.getString(R.string.main_item_price_title)+itemJson.getString("price")+"元/分钟  "+itemJson.getString("kmPrice")+"元/公里");
				
				break;

			case 1:
				list_map_price_tv.setText(re.getString(R.string.main_item_price_title)+itemJson.getString("price")+"元/小时");
				break;
			case 2:
				list_map_price_tv.setText(re.getString(R.string.main_item_price_title)+itemJson.getString("price")+"元/天");
				break;
			case 3:
				list_map_price_tv.setText(re.getString(R.string.main_item_price_title)+itemJson.getString("price")+"元/周");
				break;
			case 4:
				list_map_price_tv.setText(re.getString(R.string.main_item_price_title)+itemJson.getString("price")+"元/月");
				break;
			case 5:
				list_map_price_tv.setText(re.getString(R.string.main_item_price_title)+itemJson.getString("price")+"元/半年");
				break;
			default:
				break;
			}
			
			
			// Distance is shown only when the main screen has a location; otherwise item_orther_tv
			// is left unchanged.
			if ( MainActivity.instance.ll != null)
			{
				LatLng itemLl =new LatLng(itemJson.getDouble("lat"), itemJson.getDouble("lng"));
				// getDistance returns metres. Dividing by 100, truncating to int and dividing by
				// 10.0 gives kilometres to one decimal, rounded down. E.g. 2345 m gives 23.45,
				// then 23, then 2.3km.
				item_orther_tv.setText((int)(DistanceUtil.getDistance(MainActivity.instance.ll,itemLl)/100)/10.0+"km");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}

}
