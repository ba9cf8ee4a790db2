/*
 * Builds and shows a full-screen popup anchored at the bottom that offers "take photo" or "pick
 * from phone", and reports the choice by calling setPhotoType on a static screen instance. The
 * type argument picks both the target screen and the codes sent: type 0 sends 1 or 0 to
 * PersonalActivity, type 1 sends 1 or 0 to FaultActivity, and type 2 sends 3 or 2 to
 * PersonalActivity. Tapping the surrounding area or cancel only dismisses the popup. Each call
 * inflates a fresh layout and replaces mPopWindow.
 */
package com.example.liabarcarandroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class PopMenuActivity extends Activity
{
	/**PopupWindow对象**/
	public PopupWindow mPopWindow = null;
	/**布局设置工具**/
	private LayoutInflater inflater = null;
	private View layout = null;
	private LinearLayout head_linear = null;
	private RelativeLayout headMainLinear = null;
	private Button head_cancel_btn;
	private Button head_photo_btn;
	private Button head_native_btn = null;
	/**popWindow弹出框出现**/
	public void popPhotoMenu(Context context, View view, final int type)
	{
		// The inflater comes from the caller's context, so the popup's views are built and styled
		// for the screen that asked for them.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.info_head_menu, null);
		//按钮点击效果对象
		headMainLinear = (RelativeLayout)layout.findViewById(R.id.headMainLinear);
		head_linear = (LinearLayout)layout.findViewById(R.id.head_linear);
		head_cancel_btn = (Button)layout.findViewById(R.id.head_cancel_btn);
		head_photo_btn = (Button)layout.findViewById(R.id.head_photo_btn);
		head_native_btn = (Button)layout.findViewById(R.id.head_native_btn);
		//动画效果
		TranslateAnimation trans = new TranslateAnimation(0, 0, 300,	0);
		// Slides the button panel up from 300 pixels below its place to its final position over
		// 300 ms when it is first drawn.
		trans.setDuration(300);
		head_linear.setAnimation(trans);
		/**添加事件**/
		//点击周围，弹出框消失
		headMainLinear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// headMainLinear spans the whole popup, so a tap anywhere outside the buttons
				// lands here and closes the menu.
				if(mPopWindow!=null)
					mPopWindow.dismiss();
			}
		});
		//点击取消按钮，popWindow消失
		head_cancel_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mPopWindow.dismiss();
			}
		});
		//拍照,取得后，再处理
		head_photo_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// A type other than 0, 1 or 2 reports nothing, but the popup is still dismissed
				// below.
				if(type==0)
				{
					PersonalActivity.instance.setPhotoType(1);//拍摄照片
				}
				else if(type==1)
				{
					FaultActivity.instance.setPhotoType(1);//拍摄照片
				}
				else if(type==2)
				{
					PersonalActivity.instance.setPhotoType(3);//拍摄照片
				}
			mPopWindow.dismiss();
		}});
		//从手机中取得
		head_native_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(type==0)
				{
					PersonalActivity.instance.setPhotoType(0);//从本地取得
				}
				else if(type==1)
				{
					FaultActivity.instance.setPhotoType(0);//从本地取得
				}
				else if(type==2)
				{
					PersonalActivity.instance.setPhotoType(2);//从本地取得
				}
				mPopWindow.dismiss();
		}});
		
			// The popup is created after the listeners are attached. The listeners only read
			// mPopWindow when clicked, and by then it has been assigned.
			mPopWindow = new PopupWindow(layout);
			// Filling the parent lets headMainLinear cover the screen, so taps outside the button
			// panel reach its dismiss listener.
			mPopWindow.setWidth(LayoutParams.FILL_PARENT);//如果不设置此属性，则显示其他界面时，此界面会被遮住
			mPopWindow.setHeight(LayoutParams.FILL_PARENT);
			// Together with the background drawable set below, focus lets the popup take key
			// events such as back.
			mPopWindow.setFocusable(true);//设置获取焦点
			//设置PopupWindow的背景
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// A fully transparent drawable keeps the popup from painting its own background over
			// the layout's.
			mPopWindow.setBackgroundDrawable(dw);
			//设置PopupWindow的出现和消失动画
			mPopWindow.setAnimationStyle(R.style.popup_photo_menu);
			//设置PopupWindow显示的位置
			mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
}
