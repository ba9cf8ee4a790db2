/*
 * Lets the user type an address and geocodes it with Baidu's GeoCoder, scoped to the fixed city
 * string passed to city(). The result is listed, and tapping a row returns its latitude and
 * longitude to the caller through setResult, then closes the screen. The names and points lists
 * run in parallel: the adapter displays names, and a row's position indexes points. Each callback
 * replaces both lists, so at most one row shows at a time. The GeoCoder is created in onCreate and
 * destroyed in onDestroy.
 */
package com.example.liabarcarandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索：输入地址查询坐标，选中后返回经纬度
 */
public class SearchUrlActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	private Button url_back_btn, url_search_btn;

	private EditText url_et = null;

	private ListView urlList = null;

	//地址编码
	private GeoCoder mSearch = null;

	//查询结果：地址及坐标
	private List<String> names = new ArrayList<String>();
	/**
	 * Kept index-aligned with names, so entry i in each describes the same result; the item click
	 * relies on this.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();
	private ArrayAdapter<String> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_url);

		url_back_btn = (Button) findViewById(R.id.url_back_btn);
		url_search_btn = (Button) findViewById(R.id.url_search_btn);
		url_et = (EditText) findViewById(R.id.url_et);
		urlList = (ListView) findViewById(R.id.urlList);

		// The adapter wraps the names list itself, so the list refreshes by changing names and
		// then calling notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, R.layout.search_url_item, R.id.url_item_tv, names);
		urlList.setAdapter(adapter);

		mSearch = GeoCoder.newInstance();
		// Results arrive asynchronously in onGetGeoCodeResult on this activity.
		mSearch.setOnGetGeoCodeResultListener(this);

		url_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});
		//搜索地址
		url_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String text = url_et.getText().toString().trim();
				// Blank or whitespace-only input shows a hint toast instead of querying.
				if (text.length() == 0) {
					Tools.showToast(SearchUrlActivity.this, getResources().getString(R.string.search_url_input_hint_title));
				} else {
					mSearch.geocode(new GeoCodeOption().city("成都").address(text));
				}
			}
		});
		//选中地址，返回经纬度
		urlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent it = new Intent();
				// position is the tapped row index, which is valid for points because both lists
				// are filled together.
				it.putExtra("lat", points.get(position).latitude);
				it.putExtra("lng", points.get(position).longitude);
				setResult(RESULT_OK, it);
				ExitActivity();
			}
		});
	}

	/**
	 * 地址查询结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Both lists are cleared first, so a failed search empties the list as well as showing the
		// toast.
		names.clear();
		points.clear();
		if (result == null || result.getLocation() == null) {
			Tools.showToast(this, "抱歉，未查询到结果");
		} else {
			// When the result carries no address text, the current input is shown instead.
			names.add(result.getAddress() != null ? result.getAddress() : url_et.getText().toString().trim());
			points.add(result.getLocation());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	@Override
	protected void onDestroy() {
		mSearch.destroy();
		super.onDestroy();
	}

}
