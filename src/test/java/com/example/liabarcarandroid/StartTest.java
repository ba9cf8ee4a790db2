/*
 * Checks start-up with a saved account: a user_info row is written straight into the app database,
 * then LoadActivity is started and is expected to open MainActivity, mark the app logged in and
 * copy the nickname from that row.
 */
package com.example.liabarcarandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalvarel.common.base.JalvaRelApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 启动页恢复保存的登录并打开主页面 */
public class StartTest extends AppTestBase {
	@Test
	public void loadRestoresSavedLoginAndOpensMain() throws Exception {
		JalvaRelApplication.gAppContext.getmDBHelper().execSql("insert into user_info(username,password,balance,imgUrl,isLogin,isSavePass,token,tokenTime,nick,status) "
				+ "values('13800000001','123456','200.00','-1','0','0','t1','2026-01-01 00:00:00','张三',0)");
		Robolectric.buildActivity(LoadActivity.class).setup();
		// A one-element array lets the lambda below keep the intent it receives, since a lambda
		// cannot assign a local variable.
		Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = next()) != null);
		assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
		assertTrue(JalvaRelApplication.gAppContext.isLogin);
		assertEquals("张三", JalvaRelApplication.gAppContext.nick);
		assertNotNull(open(MainActivity.class, opened[0]));
	}
}
