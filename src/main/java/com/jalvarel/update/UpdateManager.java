/*
 * Checks the server for a newer version, asks the user, downloads the APK on a worker thread and
 * starts the installer. Control runs checkUpdate → showNoticeDialog → showDownloadDialog →
 * downloadApk. The thread reports progress, completion and failure through mHandler on the main
 * looper. mProgress, downloadDialog and apkFile are assigned before the thread starts, so the
 * handler and installApk always find them set.
 */
package com.jalvarel.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.liabarcarandroid.MainActivity;
import com.example.liabarcarandroid.R;
import com.jalvarel.common.util.FileHelper;
import com.jalvarel.common.util.Tools;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：检查服务器最新版本，下载并安装
 */
@SuppressLint("HandlerLeak")
public class UpdateManager {

	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;//下载中
	private static final int DOWN_OVER = 2;//下载完成
	private static final int DOWN_ERROR = 3;//下载失败

	private Context mContext;

	private Resources re = null;

	//下载进度对话框
	private AlertDialog downloadDialog = null;

	private ProgressBar mProgress = null;

	//下载的安装包
	private File apkFile = null;

	/**
	 * Bound to the main looper, so the worker thread can update views only by sending messages.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// arg1 holds the percentage, from 0 to 100.
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				// The progress dialog is closed before the installer screen opens.
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Tools.showToast(mContext, re.getString(R.string.request_error_title));
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
		re = context.getResources();
	}

	/**
	 * 请求服务器最新版本，有新版本时提示更新（每次运行检查一次）
	 */
	public void checkUpdate() {
		//如果当前无网络，则不执行
		if (!Tools.isNetworkConnected(mContext)) {
			// Uses the silent check, so an offline start shows no toast.
			return;
		}
		if (mContext instanceof MainActivity) {
			((MainActivity) mContext).isUpdate = false;
		}
		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		// The empty JSON is sent as data={} (URL-encoded).
		post.post(Tools.getURL(new JSONObject(), "platform/version.do"), new ResponseResultHandler<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject resultJson = new JSONObject(t);
					// Prompts only on flag "0" with a strictly greater versionCode; equal versions
					// show nothing. A missing url or versionCode throws, and the exception is only
					// logged. No onFailure override exists, so network errors are silent.
					if (resultJson.getString("flag").equals("0")
							&& resultJson.getInt("versionCode") > getVersionCode()) {
						// optString gives "" when there is no remark.
						showNoticeDialog(resultJson.optString("remark"), resultJson.getString("url"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 当前应用版本号
	 */
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Falling back to 0 makes any server versionCode of 1 or more count as newer.
			return 0;
		}
	}

	/**
	 * 提示更新对话框
	 */
	private void showNoticeDialog(String remark, final String url) {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.exit_sys_layout, null);
		TextView tv_title_content = (TextView) contentView.findViewById(R.id.tv_title_content);
		TextView tv_update_content = (TextView) contentView.findViewById(R.id.tv_update_content);
		TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
		TextView tv_complete = (TextView) contentView.findViewById(R.id.tv_complete);

		tv_title_content.setVisibility(View.VISIBLE);
		tv_title_content.setText(re.getString(R.string.sys_update_ts));
		tv_update_content.setText(remark);
		tv_cancle.setText(re.getString(R.string.dialog_cancel_title));
		tv_complete.setText(re.getString(R.string.sys_update_submit_title));

		// Back and outside touches are both disabled, so only the two buttons close it.
		final Dialog dialog = new Dialog(mContext, R.style.loading_dialog);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//立即更新
		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog(url);
			}
		});
	}

	/**
	 * 下载进度对话框
	 */
	private void showDownloadDialog(String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(re.getString(R.string.sys_downApp_ts));
		builder.setView(v);
		builder.setCancelable(false);
		// Assigned before downloadApk starts, so the first handler message finds the dialog.
		downloadDialog = builder.create();
		downloadDialog.show();

		downloadApk(url);
	}

	/**
	 * 子线程下载安装包到外部存储
	 */
	private void downloadApk(final String url) {
		// A fixed name in app-specific storage, so each download overwrites the previous file.
		apkFile = new File(mContext.getExternalFilesDir(null), "LiaBarCar.apk");
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Any non-200 reply goes to the catch and sends DOWN_ERROR.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// -1 when the server sends no length; the file still downloads, but no
					// progress messages are sent.
					int length = conn.getContentLength();
					is = conn.getInputStream();
					fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024];
					int count = 0;
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						//更新进度
						if (length > 0) {
							// Long arithmetic avoids int overflow on large files. For example,
							// 512,000 of 2,048,000 bytes gives 25.
							mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
						}
					}
					// Closed before DOWN_OVER so the file is complete when the installer opens it.
					// The finally block covers the error path.
					fos.close();
					is.close();
					conn.disconnect();
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_ERROR);
				} finally {
					FileHelper.close(fos);
					FileHelper.close(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * 安装下载的安装包
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Required because mContext may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

}
