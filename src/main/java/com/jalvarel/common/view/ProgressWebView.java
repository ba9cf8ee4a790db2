/*
 * WebView that overlays a thin horizontal ProgressBar and drives it from WebChromeClient progress.
 * The bar hides at 100 and shows at any other value. The bar is a child placed by absolute x/y
 * layout params, so onScrollChanged moves it to the scroll offset to keep it at the top of the
 * visible area.
 */
package com.jalvarel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp high: at density 2.0 this gives 6 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		// The bar is updated only by this client, so replacing the chrome client later stops the
		// updates.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条始终在可见区域顶部
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		// The x/y params are content coordinates, so copying the scroll offset keeps the bar at
		// the top of the visible area.
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
