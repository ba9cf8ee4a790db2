/*
 * Base for the Robolectric tests. Before each test it starts the car-share server double, sends it
 * the reset call, gets the application, grants location permissions and places the device at a
 * fixed GPS fix. Subclasses then drive screens through shared helpers. These helpers build
 * activities from recorded intents, type into views and click them, and poll with waitFor. waitFor
 * keeps idling the main looper so that network callbacks posted there get to run. The login
 * helpers chain these steps: open the main screen, wait for its map overlays, open the login
 * screen from the side bar, fill it in, and wait until it finishes.
 */
package com.example.liabarcarandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.liabar.stub.CarShareServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试公用部分：服务器替身（每个测试前回到种子数据）、设备定位、等待网络回调、打开页面
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Default credentials that loginFromMain() uses when called with no arguments.
	 */
	static final String MOBILE = "13800000001", PWD = "123456";
	protected String server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// The value must end with a slash, because stub() and call() append their paths to it
		// directly.
		server = CarShareServer.start();
		stub("reset");
		app = RuntimeEnvironment.getApplication();
		// Every test starts with the user at this position, so the distances on detail screens are
		// measured from here.
		setLocation(30.5728, 104.0668);
	}

	/** 调用替身的测试专用路径 /stub/... */
	protected String stub(String pathAndQuery) throws Exception {
		try (InputStream in = new URL(server + "stub/" + pathAndQuery).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body a single token. An empty body returns ""
			// instead of throwing.
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	protected void setLocation(double lat, double lng) {
		// Permissions are granted on every call so that the app's location code may read this last
		// known fix. The fix is stamped with the current time.
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** 一边跑主线程一边等，直到条件成立（网络回调在主线程上） */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean done = condition.getAsBoolean();
		// Up to 1500 rounds of 20 ms, about 30 seconds, before the assertion fails. The sleep
		// gives the server thread time to answer, and idle() runs whatever it posted to the main
		// looper.
		for (int i = 0; i < 1500 && !done; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			done = condition.getAsBoolean();
		}
		assertTrue("等待超时", done);
	}

	/** 等到出现某条提示 */
	protected void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected String str(int id) {
		return app.getString(id);
	}

	/** 下一个被打开的页面（只记录意图） */
	protected Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** 按意图建出页面，像系统那样 */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and visible, so the screen has already issued its
		// first requests when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 从主页面开始：等到附近列表回来 */
	protected MainActivity startMain() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		com.baidu.mapapi.map.MapView map = main.findViewById(R.id.mainMapView);
		// More than one overlay on the main map is taken as the sign that the nearby list has been
		// drawn.
		waitFor(() -> map.getMap().getOverlays().size() > 1);
		return main;
	}

	/** 从侧边栏经登录页面登录 */
	protected MainActivity loginFromMain() throws InterruptedException {
		return loginFromMain(MOBILE, PWD);
	}

	protected MainActivity loginFromMain(String mobile, String pwd) throws InterruptedException {
		MainActivity main = startMain();
		main.findViewById(R.id.left_top_relative).performClick();
		LoginActivity login = open(LoginActivity.class, next());
		type(login, R.id.login_username_et, mobile);
		type(login, R.id.login_pwd_et, pwd);
		login.findViewById(R.id.login_submit_btn).performClick();
		// The login screen finishes itself only after it succeeds, so a rejected login times out
		// here.
		waitFor(login::isFinishing);
		return main;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
