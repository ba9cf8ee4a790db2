/*
 * Shows and edits the signed-in user's profile: onCreate fetches it from user/inf.do, fills the
 * form, and mirrors the values into the application-wide user context and the local user_info
 * table. Clicking the head image or a certificate image opens a photo menu, and setPhotoType turns
 * a choice index into a gallery, camera or crop activity. onActivityResult routes each returned
 * result by request code to cropping, display and upload. UploadImage runs on background threads
 * and reports back to the main thread through mHandel messages, keeping returned certificate paths
 * in positiveImgUrl and oppositeImgUrl. SaveUserInfo then posts the edited results object, with
 * those paths, to user/update.do.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.util.BitmapUtils;
import com.jalvarel.common.util.ImageTools;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.common.widgets.AsyncImageView;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned at the end of onCreate and handed to the photo menu in onClick; holds the most
	 * recently created instance.
	 */
	public static PersonalActivity instance = null;

	/**
	 * Head photo codes: a gallery pick and a camera capture both lead to a crop request, whose
	 * result returns under RESULT_REQUEST_CODE.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * Certificate image codes; these results are not cropped, and photoType decides whether they
	 * become the front or the back image.
	 */
	private static final int POSITIVE_IMAGE_REQUEST_CODE = 4;
	private static final int POSITIVE_REQUEST_CODE = 3;

	/**
	 * The camera writes the head photo to this name in the external storage root, and the
	 * CAMERA_REQUEST_CODE branch reads it back from there.
	 */
	private static final String IMAGE_FILE_NAME = "headPhoto.png";

	private PopMenuActivity popMenu = null;
	private Resources re = null;

	private Button personal_back_btn;// 返回
	private Button personal_save_btn;// 保存

	private AsyncImageView personal_head_iv;// 头像
	private AsyncImageView personal_positive_iv;// 证件正面
	
	private Button psersonal_pFailure_btn;// 证件正面重传
	private Button psersonal_oFailure_btn;// 证件反面重传

	private CustomProgressDialog dialog = null;
	private AsyncImageView personal_opposite_iv = null;// 证件反面

	private TextView personal_mobile_tv = null;// 手机号
	private EditText personal_name_et = null;// 真实姓名
	private EditText personal_nick_et = null;// 昵称

	private RadioButton personal_sfz_rb;// 身份证
	private RadioButton personal_other_rb;// 军官证或护照
	/**
	 * SaveUserInfo edits this object in place and posts it back, so saving does nothing until a
	 * fetch has filled it.
	 */
	private JSONObject results = null;// 用户信息

	/**
	 * Gates every click in onClick; set only after a fetch has been fully parsed.
	 */
	private boolean isSuccess = false;// 判断是否请求成功
	/**
	 * Certificate type from the server, -1 until loaded: 1 and 3 check the "other" button, while 2
	 * and 3 lock both radio buttons and the certificate images.
	 */
	private int type = -1;
	/**
	 * 0 for the front and 1 for the back; set in onClick before the menu opens and read when the
	 * picked image returns.
	 */
	private int photoType = 0;
	private int upLoadType = -1;// 证件上传类型

	private Bitmap photo = null;
	private Bitmap positiveBt = null;// 证件正面
	private Bitmap oppositeBt = null;// 证件反面

	/**
	 * Created in onCreate on the main thread, so messages sent from upload threads are handled
	 * there and may touch views.
	 */
	private Handler mHandel = null;

	/**
	 * Cleared when an upload of that side starts and set only when it succeeds, so SaveUserInfo
	 * sends a new frontPic or backPic only after a successful upload.
	 */
	private String positiveImgUrl = null;
	private String oppositeImgUrl = null;

	/**
	 * UPDATE and FAILURE report head photo uploads; the UPLOAD_ codes report certificate uploads
	 * and carry the side in arg1 (1 front, 2 back).
	 */
	private final int UPDATE = 0;
	private final int FAILURE = 1;
	private final int UPLOAD_UPDATE = 2;
	private final int UPLOAD_FAILURE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		re = this.getResources();
		popMenu = new PopMenuActivity();

		// 返回
		personal_back_btn = (Button) findViewById(R.id.personal_back_btn);
		// 保存
		personal_save_btn = (Button) findViewById(R.id.personal_save_btn);
		// 证件重传
		psersonal_pFailure_btn = (Button) findViewById(R.id.psersonal_pFailure_btn);
		psersonal_oFailure_btn = (Button) findViewById(R.id.psersonal_oFailure_btn);

		// 头像
		personal_head_iv = (AsyncImageView) findViewById(R.id.personal_head_iv);
		// 身份证正面
		personal_positive_iv = (AsyncImageView) findViewById(R.id.personal_positive_iv);
		// 身份证反面
		personal_opposite_iv = (AsyncImageView) findViewById(R.id.personal_opposite_iv);

		// 手机号
		personal_mobile_tv = (TextView) findViewById(R.id.personal_mobile_tv);

		// 真实姓名
		personal_name_et = (EditText) findViewById(R.id.personal_name_et);
		// 昵称
		personal_nick_et = (EditText) findViewById(R.id.personal_nick_et);

		personal_sfz_rb = (RadioButton) findViewById(R.id.personal_sfz_rb);
		personal_other_rb = (RadioButton) findViewById(R.id.personal_other_rb);

		// 头像点击事件
		personal_head_iv.setOnClickListener(this);
		// 身份证正面
		personal_positive_iv.setOnClickListener(this);
		// 身份证反面
		personal_opposite_iv.setOnClickListener(this);
		// 返回
		personal_back_btn.setOnClickListener(this);
		// 保存
		personal_save_btn.setOnClickListener(this);
		// 证件重传
		psersonal_pFailure_btn.setOnClickListener(this);
		psersonal_oFailure_btn.setOnClickListener(this);

		mHandel = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// UploadImage has already stored the new URL in the app context, so SaveHeadPhoto
				// writes it to the local table before the main screen refreshes.
				case UPDATE:
					personal_head_iv.setImageBitmap(photo);// 显示头像
					SaveHeadPhoto();
					if (MainActivity.instance != null)
						MainActivity.instance.mFrag.SetUserInfo();
					Tools.showToast(PersonalActivity.this, re.getString(R.string.add_relative_upload_success_title));
					break;
				case FAILURE:
					Tools.showToast(PersonalActivity.this, re.getString(R.string.add_relative_upload_failure_title));
					break;
				// arg1 is the uploadType given to UploadImage: 1 hides the front retry button and
				// 2 hides the back one.
				case UPLOAD_UPDATE:
					// 证件上传成功
					if (msg.arg1 == 1) {
						psersonal_pFailure_btn.setVisibility(View.GONE);
					} else if (msg.arg1 == 2) {
						psersonal_oFailure_btn.setVisibility(View.GONE);
					}
					Tools.showToast(PersonalActivity.this, re.getString(R.string.personal_upload_success_title));
					break;
				// A failed side gets its retry button shown, which resends the bitmap kept for
				// that side.
				case UPLOAD_FAILURE:
					// 证件上传失败
					if (msg.arg1 == 1) {
						psersonal_pFailure_btn.setVisibility(View.VISIBLE);
					} else if (msg.arg1 == 2) {
						psersonal_oFailure_btn.setVisibility(View.VISIBLE);
					}
					Tools.showToast(PersonalActivity.this, re.getString(R.string.personal_upload_failure_title));
					break;
				}
			}
		};

		// 初始化图片ID
		personal_head_iv.picId = R.drawable.default_head;
		// Each image gets its placeholder drawable before any URL; the real URLs replace "-1" only
		// when RequestUserInfo succeeds.
		personal_head_iv.setUrl("-1");
		personal_positive_iv.picId = R.drawable.add_img_icon;
		personal_positive_iv.setUrl("-1");
		personal_opposite_iv.picId = R.drawable.add_img_icon;
		personal_opposite_iv.setUrl("-1");
		// 获取用户信息
		RequestUserInfo();
		instance = this;
	}

	@Override
	public void onClick(View v) {
		// Until a fetch has succeeded, any click, including back, only retries the fetch.
		if (!isSuccess) {
			RequestUserInfo();// 重新获取用户信息
		} else {// 用户信息获取成功
			switch (v.getId()) {
			case R.id.personal_back_btn:// 返回
				ExitActivity();
				break;
			case R.id.personal_save_btn:// 保存
				SaveUserInfo();
				break;
			case R.id.personal_head_iv:// 头像
				// The third argument is 0 for the head image and 2 for certificates, the same
				// split as the which values of setPhotoType.
				popMenu.popPhotoMenu(instance, personal_head_iv, 0);
				break;
			case R.id.psersonal_pFailure_btn: // 证件正面重传
				// Resends the bitmap kept from the last pick of that side; uploadCertificates
				// ignores a null bitmap.
				uploadCertificates(1, positiveBt);
				break;
			case R.id.psersonal_oFailure_btn:// 证件反面重传
				uploadCertificates(2, oppositeBt);
				break;
			case R.id.personal_positive_iv:// 身份证正面
				// Certificate images can be replaced only while type is neither 2 nor 3, the same
				// states that lock the radio buttons.
				if (type != 2 && type != 3) {
					photoType = 0;
					popMenu.popPhotoMenu(instance, personal_positive_iv, 2);
				}
				break;
			case R.id.personal_opposite_iv:// 身份证反面
				if (type != 2 && type != 3) {
					photoType = 1;
					popMenu.popPhotoMenu(instance, personal_opposite_iv, 2);
				}
				break;
			}
		}
	}

	/**
	 * 请求用户信息
	 */
	public void RequestUserInfo() {
		// Without a network nothing is sent and no message is shown, so isSuccess stays false and
		// the next click tries again.
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.personal_request_title), 1);
			dialog.show();
			JSONObject userJson = new JSONObject();
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(userJson, "user/inf.do"), new ResponseResultHandler<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (dialog != null) {
						dialog.cancel();
					}

					try {
						JSONObject resultJson = new JSONObject(t);
						// A "flag" of "0" means success, here and in every other response this
						// class parses.
						if (resultJson.getString("flag").equals("0")) {
							results = resultJson.getJSONObject("results");
							// 手机
							personal_mobile_tv.setText(JalvaRelApplication.gAppContext.username);
							// 真实姓名
							personal_name_et.setText(results.getString("realName"));
							// 昵称
							personal_nick_et.setText(results.getString("name"));
							// 证件类型
							type = results.getInt("type");
							// Type 0 leaves the default radio selection; 2 locks both buttons
							// without changing the selection.
							if (type == 1) {
								personal_other_rb.setChecked(true);
							} else if (type == 2) {
								personal_other_rb.setEnabled(false);
								personal_sfz_rb.setEnabled(false);
							} else if (type == 3) {
								personal_other_rb.setChecked(true);
								personal_other_rb.setEnabled(false);
								personal_sfz_rb.setEnabled(false);
							}

							// The values mirrored into the app context here are what SaveInfo
							// writes to the local table a few lines below.
							JalvaRelApplication.gAppContext.nick = results.getString("name");// 名字
							JalvaRelApplication.gAppContext.imgUrl = results.getString("imgUrl");// 图片
							JalvaRelApplication.gAppContext.balance = results.getString("freeCount");
							JalvaRelApplication.gAppContext.status = type;
							// 证件图片
							personal_positive_iv.setUrl(results.getString("frontPic"));
							personal_opposite_iv.setUrl(results.getString("backPic"));
							// 用户头像
							personal_head_iv.setUrl(JalvaRelApplication.gAppContext.imgUrl);
							if (MainActivity.instance != null)
								MainActivity.instance.mFrag.SetUserInfo();
							SaveInfo();
							// Set last, so a JSON error on any earlier field leaves the screen in
							// retry mode.
							isSuccess = true;
						} else {
							Tools.showToast(PersonalActivity.this, re.getString(R.string.request_error_title));
						}

					} catch (JSONException e) {
						// A missing field or malformed body is shown the same way as a failed
						// flag.
						e.printStackTrace();
						Tools.showToast(PersonalActivity.this, re.getString(R.string.request_error_title));
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					if (dialog != null) {
						dialog.cancel();
					}
					Tools.showToast(PersonalActivity.this, re.getString(R.string.request_error_title));
				}
			});
		}
	}

	/**
	 * 保存用户资料
	 */
	public void SaveUserInfo() {
		// Needs a loaded profile and a network; otherwise the save is silently skipped.
		if (results != null) {
			if (Tools.isNetwork(this)) {
				dialog = Tools.cereateProgressDialog(this, re.getString(R.string.personal_save_rquest_title), 1);
				dialog.show();
				try {
					// results is changed before the request is sent, so the edits stay in it even
					// when the save fails.
					results.put("realName", personal_name_et.getText().toString());
					results.put("name", personal_nick_et.getText().toString());
					// Paths are added only after a successful upload; otherwise the server's own
					// frontPic and backPic from the fetch are sent back.
					if (positiveImgUrl != null) {
						results.put("frontPic", positiveImgUrl);
					}
					if (oppositeImgUrl != null) {
						results.put("backPic", oppositeImgUrl);
					}
					// Type is rewritten only while unlocked: the ID card button gives 0 and
					// anything else 1; for 2 and 3 the fetched value is sent back.
					if (type != 2 && type != 3) {
						if (personal_sfz_rb.isChecked()) {
							results.put("type", 0);
						} else {
							results.put("type", 1);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				HttpRequestHandlerPost post = new HttpRequestHandlerPost();
				post.post(Tools.getURL(results, "user/update.do"), new ResponseResultHandler<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						dialog.cancel();
						try {
							JSONObject resultJson = new JSONObject(t);
							if (resultJson.getString("flag").equals("0")) {
								Tools.showToast(PersonalActivity.this,
										re.getString(R.string.personal_save_success_title));
								JalvaRelApplication.gAppContext.nick = personal_nick_et.getText().toString();
								// Read from results, so a locked type keeps the fetched value
								// while an unlocked one takes the radio choice.
								JalvaRelApplication.gAppContext.status = results.getInt("type");
								if (MainActivity.instance != null)
									MainActivity.instance.mFrag.SetUserInfo();
								SaveInfo();
								// The screen closes only on a successful save; on failure the user
								// stays to retry.
								ExitActivity();
							} else {
								Tools.showToast(PersonalActivity.this,
										re.getString(R.string.personal_save_failure_title));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Tools.showToast(PersonalActivity.this, re.getString(R.string.personal_save_failure_title));
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						dialog.cancel();
						Tools.showToast(PersonalActivity.this, re.getString(R.string.personal_save_failure_title));
					}
				});
			}
		}
	}

	/**
	 * 根据选择打开系统图库或相机
	 * 
	 * @param which
	 *            0、1 是头像的图库和相机，2、3 是证件的图库和相机
	 */
	public void setPhotoType(int which) {
		// Values 0 and 1 serve the head photo and 2 and 3 the certificates; any other value starts
		// nothing.
		switch (which) {
		// 从图库中选择图片
		case 0:
			Intent intentFromGallery = new Intent();
			// 设置文件类型
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		// 利用相机拍摄照片
		case 1:
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Tools.hasSdcard()) {
				// Without an SD card no output file is named, and the CAMERA_REQUEST_CODE branch
				// then shows an error instead of reading the file.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		/* 从相册选择 */
		case 2:
			Intent intentGallery = new Intent();
			intentGallery.setType("image/*");
			intentGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentGallery, POSITIVE_IMAGE_REQUEST_CODE);
			break;
		/* 照相 */
		case 3:
			// No output file is named, so the camera returns a thumbnail in the "data" extra,
			// which the POSITIVE_REQUEST_CODE branch reads.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(openCameraIntent, POSITIVE_REQUEST_CODE);
			break;
		}

	}

	/**
	 * 处理图库、相机和裁剪返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		String pathImage = null;
		// Cancelled results skip all handling but still reach the superclass.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 头像图片从系统图库中获取
			case IMAGE_REQUEST_CODE:
				// A gallery head photo goes straight to the crop step.
				startPhotoZoom(data.getData());
				break;
			// 头像图片从相机中获取
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					// Reads back the file the camera was told to write in setPhotoType.
					File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Tools.showToast(PersonalActivity.this, re.getString(R.string.add_relative_file_null_title));
				}
				break;
			// The crop result carries the cropped bitmap in its extras.
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case POSITIVE_REQUEST_CODE:
				/* 拍照 */
				if (data.getExtras().get("data") != null) {
					// photoType 0 fills the front and uploads it as type 1; any other value fills
					// the back as type 2.
					if (photoType == 0) {
						positiveBt = (Bitmap) data.getExtras().get("data");
						// The thumbnail is scaled to 480 by 480 before display and upload.
						positiveBt = ImageTools.zoomBitmap(positiveBt, 480, 480);
						// 证件正面
						personal_positive_iv.setImageBitmap(positiveBt);
						uploadCertificates(1, positiveBt);
					} else {
						oppositeBt = (Bitmap) data.getExtras().get("data");
						oppositeBt = ImageTools.zoomBitmap(oppositeBt, 480, 480);
						// 证件反面
						personal_opposite_iv.setImageBitmap(oppositeBt);
						uploadCertificates(2, oppositeBt);
					}
				}
				break;
			case POSITIVE_IMAGE_REQUEST_CODE:
				/* 相册 */
				// 得到图片的全路径
				Uri uri = data.getData();
				// The chosen URI is resolved to a file path through the media DATA column, and the
				// image is then loaded from that path.
				ContentResolver cr = this.getContentResolver();
				// 声明一个String类型的数组，用于存储从数据库中查出的字段信息
				String[] projection = { MediaStore.MediaColumns.DATA };
				// 根据Uri从数据库中查找相应的图片的具体存储位置
				Cursor cursor = cr.query(uri, projection, null, null, null);
				if (cursor == null) {
					// Leaving here also skips the superclass call at the end.
					return;
				} else {// 如果游标不为空，按照我们查询的结果，返回单一的路径
					// Only the first row is read; the URI is expected to name a single image.
					cursor.moveToFirst();
					pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					cursor.close();
					if (photoType == 0) {
						// getSmallBitmap loads the file from its path; the bitmap is then shown
						// and uploaded like the camera case.
						positiveBt = ImageTools.getSmallBitmap(pathImage);
						// 证件正面
						personal_positive_iv.setImageBitmap(positiveBt);
						uploadCertificates(1, positiveBt);
					} else {
						oppositeBt = ImageTools.getSmallBitmap(pathImage);
						// 证件反面
						personal_opposite_iv.setImageBitmap(oppositeBt);
						uploadCertificates(2, oppositeBt);
					}
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 截取图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop sized to the head view's current width and height; return-data makes
		// the result come back as a bitmap in the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", personal_head_iv.getWidth());
		intent.putExtra("outputY", personal_head_iv.getHeight());
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	@SuppressLint("NewApi")
	private void getImageToView(Intent data) {
		// With no extras nothing is shown or uploaded.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			// Corners are rounded with radius 20 before upload, so the server receives the rounded
			// image and the handler later shows the same bitmap.
			photo = BitmapUtils.getCornerBitmap(photo, 20);
			// Without a network the bitmap is kept but neither uploaded nor shown.
			if (Tools.isNetwork(PersonalActivity.this)) {
				dialog = Tools.cereateProgressDialog(PersonalActivity.this, re.getString(R.string.add_relative_upload_photo_ts), 1);
				dialog.show();
				// The upload runs off the main thread; its outcome reaches the views only through
				// mHandel.
				new Thread() {
					public void run() {
						UploadImage(0, new ByteArrayInputStream(BitmapUtils.Bitmap2Bytes(photo)));
					};
				}.start();
			}
		}
	}

	/**
	 * 上传证件图片
	 */
	public void uploadCertificates(final int cType, final Bitmap uploadBt) {
		// A null bitmap starts nothing; unlike the head photo path, no network check is made
		// first.
		if (uploadBt != null) {
			dialog = Tools.cereateProgressDialog(this, re.getString(R.string.personal_request_upload_title), 1);
			dialog.show();
			new Thread() {
				public void run() {
					UploadImage(cType, new ByteArrayInputStream(BitmapUtils.Bitmap2Bytes(uploadBt)));
				};
			}.start();
		}
	}

	/**
	 * 上传图片到服务器
	 */
	public void UploadImage(int uploadType, InputStream filestream) {
		HttpURLConnection conn = null;
		try {
			// Certificate uploads use this platform endpoint; type 0 switches to the head photo
			// endpoint below.
			URL url = new URL(com.jalvarel.common.util.Constant.serverUrl + "platform/uploadPic.do");// 证件上传
			if (uploadType == 0) {// 头像
				url = new URL(com.jalvarel.common.util.Constant.liabarUrl + "user_photo.do");
			} else if (uploadType == 1) {// 证件正面
				upLoadType = 0;
				// Clearing the path first means a failed upload leaves no old path for
				// SaveUserInfo to send.
				positiveImgUrl=null;
			} else {// 证件反面
				upLoadType = 1;
				oppositeImgUrl = null;
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			// Connect timeout of 10 seconds; the request is sent in the loop below after connect.
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "text/html");
			// 建立输出流，并写入数据
			conn.connect();
			OutputStream out = conn.getOutputStream();
			DataOutputStream outStream = new DataOutputStream(out);
			// A head upload is prefixed with "mobile=<username>&photos=" before the raw image
			// bytes; certificate bodies hold only the image bytes.
			if (uploadType == 0) {
				StringBuilder sb = new StringBuilder("mobile=" + JalvaRelApplication.gAppContext.username + "&photos=");
				outStream.write(sb.toString().getBytes());
			}
			byte[] buffer = new byte[1024];
			int len;
			// Copies the whole stream in chunks of up to 1024 bytes until read returns -1.
			while ((len = filestream.read(buffer, 0, buffer.length)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.flush();
			outStream.close();
			// 获取服务器写入的数据，注意这里不用open调用
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (dialog != null) {
					dialog.cancel();
				}

				InputStream inStrm = conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(inStrm, "UTF-8"));
				// Only the first line of the response is parsed as JSON; an empty body counts as
				// failure.
				String temp = in.readLine();
				if (temp != null) {
					JSONObject imageJson = new JSONObject(temp);
					if (imageJson.getString("flag").equals("0")) {// 上传成功
						if (uploadType == 0) {// 头像上传
							// The head response returns its URL under "result", while certificate
							// responses use "pic" below.
							JalvaRelApplication.gAppContext.imgUrl = imageJson.getString("result");
							mHandel.sendEmptyMessage(UPDATE);
						} else {// 证件上传
							if (uploadType == 1) {
								positiveImgUrl = imageJson.getString("pic");
							} else {
								oppositeImgUrl = imageJson.getString("pic");
							}
							// arg1 carries uploadType (1 or 2) so the handler knows which retry
							// button to change.
							mHandel.obtainMessage(UPLOAD_UPDATE, uploadType, 0).sendToTarget();
						}
					} else {
						if (uploadType == 0) {// 头像上传
							mHandel.sendEmptyMessage(FAILURE);
						} else {
							mHandel.obtainMessage(UPLOAD_FAILURE, uploadType, 0).sendToTarget();
						}
					}
				} else {
					if (uploadType == 0) {// 头像上传
						mHandel.sendEmptyMessage(FAILURE);
					} else {
						mHandel.obtainMessage(UPLOAD_FAILURE, uploadType, 0).sendToTarget();
					}
				}
				inStrm.close();
			} else {
				if (dialog != null) {
					dialog.cancel();
				}
				if (uploadType == 0) {// 头像上传
					mHandel.sendEmptyMessage(FAILURE);
				} else {
					mHandel.obtainMessage(UPLOAD_FAILURE, uploadType, 0).sendToTarget();
				}
			}
		} catch (Exception e) {
			// Any exception, including bad JSON or an I/O error, is reported as a failed upload of
			// that type.
			e.printStackTrace();
			if (dialog != null) {
				dialog.cancel();
			}
			if (uploadType == 0) {
				mHandel.sendEmptyMessage(FAILURE);
			} else {
				mHandel.obtainMessage(UPLOAD_FAILURE, uploadType, 0).sendToTarget();
			}
		} finally {
			// The connection is released on every path, success or failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example
		// it's becomes it''s, and null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 保存头像
	 */
	public void SaveHeadPhoto() {
		// Updates only the imgUrl of the row whose username matches the app context.
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("update user_info set imgUrl='" + escapeSql(JalvaRelApplication.gAppContext.imgUrl) + "' where username='" + escapeSql(JalvaRelApplication.gAppContext.username) + "'");
	}

	/**
	 * 保存个人信息
	 */
	public void SaveInfo() {
		// Name comes from the edit text rather than the app context; status is an int and so is
		// written unquoted.
		JalvaRelApplication.gAppContext.getmDBHelper().execSql(
				"update user_info set nick='" + escapeSql(JalvaRelApplication.gAppContext.nick) + "',imgUrl='" + escapeSql(JalvaRelApplication.gAppContext.imgUrl) + "',name='" + escapeSql(personal_name_et.getText().toString()) + "',balance='" + escapeSql(JalvaRelApplication.gAppContext.balance) + "',status=" + JalvaRelApplication.gAppContext.status
						+ " where username='" + escapeSql(JalvaRelApplication.gAppContext.username) + "'");
	}

	@Override
	public void onDestroy() {
		// Frees the three bitmaps this screen loaded; each may still be null if it was never
		// picked.
		super.onDestroy();
		// 释放bitmap
		if (photo != null)
			photo.recycle();
		if (positiveBt != null)
			positiveBt.recycle();
		if (oppositeBt != null)
			oppositeBt.recycle();
	}

}
