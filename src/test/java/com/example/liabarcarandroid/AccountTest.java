/*
 * Robolectric tests that drive the login, registration and password-reset screens through their
 * views. They check toast text, user_info rows, application login state and the intents the
 * screens start, and also check the database upgrade from version 1. Server replies arrive
 * asynchronously, so steps that reach the server wait for the expected toast. The SMS codes the
 * tests type in are read back through stub calls keyed by mobile number.
 */
package com.example.liabarcarandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.MapView;
import com.jalvarel.common.base.JalvaRelApplication;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 登录、注册、找回密码，以及它们的校验和服务器的各个回答；数据库升级 */
public class AccountTest extends AppTestBase {
	/**
	 * A number with no account: login with it gets login_request_ts2, and the tests register it.
	 */
	static final String NEW = "13900000009";

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 点一下再等服务器回答的提示 */
	private void clickWait(Activity a, int id, int toastId) throws Exception {
		// Reset first so a toast left over from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		click(a, id);
		waitToast(str(toastId));
	}

	private String userInfo(String column) {
		// Reads the column from the first user_info row whose isLogin is '0', or returns null when
		// there is none.
		try (Cursor c = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select " + column + " from user_info where isLogin='0'")) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private LoginActivity loginScreen(MainActivity main) {
		// Opens the login screen from the main screen's top-left control.
		main.findViewById(R.id.left_top_relative).performClick();
		return open(LoginActivity.class, next());
	}

	@Test
	public void loginSavesUserAndRefreshesMenuAndList() throws Exception {
		MainActivity main = startMain();
		MapView map = main.findViewById(R.id.mainMapView);
		map.getMap().clear();
		JPushInterface.stopPush(app);
		LoginActivity login = loginScreen(main);
		type(login, R.id.login_username_et, MOBILE);
		type(login, R.id.login_pwd_et, PWD);
		click(login, R.id.login_submit_btn);
		waitFor(login::isFinishing);
		// 保存到 user_info，侧边栏显示昵称和余额，附近列表重新请求，推送恢复
		assertEquals(MOBILE, userInfo("username"));
		assertEquals("张三", userInfo("nick"));
		// A non-empty token shows the server reply was saved.
		assertFalse(userInfo("token").isEmpty());
		assertEquals("张三", text(main, R.id.left_name_tv));
		assertTrue(text(main, R.id.left_blance_tv).contains("200.00"));
		// Waits because the nearby list is fetched again asynchronously after login.
		waitFor(() -> map.getMap().getOverlays().size() > 1);
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void loginChecksAndRefusals() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		// Each pair is refused locally, so the toast is checked at once without waiting: a
		// ten-digit number, second digit 2, a 5-character password and a 21-character password.
		String[][] cases = { { "1380000000", PWD, str(R.string.login_mobile_ts) }, { "12800000001", PWD, str(R.string.login_mobile_ts) },
				{ MOBILE, "12345", str(R.string.login_pass_ts) }, { MOBILE, "123456789012345678901", str(R.string.login_pass_ts) } };
		for (String[] c : cases) {
			type(login, R.id.login_username_et, c[0]);
			type(login, R.id.login_pwd_et, c[1]);
			// Reset each time so a case that shows no toast fails instead of matching the previous
			// one.
			ShadowToast.reset();
			click(login, R.id.login_submit_btn);
			assertEquals(c[0] + "/" + c[1], c[2], toast());
		}
		// 服务器：密码错误(1)、手机号未注册(2)
		type(login, R.id.login_pwd_et, "1234567");
		clickWait(login, R.id.login_submit_btn, R.string.login_request_ts1);
		type(login, R.id.login_username_et, NEW);
		clickWait(login, R.id.login_submit_btn, R.string.login_request_ts2);
		// Neither refusal closes the screen or marks the user as logged in.
		assertFalse(login.isFinishing());
		assertFalse(JalvaRelApplication.gAppContext.isLogin);
	}

	@Test
	public void registerWithSmsCodeThenLogin() throws Exception {
		LoginActivity login = loginScreen(startMain());
		click(login, R.id.login_register_btn);
		RegisterActivity reg = open(RegisterActivity.class, next());
		type(reg, R.id.register_username_et, NEW);
		type(reg, R.id.register_pwd_et, "abc123");
		clickWait(reg, R.id.register_yzm_btn, R.string.register_sendMsg_success_ts);
		// The code the server issued for NEW, read back for typing in.
		String code = stub("smscode?mobile=" + NEW);
		// 倒计时：按钮显示剩余秒数，期间再点不再发送
		waitFor(() -> text(reg, R.id.register_yzm_btn).endsWith(str(R.string.register_re_time)));
		ShadowToast.reset();
		click(reg, R.id.register_yzm_btn);
		// A tap during the countdown leaves the code unchanged and shows no toast, which proves
		// nothing was sent.
		assertEquals(code, stub("smscode?mobile=" + NEW));
		assertEquals(0, ShadowToast.shownToastCount());
		// 协议页面
		click(reg, R.id.register_agreement_tv);
		Intent agreement = next();
		assertEquals(PlatformActivity.class.getName(), agreement.getComponent().getClassName());
		// The agreement page is PlatformActivity with webType 1.
		assertEquals(1, agreement.getIntExtra("webType", 0));
		type(reg, R.id.register_yzm_et, code);
		clickWait(reg, R.id.register_submit_btn, R.string.register_success_ts);
		assertTrue(reg.isFinishing());
		// 新账号能登录
		type(login, R.id.login_username_et, NEW);
		type(login, R.id.login_pwd_et, "abc123");
		click(login, R.id.login_submit_btn);
		waitFor(login::isFinishing);
		// A new account's nick is the masked mobile: 13900000009 keeps its first 3 and last 4
		// digits, giving 139****0009.
		assertEquals("139****0009", JalvaRelApplication.gAppContext.nick);
	}

	@Test
	public void registerChecksCodeRulesAndServerFlags() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		// Local checks run in order: mobile before sending, then password before sending, then a
		// code is required on submit.
		type(reg, R.id.register_username_et, "1390000000");
		click(reg, R.id.register_yzm_btn);
		assertEquals(str(R.string.login_mobile_ts), toast());
		type(reg, R.id.register_username_et, NEW);
		type(reg, R.id.register_pwd_et, "abc");
		click(reg, R.id.register_yzm_btn);
		assertEquals(str(R.string.login_pass_ts), toast());
		type(reg, R.id.register_pwd_et, "abc123");
		click(reg, R.id.register_submit_btn);
		assertEquals(str(R.string.register_msg_code_ts1), toast());
		// 已注册的手机号：短信被服务器拒绝(2)，不开始倒计时
		type(reg, R.id.register_username_et, MOBILE);
		// A registered number is refused, and the button keeps its original text, so no countdown
		// started.
		clickWait(reg, R.id.register_yzm_btn, R.string.register_failure_result_ts);
		assertEquals(str(R.string.register_request_yzm_title), text(reg, R.id.register_yzm_btn));
		type(reg, R.id.register_username_et, NEW);
		clickWait(reg, R.id.register_yzm_btn, R.string.register_sendMsg_success_ts);
		String code = stub("smscode?mobile=" + NEW);
		// 验证码为空；改了手机号；没勾协议
		String[][] cases = { { NEW, "", str(R.string.register_msg_code_ts2) }, { "13900000008", code, str(R.string.register_update_mobile_ts) } };
		for (String[] c : cases) {
			type(reg, R.id.register_username_et, c[0]);
			type(reg, R.id.register_yzm_et, c[1]);
			click(reg, R.id.register_submit_btn);
			assertEquals(c[2], toast());
		}
		type(reg, R.id.register_username_et, NEW);
		// 验证码错误：服务器核对后拒绝(3)
		type(reg, R.id.register_yzm_et, code + "1");
		clickWait(reg, R.id.register_submit_btn, R.string.register_msg_code_ts3);
		assertFalse(reg.isFinishing());
		((CheckBox) reg.findViewById(R.id.register_agreement_cb)).setChecked(false);
		click(reg, R.id.register_submit_btn);
		assertEquals("请您阅读并勾选猎吧租车协议!", toast());
		((CheckBox) reg.findViewById(R.id.register_agreement_cb)).setChecked(true);
		// 另一个注册页面先用这个手机号注册成功：服务器答已注册(1)
		RegisterActivity other = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		type(other, R.id.register_username_et, NEW);
		type(other, R.id.register_pwd_et, "xyz789");
		clickWait(other, R.id.register_yzm_btn, R.string.register_sendMsg_success_ts);
		type(other, R.id.register_yzm_et, stub("smscode?mobile=" + NEW));
		clickWait(other, R.id.register_submit_btn, R.string.register_success_ts);
		clickWait(reg, R.id.register_submit_btn, R.string.register_failure_result_ts);
		// 服务器没有这个号的验证码(2)：注册失败
		stub("reset");
		clickWait(reg, R.id.register_submit_btn, R.string.register_failure_ts);
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordResetThenLogin() throws Exception {
		LoginActivity login = loginScreen(startMain());
		click(login, R.id.login_forget_btn);
		RetrievePassActivity retrieve = open(RetrievePassActivity.class, next());
		type(retrieve, R.id.retrieve_mobile_et, MOBILE);
		clickWait(retrieve, R.id.retrieve_yzm_btn, R.string.register_sendMsg_success_ts);
		type(retrieve, R.id.retrieve_yzm_et, stub("smscode?mobile=" + MOBILE));
		click(retrieve, R.id.retrieve_next_btn);
		Intent resetIntent = next();
		// The retrieve screen passes the mobile to the reset screen as the "mobile" extra.
		assertEquals(MOBILE, resetIntent.getStringExtra("mobile"));
		ResetPassActivity reset = open(ResetPassActivity.class, resetIntent);
		type(reset, R.id.reset_pwd_et, "newpass1");
		type(reset, R.id.reset_confirm_pwd_et, "newpass1");
		clickWait(reset, R.id.reset_submit_btn, R.string.setPass_success_ts);
		assertTrue(reset.isFinishing());
		// A successful reset also finishes the retrieve screen underneath it.
		assertTrue(retrieve.isFinishing());
		// 旧密码不行，新密码能登录
		type(login, R.id.login_username_et, MOBILE);
		type(login, R.id.login_pwd_et, PWD);
		// The old password is now refused with the wrong-password message.
		clickWait(login, R.id.login_submit_btn, R.string.login_request_ts1);
		type(login, R.id.login_pwd_et, "newpass1");
		click(login, R.id.login_submit_btn);
		waitFor(login::isFinishing);
		assertTrue(JalvaRelApplication.gAppContext.isLogin);
	}

	@Test
	public void retrieveAndResetRefusals() throws Exception {
		RetrievePassActivity retrieve = open(RetrievePassActivity.class, new Intent(app, RetrievePassActivity.class));
		// Starts with 2, so the mobile rule refuses it before any request.
		type(retrieve, R.id.retrieve_mobile_et, "2380000000");
		click(retrieve, R.id.retrieve_yzm_btn);
		assertEquals(str(R.string.login_mobile_ts), toast());
		type(retrieve, R.id.retrieve_mobile_et, MOBILE);
		click(retrieve, R.id.retrieve_next_btn);
		// Going to the next step without a code is refused locally.
		assertEquals(str(R.string.register_msg_code_ts1), toast());
		// 未注册的手机号：服务器拒绝(1)，没有发给它的验证码
		type(retrieve, R.id.retrieve_mobile_et, NEW);
		// An unregistered number gets no code. The typed code then fails the mobile match, and no
		// reset screen starts.
		clickWait(retrieve, R.id.retrieve_yzm_btn, R.string.login_request_ts2);
		type(retrieve, R.id.retrieve_yzm_et, "000000");
		click(retrieve, R.id.retrieve_next_btn);
		assertEquals(str(R.string.register_update_mobile_ts), toast());
		assertEquals(null, next());
		// 两次密码：长度、确认为空、不一致；服务器拒绝(1)
		ResetPassActivity reset = open(ResetPassActivity.class, new Intent(app, ResetPassActivity.class).putExtra("mobile", MOBILE));
		String[][] cases = { { "12345", "12345", str(R.string.login_pass_ts) }, { "newpass1", "", str(R.string.reset_confirm_pass_ts1) },
				{ "newpass1", "newpass2", str(R.string.reset_confirm_pass_ts2) } };
		for (String[] c : cases) {
			type(reset, R.id.reset_pwd_et, c[0]);
			type(reset, R.id.reset_confirm_pwd_et, c[1]);
			click(reset, R.id.reset_submit_btn);
			assertEquals(c[2], toast());
		}
		type(reset, R.id.reset_confirm_pwd_et, "newpass1");
		// Valid matching passwords, but the server refuses the reset with setPass_failure_ts.
		clickWait(reset, R.id.reset_submit_btn, R.string.setPass_failure_ts);
		assertFalse(reset.isFinishing());
		// 验证码错误：随下一步带到重置页面，服务器核对后拒绝(2)
		type(retrieve, R.id.retrieve_mobile_et, MOBILE);
		clickWait(retrieve, R.id.retrieve_yzm_btn, R.string.register_sendMsg_success_ts);
		// The wrong code passes the retrieve step and is carried to the reset screen.
		type(retrieve, R.id.retrieve_yzm_et, stub("smscode?mobile=" + MOBILE) + "1");
		click(retrieve, R.id.retrieve_next_btn);
		reset = open(ResetPassActivity.class, next());
		type(reset, R.id.reset_pwd_et, "newpass1");
		type(reset, R.id.reset_confirm_pwd_et, "newpass1");
		// The server rejects the wrong code only at reset, and the screen stays open.
		clickWait(reset, R.id.reset_submit_btn, R.string.register_msg_code_ts3);
		assertFalse(reset.isFinishing());
	}

	@Test
	public void databaseUpgradeFromVersion1AddsColumns() throws Exception {
		// 旧版（1）的数据库：没有 status 和 blueAddress
		File file = app.getDatabasePath("member.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE user_info(_id integer primary key autoincrement,username VARCHAR(30),password VARCHAR(30),name VARCHAR(30),"
				+ "nick VARCHAR(30),balance text default '0.0',token text,tokenTime VARCHAR(30),imgUrl text,isLogin VARCHAR(2),isSavePass VARCHAR(2),remarks VARCHAR(30))");
		old.execSQL("CREATE TABLE car_info(_id integer primary key autoincrement,username VARCHAR(30),carId VARCHAR(30),orderId VARCHAR(30),"
				+ "bluetoothId text,bluePwd text,isFirst VARCHAR(2))");
		// The row has isLogin '1', and the login screen still pre-fills its username.
		old.execSQL("insert into user_info(username,isLogin) values('" + MOBILE + "','1')");
		// Marking the file as version 1 makes the helper run its upgrade on open.
		old.setVersion(1);
		old.close();
		// 登录页面记得上次的用户（经 DBHelper 打开，升级到 2）
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		assertEquals(MOBILE, text(login, R.id.login_username_et));
		// Both statements use the new columns, so they succeed only after the upgrade.
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("update user_info set status=2");
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("insert into car_info(username,blueAddress) values('" + MOBILE + "','00:11:22:33:44:55')");
		try (Cursor c = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select status from user_info")) {
			assertTrue(c.moveToFirst());
			assertEquals(2, c.getInt(0));
		}
		// The helper's database reports version 2 after the upgrade.
		assertEquals(2, JalvaRelApplication.gAppContext.getmDBHelper().getReadableDatabase().getVersion());
	}
}
