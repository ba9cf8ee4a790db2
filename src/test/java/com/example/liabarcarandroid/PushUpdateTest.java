/*
 * Checks how the app reacts to push messages, renews an old token when the main page resumes,
 * offers and downloads a newer version, and copies folders with FileHelper. A push is sent as a
 * broadcast whose JSON payload carries a type and a message. The main looper is then idled so the
 * receiver and any dialog run before the asserts. State is read back from
 * JalvaRelApplication.gAppContext and from the MOBILE user's user_info row, and the shown dialogs
 * are scanned to find the update offer.
 */
package com.example.liabarcarandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 推送与强制下线、token 续期、版本更新 */
public class PushUpdateTest extends AppTestBase {

	// 别处登录的推送 -> 下线对话框 -> 注销并打开登录页面
	@Test
	public void pushFromOtherDeviceForcesOffline() throws Exception {
		MainActivity main = loginFromMain();
		// A type 0 message carrying a token other than the current one must bring up the offline
		// alert.
		push("0", "another-device-token");
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offline.isShowing());
		assertEquals(str(R.string.offline_dialog_content_title1), shadowOf(offline).getMessage().toString());
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offline.isShowing());
		assertFalse(JalvaRelApplication.gAppContext.isLogin);
		// After the forced logout, the stored isLogin column is "1", while queries elsewhere
		// select the logged-in row with '0'.
		assertEquals("1", saved("isLogin"));
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.left_notLogin_tv).getVisibility());
	}

	// 推送类型：自己的 token 且类型 0 什么也不做；其他类型是被停用的提示
	@Test
	public void offlineTypes() throws Exception {
		loginFromMain();
		String token = JalvaRelApplication.gAppContext.token;
		// Type 0 with the app's own token leaves the login in place and shows no alert at all.
		push("0", token);
		assertTrue(JalvaRelApplication.gAppContext.isLogin);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Type 1 shows the other offline message even when the token is the app's own.
		push("1", token);
		assertEquals(str(R.string.offline_dialog_content_title2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// token 续期：刚拿到的不续，两小时以前的在主页面恢复时静默登录续上（内存与 user_info）
	@Test
	public void oldTokenRenewedOnResume() throws Exception {
		loginFromMain();
		JalvaRelApplication g = JalvaRelApplication.gAppContext;
		String token = g.token;
		startMain();
		// settle gives any renewal time to finish, so the unchanged token shows a fresh one is not
		// renewed.
		settle();
		assertEquals(token, g.token);
		// 三个小时前拿到的 token，那时的余额
		g.tokenTime = "2020-01-01 00:00:00";
		g.balance = "0.00";
		g.getmDBHelper().execSql("update user_info set tokenTime='2020-01-01 00:00:00',balance='0.00'");
		MainActivity main = startMain();
		waitFor(() -> !token.equals(g.token));
		assertEquals("200.00", g.balance);
		assertEquals(g.token, saved("token"));
		assertEquals("200.00", saved("balance"));
		// The renewed token, balance and token time must all be written to the user_info row as
		// well as to memory.
		assertEquals(g.tokenTime, saved("tokenTime"));
		assertEquals("余额：200.00元", ((TextView) main.findViewById(R.id.left_blance_tv)).getText().toString());
	}

	// 服务器上有新版本 -> 提示 -> 下载（进度）-> 交给安装程序；每次运行只查一次
	@Test
	public void newerVersionDownloadedAndInstalled() throws Exception {
		stub("version?code=2");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> updateDialog() != null);
		Dialog offer = updateDialog();
		assertEquals(str(R.string.sys_update_ts), ((TextView) offer.findViewById(R.id.tv_title_content)).getText().toString());
		assertEquals("修复已知问题，优化用车体验", ((TextView) offer.findViewById(R.id.tv_update_content)).getText().toString());
		offer.findViewById(R.id.tv_complete).performClick();
		assertFalse(offer.isShowing());
		AlertDialog down = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.sys_downApp_ts), shadowOf(down).getTitle().toString());
		Intent[] install = new Intent[1];
		// A lambda cannot assign a local, so the one-slot array holds the intent. The wait repeats
		// until next returns a non-null intent.
		waitFor(() -> (install[0] = next()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(64 * 1024, apk.length());
		try (FileInputStream in = new FileInputStream(apk)) {
			assertEquals('P', in.read());
		}
		assertEquals(100, ((ProgressBar) down.findViewById(R.id.update_progress)).getProgress());
		assertFalse(down.isShowing());
		// After the download, the activity's isUpdate flag is false and the progress dialog is
		// closed at 100.
		assertFalse(c.get().isUpdate);
		int shown = ShadowDialog.getShownDialogs().size();
		// A pause and resume must show no new dialog, which checks that the version check runs
		// only once per run.
		c.pause().resume();
		settle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	// 版本比较：与安装的版本相同（种子 1）不提示
	@Test
	public void sameVersionOffersNothing() throws Exception {
		startMain();
		settle();
		assertNull(updateDialog());
	}

	// 文件工具的文件夹复制：目标路径不带末尾分隔符时，子目录的文件也落在目标里面
	@Test
	public void folderCopiedWithSubfolder() throws Exception {
		File from = new File(app.getCacheDir(), "from");
		assertTrue(new File(from, "sub").mkdirs());
		Files.write(new File(from, "sub/a.txt").toPath(), "abc".getBytes());
		File to = new File(app.getCacheDir(), "to");
		// The target path has no trailing separator, and copy must still return 0 and place
		// sub/a.txt inside it.
		assertEquals(0, FileHelper.copy(from.getPath(), to.getPath()));
		assertEquals("abc", FileHelper.readFileToString(new File(to, "sub/a.txt").getPath()));
	}

	/** 极光推送的自定义消息，经 App 的接收器 */
	private void push(String type, String message) {
		// The type and message are pasted into the JSON unescaped, so they must not contain quotes
		// or backslashes.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"" + type + "\",\"message\":\"" + message + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String saved(String column) {
		// The column name and MOBILE are spliced into the SQL text, so column must be a real
		// user_info column. The assert fails when no row matches.
		try (Cursor c = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select " + column + " from user_info where username='" + MOBILE + "'")) {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		}
	}

	private static Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Any showing dialog that contains tv_update_content counts, so another dialog built
			// from the same layout, such as the exit prompt, would also match.
			if (d.isShowing() && d.findViewById(R.id.tv_update_content) != null) {
				return d;
			}
		}
		return null;
	}

	/** 再等一会儿，让可能的网络回答回来 */
	private void settle() throws InterruptedException {
		// The counter lives in an array because the lambda needs an effectively final reference.
		// The predicate turns true on its 41st call, so the pause lasts as long as waitFor's
		// polling takes to get there.
		int[] n = { 0 };
		waitFor(() -> ++n[0] > 40);
	}
}
