/*
 * Shows one photo from FaultActivity's shared image list in a zoomable PhotoView and lets the user
 * delete it. The list index arrives as the "position" extra. After the user confirms in a dialog,
 * the entry is removed from FaultActivity.instance.imageItems, that screen's adapter is told to
 * refresh, and this screen closes. FaultActivity.instance must still be set while this screen is
 * open, because both displaying and deleting go through it.
 */
package com.example.liabarcarandroid;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.zoom.PhotoView;

@SuppressWarnings("deprecation")
public class PreviewImgActivity extends BaseActivity
{
	private Button preview_back_btn;//返回
	private Resources re = null;
	private Button preview_del_btn = null;
	private PhotoView preview_pv = null;
	
	/**
	 * -1 marks "no index passed"; in that case onCreate shows no image.
	 */
	private int position = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_img);
		re = this.getResources();
		position = this.getIntent().getIntExtra("position", -1);
		
		
		preview_back_btn = (Button)this.findViewById(R.id.preview_back_btn);
		preview_del_btn = (Button)this.findViewById(R.id.preview_del_btn);
		preview_pv = (PhotoView)this.findViewById(R.id.preview_pv);
		
		if(position!=-1)
		{
			// Each list entry is a map whose "itemImage" value is cast to Bitmap.
			Bitmap bp = (Bitmap) FaultActivity.instance.imageItems.get(position).get("itemImage");
			preview_pv.setImageBitmap(bp);
		}
		
		preview_back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PreviewImgActivity.this.ExitActivity();
			}
		});
		
		preview_del_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog();
			}
		});
	}
	/**
	 * 显示对话框,是否删除照片
	 */
	public void showDialog()
	{
		View dialogView = LayoutInflater.from(this).inflate(R.layout.exit_sys_layout,null);
		TextView tv_exit_content = (TextView)dialogView.findViewById(R.id.tv_update_content);
		TextView tv_cancle = (TextView)dialogView.findViewById(R.id.tv_cancle);
		TextView tv_complete = (TextView)dialogView.findViewById(R.id.tv_complete);
		
		tv_complete.setText(re.getString(R.string.preview_img_del_title));
		tv_exit_content.setText(re.getString(R.string.preview_img_del_content_title));
		// The dialog cannot be cancelled by the back key or an outside touch, so it closes only
		// through its two buttons.
		final Dialog dialog = new Dialog(this,R.style.loading_dialog);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		tv_cancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		//确认删除照片
		tv_complete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Because position is an int, remove drops the entry at that index, and later
				// entries shift down by one. For example, deleting index 1 of 3 moves the old
				// index 2 to 1. notifyDataSetChanged then makes FaultActivity's adapter view
				// redraw from the shortened list.
				FaultActivity.instance.imageItems.remove(position);
				FaultActivity.instance.simpleAdapter.notifyDataSetChanged();
				PreviewImgActivity.this.ExitActivity();
			}
		});
	}
}
