/*
 * Sends a POST with an empty body on a new background thread and hands the result back to the main
 * thread through a Handler on the main Looper. post takes the login token from the application
 * context before starting the thread and sends it as a header. An HTTP 200 body is read as UTF-8
 * and passed to onSuccess. Any other status, or any exception, goes through fail to onFailure.
 */
package com.jalvarel.http.requesthandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

/**
 * POST请求：在子线程中请求，结果回到主线程
 */
public class HttpRequestHandlerPost {
	private static final int TIMEOUT = 15 * 1000; // 连接、读取超时

	public void post(final String url, final ResponseResultHandler<String> handler) {
		// The token is read on the calling thread, so a later token change does not affect a
		// request already started; a null application context means no token header is sent.
		final String token = JalvaRelApplication.gAppContext == null ? null : JalvaRelApplication.gAppContext.token;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Charset", "UTF-8");
					if (token != null && token.length() > 0) {
						conn.setRequestProperty("token", token); // 登录用户的token
					}
					// Opening and closing the output stream sends the empty POST body before
					// getResponseCode waits for the reply.
					conn.getOutputStream().close(); // 参数都在URL中，请求体为空
					final int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						final String body = read(conn.getInputStream());
						mainHandler.post(new Runnable() {
							public void run() {
								handler.onSuccess(body);
							}
						});
					} else {
						// Every status other than 200 is a failure, including other 2xx codes;
						// 201, for example, gives the message "HTTP 201".
						fail(mainHandler, handler, new IOException("HTTP " + code), "HTTP " + code);
					}
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null", so
					// onFailure never gets a null message.
					fail(mainHandler, handler, e, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) conn.disconnect();
				}
			}
		}.start();
	}

	private static void fail(Handler mainHandler, final ResponseResultHandler<String> handler, final Throwable t, final String msg) {
		mainHandler.post(new Runnable() {
			public void run() {
				handler.onFailure(t, msg);
			}
		});
	}

	/** 按UTF-8读取返回内容 */
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
