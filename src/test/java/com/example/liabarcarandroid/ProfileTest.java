/*
 * Exercises the profile-side pages: feedback validation and submission, editing personal data with
 * picked, cropped and uploaded images, the About page's two web pages, and the settings page's
 * personal link and confirmed logout. Pages are reached by clicking a side-menu view and opening
 * the intent that click started. Image choices go through a popup menu, and the picker or camera
 * answers are fed back with receiveResult. Checks read from toasts, from
 * JalvaRelApplication.gAppContext, from its user_info table and from a page opened again
 * afterwards.
 */
package com.example.liabarcarandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalvarel.common.base.JalvaRelApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈、个人资料、关于和网页、设置 */
public class ProfileTest extends AppTestBase {

	/** 从侧边栏点一项，打开它启动的页面 */
	private <T extends Activity> T fromMenu(MainActivity main, int id, Class<T> type) {
		// The click must start exactly the page given by type; open then builds that activity from
		// the intent that next returns.
		main.findViewById(id).performClick();
		return open(type, next());
	}

	/** 个人资料：等 user/inf.do 填好 */
	private PersonalActivity personal(MainActivity main) throws Exception {
		PersonalActivity p = fromMenu(main, R.id.left_top_relative, PersonalActivity.class);
		// The mobile field matching MOBILE marks the moment the user data has arrived, so callers
		// can read the other fields right away.
		waitFor(() -> text(p, R.id.personal_mobile_tv).equals(MOBILE));
		return p;
	}

	/** 点图片弹出菜单，选一项（相机/相册），返回页面要的 Intent */
	private IntentForResult pick(PersonalActivity p, int viewId, int menuBtn) {
		p.findViewById(viewId).performClick();
		// The menu is taken from the app's latest popup window; menuBtn picks the camera or the
		// album entry.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(menuBtn).performClick();
		return shadowOf(p).getNextStartedActivityForResult();
	}

	private static Intent photo() {
		// Builds a result whose "data" extra holds a 60 by 60 ARGB bitmap, the form the page
		// accepts for both camera and crop results.
		return new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void feedbackNeedsFiveCharactersAndIsKept() throws Exception {
		MainActivity main = loginFromMain();
		FeedbackActivity fb = fromMenu(main, R.id.left_fb_tv, FeedbackActivity.class);
		// After trimming, the text is only four characters, and the page answers with the
		// empty-input toast instead of saving.
		type(fb, R.id.fb_content_et, "  好用好用  ");
		click(fb, R.id.fb_submit_btn);
		assertEquals(str(R.string.fb_input_null_toast_title), ShadowToast.getTextOfLatestToast());
		type(fb, R.id.fb_content_et, "车辆很干净，还车方便");
		click(fb, R.id.fb_submit_btn);
		waitToast(str(R.string.fb_save_success_title));
		assertTrue(fb.isFinishing());
		// The text that stub returns must contain both the feedback content and the MOBILE number
		// of the logged-in user.
		String kept = stub("kept");
		assertTrue(kept, kept.contains("车辆很干净，还车方便") && kept.contains(MOBILE));
	}

	@Test
	public void personalDataEditUploadAndSave() throws Exception {
		MainActivity main = loginFromMain();
		PersonalActivity p = personal(main);
		assertEquals("张三", text(p, R.id.personal_nick_et));
		assertEquals("张三", text(p, R.id.personal_name_et));
		// 头像：相册 -> 裁剪 -> 上传到 /web/user_photo.do
		IntentForResult gallery = pick(p, R.id.personal_head_iv, R.id.head_native_btn);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// A content Uri returned from the gallery must lead straight to a crop request, and only
		// the crop result is uploaded.
		shadowOf(p).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, photo());
		waitToast(str(R.string.add_relative_upload_success_title));
		assertTrue(JalvaRelApplication.gAppContext.imgUrl.startsWith(server + "pic/head-"));
		// 证件正反面：拍照 -> 上传到 platform/uploadPic.do
		for (int iv : new int[] { R.id.personal_positive_iv, R.id.personal_opposite_iv }) {
			IntentForResult camera = pick(p, iv, R.id.head_photo_btn);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// The toast is reset on each pass so the second waitToast cannot be satisfied by the
			// first upload's toast.
			ShadowToast.reset();
			shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, photo());
			waitToast(str(R.string.personal_upload_success_title));
		}
		// 改昵称、证件类型，保存到 user/update.do
		type(p, R.id.personal_nick_et, "张三丰");
		((RadioButton) p.findViewById(R.id.personal_other_rb)).setChecked(true);
		click(p, R.id.personal_save_btn);
		waitToast(str(R.string.personal_save_success_title));
		assertTrue(p.isFinishing());
		assertEquals("张三丰", text(main, R.id.left_name_tv));
		// The row with isLogin='0' is the logged-in user, and both the new nickname and the
		// uploaded head URL must be stored there.
		try (Cursor c = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select nick,imgUrl from user_info where isLogin='0'")) {
			assertTrue(c.moveToFirst());
			assertEquals("张三丰", c.getString(0));
			assertEquals(JalvaRelApplication.gAppContext.imgUrl, c.getString(1));
		}
		// 服务器保存了：再打开时显示新的资料和证件照片
		PersonalActivity again = personal(main);
		assertEquals("张三丰", text(again, R.id.personal_nick_et));
		assertTrue(((RadioButton) again.findViewById(R.id.personal_other_rb)).isChecked());
		for (int iv : new int[] { R.id.personal_positive_iv, R.id.personal_opposite_iv }) {
			ImageView img = again.findViewById(iv);
			// Each certificate image counts as loaded once its drawable becomes a BitmapDrawable.
			waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		}
	}

	@Test
	public void aboutOpensPlatformPagesFromServer() throws Exception {
		MainActivity main = startMain();
		AboutActivity about = fromMenu(main, R.id.left_about_tv, AboutActivity.class);
		int[] buttons = { R.id.about_platform_btn, R.id.about_agreement_btn };
		// Each row holds the URL path under app/, a phrase the page must contain, and the expected
		// title bar text.
		String[][] pages = { { "platform/about.do", "关于猎吧租车", str(R.string.about_platform_title) },
				{ "platform/xieyi.do", "猎吧租车用户协议", str(R.string.about_agreement_title) } };
		for (int type = 0; type < 2; type++) {
			click(about, buttons[type]);
			Intent intent = next();
			// The webType extra equals the loop index, so button order and page order must match.
			assertEquals(type, intent.getIntExtra("webType", -1));
			PlatformActivity platform = open(PlatformActivity.class, intent);
			assertEquals(pages[type][2], text(platform, R.id.platform_top_tv));
			String url = shadowOf((WebView) platform.findViewById(R.id.about_webView)).getLastLoadedUrl();
			assertTrue(url, url.startsWith(server + "app/" + pages[type][0]));
			// 这个地址在替身上是那张网页
			try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
				assertTrue(s.useDelimiter("\\A").next().contains(pages[type][1]));
			}
		}
	}

	@Test
	public void settingsOpensPersonalAndExitLogsOut() throws Exception {
		MainActivity main = loginFromMain();
		SetActivity set = fromMenu(main, R.id.left_set_tv, SetActivity.class);
		click(set, R.id.set_personal_btn);
		assertEquals(PersonalActivity.class.getName(), next().getComponent().getClassName());
		// 退出系统：先问，取消则不退出
		click(set, R.id.set_exit_btn);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.dialog_exit_sys_ts), ((TextView) ask.findViewById(R.id.tv_update_content)).getText().toString());
		ask.findViewById(R.id.tv_cancle).performClick();
		assertFalse(ask.isShowing());
		assertTrue(JalvaRelApplication.gAppContext.isLogin);
		click(set, R.id.set_exit_btn);
		// Confirming opens LoginActivity, finishes the settings page, clears isLogin, shows the
		// logged-out menu text, stops push and removes the logged-in row.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_complete).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertFalse(JalvaRelApplication.gAppContext.isLogin);
		assertEquals(View.VISIBLE, main.findViewById(R.id.left_notLogin_tv).getVisibility());
		assertTrue(JPushInterface.isPushStopped(app));
		try (Cursor c = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select * from user_info where isLogin='0'")) {
			assertEquals(0, c.getCount());
		}
	}
}
