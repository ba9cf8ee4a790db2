/*
 * Runs the app under Robolectric against a local CarShareServer, prints the markers and list rows
 * the main screen shows, and draws the list screen to target/main.png. Location permissions and a
 * GPS last-known fix are set before LoadActivity starts, so a location lookup finds a position.
 * The test then idles the main looper until LoadActivity starts the next activity, builds
 * MainActivity from that intent, and idles again until the map has overlays.
 */
package com.example.liabarcarandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.liabar.stub.CarShareServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动示例（不在测试中运行）：mvn test -Dtest=StartApp
 * 启动服务器替身，给设备一个定位，在 Robolectric 里打开 LoadActivity，跟到 MainActivity，
 * 打印主页面的标注与列表，并把列表页画到 target/main.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("服务器替身: " + CarShareServer.start());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5728);
		fix.setLongitude(104.0668);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		Robolectric.buildActivity(LoadActivity.class).setup();
		Intent next = null;
		// At most 100 rounds of 50 ms, about 5 seconds. Work posted to the main looper only runs
		// when it is idled here. If no activity starts in time, next stays null.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		MapView map = (MapView) main.findViewById(R.id.mainMapView);
		// Uses the same 5-second bound and stops as soon as any overlay is on the map.
		for (int i = 0; i < 100 && map.getMap().getOverlays().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("地图标注：");
		for (Object o : map.getMap().getOverlays()) {
			if (o instanceof Marker) {
				Marker m = (Marker) o;
				// Prints each marker's icon as its drawable entry name, followed by its latitude
				// and longitude.
				System.out.println("  " + main.getResources().getResourceEntryName(m.getIcon().getResourceId())
						+ "  " + m.getPosition().latitude + ", " + m.getPosition().longitude);
			}
		}
		ListView list = (ListView) main.findViewById(R.id.mainList);
		int[] tabs = { R.id.main_menu_car_rb, R.id.main_menu_tcc_rb, R.id.main_menu_cdz_rb };
		String[] names = { "车辆", "停车场", "充电桩" };
		for (int t = 0; t < tabs.length; t++) {
			((RadioButton) main.findViewById(tabs[t])).setChecked(true);
			System.out.println("列表（" + names[t] + "）：");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// A null convertView makes the adapter build a new row for each position.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("  " + ((TextView) row.findViewById(R.id.list_item_name_tv)).getText()
						+ "  " + ((TextView) row.findViewById(R.id.list_map_price_tv)).getText());
			}
		}
		((RadioButton) main.findViewById(R.id.main_menu_car_rb)).setChecked(true);
		main.findViewById(R.id.main_change_btn).performClick();// 切到列表再画
		View root = main.getWindow().getDecorView();
		// Exact 480x800 measure and layout give the decor view the bitmap's size, so the whole
		// screen is drawn into it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File out = new File("target/main.png");
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder does not exist. try-with-resources closes the file even if compress fails.
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("画面: " + out.getAbsolutePath());
	}
}
