/*
 * Shows a server-hosted web page in a progress web view and picks the page from the "webType"
 * intent extra. A value of 0 loads the about page under the layout's default title, and any other
 * value swaps the title and loads the agreement page. Ordinary links stay inside the view, tel:
 * links open the dialer, and downloads with http or https URLs are handed to the system through an
 * ACTION_VIEW intent.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.ProgressWebView;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class PlatformActivity extends BaseActivity
{
	private Button about_back_btn = null;//	返回
	private ProgressWebView about_webView = null;//	网页加载对象
	private TextView platform_top_tv = null;//标题
	/**
	 * Read once in onCreate and defaults to 0 when the extra is absent, so a caller that passes
	 * nothing gets the about page.
	 */
	private int webType = 0;//0：关于页面，其他：协议页面

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform);
		webType = this.getIntent().getIntExtra("webType", 0);

		about_back_btn = (Button)this.findViewById(R.id.about_back_btn);
		about_webView = (ProgressWebView)this.findViewById(R.id.about_webView);
		platform_top_tv = (TextView)this.findViewById(R.id.platform_top_tv);

		about_back_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ExitActivity();
			}
		});

		about_webView.getSettings().setJavaScriptEnabled(true);//启用js脚本
		about_webView.getSettings().setUseWideViewPort(true);  //设置此属性，可任意比例缩放
		about_webView.getSettings().setBuiltInZoomControls(true);//设置内置缩放
		// Color 0 is fully transparent, so whatever the layout draws behind the web view shows
		// through until the page paints.
		about_webView.setBackgroundColor(0);   //设置背景色
		about_webView.setDownloadListener(new DownloadListener()
		{//监听下载功能

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				//调用系统自带浏览器进行下载
				if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
				{
					PlatformActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});

		about_webView.setWebViewClient(new WebViewClient()
		{//监听拨打电话
			// Returning true for every URL keeps the WebView from navigating on its own. Ordinary
			// links are reloaded into this same view by loadUrl, while tel: links leave the
			// current page in place and open the dialer.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//调用拨号程序
				if (url.startsWith("tel:"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					PlatformActivity.this.startActivity(intent);
				}
				else
				{
					view.loadUrl(url);
				}
				return true;
			}
		});

		// Both pages come from Tools.getURL with an empty JSON parameter object plus a path. Only
		// the agreement branch changes the title text.
		if (webType == 0)
		{
			about_webView.loadUrl(Tools.getURL(new JSONObject(), "platform/about.do"));
		}
		else
		{
			platform_top_tv.setText(this.getResources().getString(R.string.about_agreement_title));
			about_webView.loadUrl(Tools.getURL(new JSONObject(), "platform/xieyi.do"));
		}
	}
}
