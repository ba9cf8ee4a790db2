/*
 * Side menu fragment with a header for user info, a grid of five menu entries plus a blank cell,
 * and three text links. Clicks go through isLogin: when no user is logged in, every target except
 * About opens LoginActivity instead. isLogin trusts the in-memory flag on
 * JalvaRelApplication.gAppContext and otherwise copies the user_info row with isLogin = '0' into
 * that shared context. SetUserInfo draws the header from the context, and ClearUserInfo resets
 * both. Resources, the adapter context and page transitions all come from MainActivity.instance,
 * so that activity must exist before onCreateView runs.
 */
package com.example.liabarcarandroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.widgets.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends Fragment implements View.OnClickListener{
    private  Resources re = null;
    private  GridView leftMenuGv = null;// 菜单
    private  RelativeLayout left_top_relative = null;// 顶部
    private  LinearLayout left_user_linear = null;// 用户信息
    public   AsyncImageView left_head_iv = null;// 用户头像
    private  TextView left_name_tv = null;// 用户昵称
    private  TextView left_blance_tv = null;// 用户帐户余额
    private  TextView left_notLogin_tv = null;// 用户未登录-显示
    private  TextView left_set_tv = null;// 系统设置
    private  TextView left_about_tv = null;// 关于我们
    private  TextView left_fb_tv = null;// 意见反馈
    private  MenuAdapter adapter = null;
    /**
     * Menu rows read by MenuAdapter; their order must match the position cases in GridViewClick.
     */
    private  List<JSONObject> items = new ArrayList<JSONObject>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_left_fragment, container, false);
		// Resources are taken from MainActivity.instance, not from the fragment's own host.
		re = MainActivity.instance.getResources();
		leftMenuGv = (GridView) view.findViewById(R.id.leftMenuGv);
		left_top_relative = (RelativeLayout) view.findViewById(R.id.left_top_relative);
		left_user_linear = (LinearLayout) view.findViewById(R.id.left_user_linear);
		left_head_iv = (AsyncImageView) view.findViewById(R.id.left_head_iv);
		left_name_tv = (TextView) view.findViewById(R.id.left_name_tv);
		left_blance_tv = (TextView) view.findViewById(R.id.left_blance_tv);
		left_notLogin_tv = (TextView) view.findViewById(R.id.left_notLogin_tv);
		left_set_tv = (TextView) view.findViewById(R.id.left_set_tv);
		left_about_tv = (TextView) view.findViewById(R.id.left_about_tv);
		left_fb_tv = (TextView) view.findViewById(R.id.left_fb_tv);
		adapter = new MenuAdapter(MainActivity.instance);
		leftMenuGv.setAdapter(adapter);
		leftMenuGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				GridViewClick(position);
			}
		});
		left_top_relative.setOnClickListener(this);
		left_set_tv.setOnClickListener(this);
		left_about_tv.setOnClickListener(this);
		left_fb_tv.setOnClickListener(this);
		// InitLeftMenu runs after the adapter is attached because it calls notifyDataSetChanged on
		// it. SetUserInfo then needs the text views bound above.
		InitLeftMenu();
		SetUserInfo();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Header, settings and feedback require a login and fall back to LoginActivity; About
		// opens for anyone.
		switch (v.getId()) {
		case R.id.left_top_relative:
			if(isLogin()){
				StartActivity(MainActivity.instance,PersonalActivity.class);
			}else{
				StartActivity(MainActivity.instance,LoginActivity.class);
			}
			break;
		case R.id.left_set_tv:
			if(isLogin()){
				StartActivity(MainActivity.instance,SetActivity.class);
			}else{
				StartActivity(MainActivity.instance,LoginActivity.class);
			}
			break;
		case R.id.left_about_tv:
			StartActivity(MainActivity.instance,AboutActivity.class);
			break;
		case R.id.left_fb_tv:
			if(isLogin()){
				StartActivity(MainActivity.instance,FeedbackActivity.class);
			}else{
				StartActivity(MainActivity.instance,LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * gridView点击展示对应页面
	 * 
	 * @param position
	 *            点击的位置
	 */
	public void GridViewClick(int position) {
		// Position 5 is the blank cell. When logged in it matches no case and does nothing; when
		// logged out it still opens the login page.
		if (!isLogin()) {
			StartActivity(MainActivity.instance,
					LoginActivity.class);
		} else {
			switch (position) {
			case 0:
				StartActivity(MainActivity.instance,
						RechargeActivity.class);
				break;
			case 1:
				StartActivity(MainActivity.instance,
						CarControlActivity.class);
				break;
			case 2:
				StartActivity(MainActivity.instance,
						MsgListActivity.class);
				break;
			case 3:
				StartActivity(MainActivity.instance,
						OrderListActivity.class);
				break;
			case 4:
				StartActivity(MainActivity.instance,FinanceListActivity.class);
				break;
			}
		}
	}
	
	/**
	 * 跳转页面
	 */
	public void StartActivity(Context mContext,Class<?> cls){
		// The intent is started from the fragment, while the slide animation is applied on
		// MainActivity.instance so it affects the transition away from the main screen.
		Intent mIntent = new Intent(mContext,cls);
		startActivity(mIntent);
		MainActivity.instance.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
	
    /**
     * 设置用户信息
     * */
	public void SetUserInfo(){
		// Name, balance, verification icon and the visibility swap change only for a logged-in
		// user. Otherwise the views keep their layout state. Status 2 or 3 gets the yrz icon; any
		// other status gets wrz.
		if(JalvaRelApplication.gAppContext.isLogin){
			left_name_tv.setText(JalvaRelApplication.gAppContext.nick);
			left_blance_tv.setText(re.getString(R.string.main_left_blance_title) + 
					JalvaRelApplication.gAppContext.balance + re.getString(R.string.main_left_rmb_title));
	        if(JalvaRelApplication.gAppContext.status == 2 || JalvaRelApplication.gAppContext.status == 3){
	        	setRightDrawable(left_name_tv,R.drawable.yrz_icon);
	        }else{
	        	//未认证
	        	setRightDrawable(left_name_tv, R.drawable.wrz_icon);
	        }
			left_notLogin_tv.setVisibility(View.GONE);
			left_user_linear.setVisibility(View.VISIBLE);
		}
		// The avatar is set whether or not a user is logged in. picId is assigned before setUrl,
		// and imgUrl comes from the shared context.
		left_head_iv.picId = R.drawable.default_head;
		left_head_iv.setUrl(JalvaRelApplication.gAppContext.imgUrl);
	}
	
	
	public void setRightDrawable(TextView tv,int drawableId) {
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // its natural size first.
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
	}
	/**
	 * 清除用户信息
	 * */
	public void ClearUserInfo() {
		// Resets the header and the in-memory login fields. It does not change the user_info
		// table, and imgUrl and status are left as they are.
		left_user_linear.setVisibility(View.GONE);
		left_notLogin_tv.setVisibility(View.VISIBLE);
		left_head_iv.picId = R.drawable.default_head;
		left_head_iv.setUrl("-1");// 设置默认头像
		JalvaRelApplication.gAppContext.isLogin = false;
		JalvaRelApplication.gAppContext.token = "";
		JalvaRelApplication.gAppContext.username = "";
		JalvaRelApplication.gAppContext.password = "";
		JalvaRelApplication.gAppContext.nick = "";
		JalvaRelApplication.gAppContext.balance = "";
	}
	
    /**
     * 菜单
     * */
	public void InitLeftMenu() {
		JSONObject json1;
		try {
			json1 = new JSONObject();
			json1.put("menuName", re.getString(R.string.main_left_recharge_title));
			// The drawable resource id is stored as an int; getView reads it with getInt and
			// passes it to setBackgroundResource.
			json1.put("menuIcon", R.drawable.menu_recharge_bg);// 充值
			items.add(json1);
			JSONObject json2 = new JSONObject();
			json2.put("menuName",re.getString(R.string.main_left_car_title));
			json2.put("menuIcon", R.drawable.menu_car_bg);// 车辆管理
			items.add(json2);
			JSONObject json3 = new JSONObject();
			json3.put("menuName",re.getString(R.string.main_left_msg_title));
			json3.put("menuIcon", R.drawable.menu_msg_bg);// 消息
			items.add(json3);
			JSONObject json4 = new JSONObject();
			json4.put("menuName",re.getString(R.string.main_left_order_title));
			json4.put("menuIcon", R.drawable.menu_order_bg);// 订单
			items.add(json4);
			JSONObject json5 = new JSONObject();
			json5.put("menuName",re.getString(R.string.main_left_finance_title));
			json5.put("menuIcon", R.drawable.menu_finance_bg);// 财务
			items.add(json5);
			JSONObject json6 = new JSONObject();
			// Sixth cell with an empty name and a transparent color resource as its background,
			// giving the grid a blank cell after the five entries.
			json6.put("menuName","");
			json6.put("menuIcon", R.color.transparent);// 留空
			items.add(json6);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 判断当前用户是否登录
     * */
	public boolean isLogin(){
		// A true in-memory flag returns at once with no query. Otherwise the stored row with
		// isLogin = '0' fills the shared context.
		if(!JalvaRelApplication.gAppContext.isLogin)	{
			//读数据表 查看用户信息
			String sql = "select * from user_info where isLogin = '0' limit 1" ;
			Cursor cursor = JalvaRelApplication.gAppContext.getmDBHelper().querySql(sql);
			// limit 1 means the loop copies at most one row. Token, name, balance, status and the
			// other fields are written into the shared context, and isLogin becomes true.
			if (cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()){
					JalvaRelApplication.gAppContext.token = cursor.getString(cursor.getColumnIndex("token"));
					JalvaRelApplication.gAppContext.tokenTime = cursor.getString(cursor.getColumnIndex("tokenTime"));
					JalvaRelApplication.gAppContext.username = cursor.getString(cursor.getColumnIndex("username"));
					JalvaRelApplication.gAppContext.password = cursor.getString(cursor.getColumnIndex("password"));
					JalvaRelApplication.gAppContext.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
					JalvaRelApplication.gAppContext.nick = cursor.getString(cursor.getColumnIndex("nick"));
					JalvaRelApplication.gAppContext.balance = cursor.getString(cursor.getColumnIndex("balance"));
					JalvaRelApplication.gAppContext.status = cursor.getInt(cursor.getColumnIndex("status"));
					JalvaRelApplication.gAppContext.isLogin = true;
				}
				if(!cursor.isClosed()){
					cursor.close();
				}
				return true;
			}else{
				// The null check covers the case where querySql returns no cursor; an empty cursor
				// is closed before returning false.
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				return false;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * Binds the outer items list to the grid. getItem returns null, so clicks are handled by
	 * position only.
	 */
	class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext = null;

		public MenuAdapter(Context context) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, but the two child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_left_menu_item, null);
			}
	        ImageView item_icon_iv = (ImageView) convertView.findViewById(R.id.item_icon_iv);  
	        TextView item_menuName_tv = (TextView) convertView.findViewById(R.id.item_menuName_tv);  
	        try {
	        	// If a row lacks either key, the exception is logged and a recycled view keeps the
	        	// previous row's icon or text.
	        	item_icon_iv.setBackgroundResource(items.get(position).getInt("menuIcon"));
	        	item_menuName_tv.setText(items.get(position).getString("menuName"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			return convertView;
		}
	}

}
