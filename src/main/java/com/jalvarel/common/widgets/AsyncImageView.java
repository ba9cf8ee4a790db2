/*
 * Shows picId at once and downloads the image for a URL on a new thread, posting the result to the
 * main thread. mUrl records the latest request, and a finished download is applied only if its URL
 * still equals mUrl, so a slower earlier request cannot overwrite a later one.
 */
package com.jalvarel.common.widgets;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.liabarcarandroid.R;

/**
 * 异步加载网络图片的ImageView：地址为"-1"、空或加载失败时显示picId
 */
public class AsyncImageView extends ImageView {
	/**
	 * Public, and read on each setUrl and on each failure, so changing it affects later loads.
	 */
	public int picId = R.drawable.default_marker; // 默认图片
	private String mUrl = null; // 当前要显示的地址

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(final String url) {
		mUrl = url;
		setImageResource(picId);
		// Null, empty or "-1" URLs keep the placeholder and start no thread.
		if (url == null || url.length() == 0 || url.equals("-1")) return;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Bitmap bitmap = load(url);
				mainHandler.post(new Runnable() {
					public void run() {
						if (!url.equals(mUrl)) return; // 期间已换了地址
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else {
							setImageResource(picId);
						}
					}
				});
			}
		}.start();
	}

	/** 下载图片，失败返回null */
	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			// Any status other than 200 yields null, so the placeholder stays.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Every exception, including timeouts and malformed URLs, becomes null.
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
