/*
 * Robolectric scenarios for the car-rental screens. Each runs against the server double reset to
 * its seed data, with the user at the base class's fixed position. Tests reach screens the way a
 * user would: a click on a row or button records an intent, which the test then builds into the
 * next activity, and waits poll the main looper until the network answers are on screen. call()
 * acts as a second client that changes server state between app actions. rent() is the shared
 * setup that logs in, reserves the nearest car and opens its control screen. The Bluetooth test
 * uses shadow devices, and a socket's feeder and sink, to play the car.
 */
package com.example.liabarcarandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.bluetooth.ComblueService;
import com.jalvarel.common.util.Constant;
import com.jalvarel.common.view.ElectricityView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 车辆详情与预约、停车场和充电桩详情、导航、车辆控制、实时位置、故障上报 */
public class CarTest extends AppTestBase {
	/**
	 * Detail screens fill their address field later than the other fields, so tests wait for this
	 * string instead of asserting it at once.
	 */
	static final String HOME = "四川省成都市青羊区人民南路一段86号";// 天府广场，离用户和 201 号车最近的地点

	/** 列表点车进详情，未登录先登录，预约成功进车辆控制，主页面不再列出这辆车 */
	@Test
	public void carDetailThenReserve() throws Exception {
		MainActivity main = startMain();
		// Row 0 is the nearest car, number 201.
		CarDetailActivity d = carDetail(main, 0);
		assertEquals("比亚迪e6 川A·E0201", text(d, R.id.car_name_tv));
		assertEquals("电量: 86%    续航: 260公里", text(d, R.id.car_xh_tv));
		assertEquals("0.5km", text(d, R.id.car_length_tv));
		waitFor(() -> HOME.equals(text(d, R.id.car_address_tv)));
		// The user is not logged in yet, so this tap opens the login screen and does not reserve.
		click(d, R.id.car_yy_btn);
		LoginActivity login = open(LoginActivity.class, next());
		type(login, R.id.login_username_et, MOBILE);
		type(login, R.id.login_pwd_et, PWD);
		click(login, R.id.login_submit_btn);
		waitFor(login::isFinishing);
		// The second tap, now logged in, makes the reservation.
		click(d, R.id.car_yy_btn);
		waitToast(str(R.string.car_make_car_success_title));
		assertEquals(CarControlActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(d.isFinishing());
		ListView list = main.findViewById(R.id.mainList);
		// The list showed three cars. After the reservation the main screen reloads with the
		// reserved car gone, leaving two.
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/** 预约的每种回答各有提示（4 还引向订单列表）；三种计费方式的价格 */
	@Test
	public void reserveAnswersAndRentTypePrices() throws Exception {
		// The second seed user, who has unpaid order 5, so the first reservation attempt gets
		// answer 4.
		MainActivity main = loginFromMain("13800000002", "654321");
		CarDetailActivity d201 = carDetail(main, 0), d202 = carDetail(main, 1), d203 = carDetail(main, 2);
		assertEquals("0.50元/分钟  1.00元/公里", text(d201, R.id.car_price_tv));
		assertEquals("30.00元/小时", text(d202, R.id.car_price_tv));
		assertEquals("120.00元/天", text(d203, R.id.car_price_tv));
		// 4：李四有未支付的订单 5
		click(d201, R.id.car_yy_btn);
		// This answer shows a dialog, not a toast, so the test waits for the dialog to exist.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.car_make_car_failure_title5), text(unpaid, R.id.tv_update_content));
		// tv_cancle on this dialog leads to the order list.
		unpaid.findViewById(R.id.tv_cancle).performClick();
		assertEquals(OrderListActivity.class.getName(), next().getComponent().getClassName());
		// 付清订单 5 后：3 在春熙路店没有余额
		String token = JalvaRelApplication.gAppContext.token;
		// Enables payment for this user on the server double. The direct payment is then expected
		// to answer flag "0".
		stub("pay?mobile=13800000002");
		assertEquals("0", call("car/orderPay.do", token, "{\"orderId\":\"5\"}").getString("flag"));
		// With order 5 paid, reserving car 203 runs into the store-balance refusal.
		reserve(d203, R.string.car_make_car_failure_title4);
		// 1：201 号车刚被张三约走
		String other = call("user/login.do", null, "{\"mobile\":\"13800000001\",\"pwd\":\"123456\"}").getString("token");
		call("car/subscribe.do", other, "{\"carId\":\"201\"}");
		reserve(d201, R.string.car_make_car_failure_title1);
		// 2：已有进行中的订单
		call("car/subscribe.do", token, "{\"carId\":\"202\"}");
		reserve(d203, R.string.car_make_car_failure_title2);
		// 其它回答（服务器不认这个登录）
		JalvaRelApplication.gAppContext.token = "expired";
		reserve(d203, R.string.car_make_car_failure_title3);
	}

	/** 停车场和充电桩详情，电话可拨 */
	@Test
	public void parkAndChargerDetailDial() throws Exception {
		MainActivity main = startMain();
		((RadioButton) main.findViewById(R.id.main_menu_tcc_rb)).setChecked(true);
		// With the parking tab checked, the main list holds parking lots, and row 0 is the nearest
		// lot.
		ParkDetailActivity park = placeDetail(main);
		assertEquals("天府广场地下停车场", text(park, R.id.park_name_tv));
		assertEquals("天府广场停车管理处", text(park, R.id.park_sellerName_tv));
		assertEquals("00:00-24:00", text(park, R.id.park_time_tv));
		assertEquals("0.1km", text(park, R.id.park_length_tv));
		waitFor(() -> HOME.equals(text(park, R.id.park_address_tv)));
		click(park, R.id.park_mobile_tv);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The intent only carries the number. ACTION_DIAL opens the dialer and needs no call
		// permission.
		assertEquals("tel:028-86000301", dial.getDataString());
		((RadioButton) main.findViewById(R.id.main_menu_cdz_rb)).setChecked(true);
		ParkDetailActivity charger = placeDetail(main);
		// The charger detail reuses ParkDetailActivity and differs in its title.
		assertEquals(str(R.string.charge_detail_title), text(charger, R.id.park_title_tv));
		assertEquals("顺城大街充电站", text(charger, R.id.park_name_tv));
		click(charger, R.id.park_mobile_tv);
		assertEquals("tel:028-86000402", next().getDataString());
	}

	/** 用户走到 10 公里以外后打开车辆和停车场详情：距离照常显示 */
	@Test
	public void detailDistanceTenKmAway() throws Exception {
		MainActivity main = startMain();
		ListView list = main.findViewById(R.id.mainList);
		// Both intents are captured before the move, so the detail screens are built only after
		// the new location has been applied.
		list.performItemClick(null, 0, 0);
		Intent car = next();
		((RadioButton) main.findViewById(R.id.main_menu_tcc_rb)).setChecked(true);
		list.performItemClick(null, 0, 0);
		Intent park = next();
		setLocation(30.4728, 104.0668);// 往南 11 公里多
		// The locate button makes the main screen read the new fix. main.ll dropping below 30.5
		// shows the fix has been taken.
		click(main, R.id.main_loc_btn);
		waitFor(() -> main.ll.latitude < 30.5);
		CarDetailActivity d = open(CarDetailActivity.class, car);
		waitFor(() -> text(d, R.id.car_length_tv).length() > 0);
		// Car 201 is at 30.5765, 104.0712 (see the navigation test). That is 0.1037 degrees north
		// of the new fix, about 11.5 km, and the screen still shows it with one decimal and "km".
		assertEquals("11.5km", text(d, R.id.car_length_tv));
		ParkDetailActivity p = open(ParkDetailActivity.class, park);
		waitFor(() -> text(p, R.id.park_length_tv).length() > 0);
		assertEquals("11.0km", text(p, R.id.park_length_tv));
	}

	/** 点详情页的地址，导航页面画出起点、终点和路线；两点是定位和地图给的经纬度 */
	@Test
	public void addressLaunchesNavigator() throws Exception {
		MainActivity main = startMain();
		CarDetailActivity d = carDetail(main, 0);
		click(d, R.id.car_address_tv);
		Intent route = next();
		// Both endpoints are marked BD09LL, the latitude/longitude type of the Baidu map SDK.
		assertEquals("BD09LL", route.getStringExtra("start_type"));
		assertEquals("BD09LL", route.getStringExtra("end_type"));
		BNavigatorActivity nav = open(BNavigatorActivity.class, route);
		// The navigator's MapView is the first child of the content frame.
		BaiduMap map = ((MapView) ((ViewGroup) nav.findViewById(android.R.id.content)).getChildAt(0)).getMap();
		// The overlays come in this order: the start marker at the user's fix, the end marker at
		// the car's latitude 30.5765, and the route line, whose second point carries the car's
		// longitude.
		assertEquals(3, map.getOverlays().size());
		assertEquals(30.5728, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-6);
		assertEquals(30.5765, ((Marker) map.getOverlays().get(1)).getPosition().latitude, 1e-6);
		assertEquals(104.0712, ((Polyline) map.getOverlays().get(2)).getPoints().get(1).longitude, 1e-6);
		((RadioButton) main.findViewById(R.id.main_menu_tcc_rb)).setChecked(true);
		click(placeDetail(main), R.id.park_address_tv);
		route = next();
		assertEquals("BD09LL", route.getStringExtra("start_type"));
		assertEquals("BD09LL", route.getStringExtra("end_type"));
	}

	/** 车辆控制：首次用车对话框、数字与电量表、经服务器寻车、导航、还车到订单详情 */
	@Test
	public void carControlFindAndReturn() throws Exception {
		// rent() leaves the first-use dialog showing on the control screen.
		CarControlActivity cc = rent();
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.car_control_dialog_content_title), text(first, R.id.tv_update_content));
		// tv_cancle here opens fault reporting with the rented car's id.
		first.findViewById(R.id.tv_cancle).performClick();
		Intent fault = next();
		assertEquals(FaultActivity.class.getName(), fault.getComponent().getClassName());
		assertEquals("201", fault.getStringExtra("carId"));
		assertEquals("86%", text(cc, R.id.car_electricity_tv));
		assertEquals("12860", text(cc, R.id.car_mileage_tv));
		assertEquals("260", text(cc, R.id.car_life_tv));
		Canvas canvas = new Canvas(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888));
		((ElectricityView) cc.findViewById(R.id.car_ev)).draw(canvas);
		// 0.86 × 272 = 233.92 and the drawn sweep is exactly 233, so the fraction is dropped, not
		// rounded.
		assertEquals(233f, shadowOf(canvas).getDrawnArc(0).sweepAngle, 0);// 272° 的 86%
		waitFor(() -> HOME.equals(text(cc, R.id.cc_address_tv)));
		// 没有蓝牙连接：经服务器寻车
		click(cc, R.id.car_find_btn);
		waitToast(str(R.string.car_control_find_success_title));
		click(cc, R.id.cc_navigation_tv);
		Intent route = next();
		// The route ends at the car's position from the server, not at the user's position.
		assertEquals(30.5765, route.getDoubleExtra("end_lat", 0), 1e-6);
		assertEquals("BD09LL", route.getStringExtra("start_type"));
		assertEquals("BD09LL", route.getStringExtra("end_type"));
		click(cc, R.id.car_return_btn);
		// On the return confirmation, tv_cancle is the button that goes ahead with the return.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancle).performClick();
		waitToast(str(R.string.car_control_return_success_title));
		Intent order = next();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		// Order 6 is the order created by the reservation in rent().
		assertEquals("6", order.getStringExtra("orderId"));
		assertTrue(cc.isFinishing());
	}

	/** 每分钟刷新：车已在别处还掉时提示没有租用的车辆 */
	@Test
	public void minuteRefreshSeesCarReturned() throws Exception {
		rent();
		// The car is returned through the server as another client would, so the app can only
		// learn of it from its periodic refresh.
		call("car/backCar", JalvaRelApplication.gAppContext.token, "{\"orderId\":\"6\",\"carId\":\"201\"}");
		String gone = str(R.string.car_control_failure_title);
		// Up to 800 × 100 ms, about 80 seconds, which covers one minute-timer refresh. waitFor's
		// roughly 30-second limit would run out first.
		for (int i = 0; i < 800 && !gone.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(gone, ShadowToast.getTextOfLatestToast());
	}

	/** 搜到车辆蓝牙、配对、连接；开锁、锁车、寻车经蓝牙发出，车辆答成功或失败；连接中、已连接、断开后命令不发 */
	@Test
	public void bluetoothFindPairConnectCommand() throws Exception {
		CarControlActivity cc = rent();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// One unrelated device and one whose name matches the car's bluetoothId, so discovery has
		// to choose by name.
		BluetoothDevice other = adapter.getRemoteDevice("00:15:83:00:09:99"), car = adapter.getRemoteDevice("00:15:83:00:02:01");
		shadowOf(other).setName("OTHER-PHONE");
		shadowOf(car).setName("LIABAR-0201");// 车辆的 bluetoothId
		// Makes the shadow's createBond() report success, so the app's pairing call goes through.
		shadowOf(car).setCreatedBond(true);
		click(cc, R.id.car_blue_btn);
		// The click only records the service start. The test builds ComblueService from that
		// intent and runs its start command itself, and this begins discovery.
		Robolectric.buildService(ComblueService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(adapter.isDiscovering());
		found(other);
		// Finding an unrelated device leaves discovery running. Only finding the car stops it.
		assertTrue(adapter.isDiscovering());
		found(car);
		assertFalse(adapter.isDiscovering());
		assertEquals("LIABAR-0201", text(cc, R.id.cc_blueName_tv));
		assertEquals("0000", new String(shadowOf(car).getPin()));// Tools.pair 用 PIN 0000 配对
		// 系统报告配对完成：连接
		shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED);
		// The shadow does not send the bond-state broadcast on its own, so the test sends it after
		// setting BOND_BONDED.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
		TextView connect = cc.findViewById(R.id.cc_connect_btn);
		waitFor(() -> "已连接".equals(connect.getText().toString()));
		assertTrue(ShadowToast.showedToast("蓝牙连接中..."));
		assertTrue(ShadowToast.showedToast("蓝牙已连接"));
		assertFalse(connect.isEnabled());
		// The test reads this socket's output sink to see what the app sent, and writes to its
		// input feeder to answer as the car.
		BluetoothSocket link = car.createRfcommSocketToServiceRecord(null);// 影子设备只有这一条连接
		// 别的设备请求配对、配对被取消：不用 PIN 答它，不去连它，车辆的连接不断
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		shadowOf(Looper.getMainLooper()).idle();
		// A null PIN shows that the app left the foreign pairing request unanswered.
		assertNull(shadowOf(other).getPin());
		assertTrue(link.isConnected());
		command(cc, R.id.car_unlock_btn, Constant.UNLOCK, link, OKAY, R.string.car_control_send_success_title);
		command(cc, R.id.car_lock_btn, Constant.LOCK, link, ERROR, R.string.car_control_send_failure_title);
		// The find command is sent but not answered yet, so the following unlock tap is refused
		// while it is pending.
		click(cc, R.id.car_find_btn);
		click(cc, R.id.car_unlock_btn);// 上一条还没回答
		assertEquals("正在处理上一条指令，请稍等 !", ShadowToast.getTextOfLatestToast());
		// Button 0 because find was already clicked. Its bytes are read and answered only now.
		command(cc, 0, Constant.SEARCHCAR, link, OKAY, R.string.car_control_send_success_title);
		// 车辆断开
		shadowOf(link).getInputStreamFeeder().close();
		waitFor(() -> connect.isEnabled() && "连接蓝牙".equals(connect.getText().toString()));
		click(cc, R.id.car_unlock_btn);
		assertEquals("请点击右上角按钮连接蓝牙 !", ShadowToast.getTextOfLatestToast());
		// An empty sink proves that the unlock tap after the disconnect wrote no bytes.
		assertEquals(0, shadowOf(link).getOutputStreamSink().available());
	}

	/** 实时位置画出用户、车辆和两者间的线 */
	@Test
	public void liveTrackShowsUserCarAndLine() throws Exception {
		click(rent(), R.id.car_real_btn);
		RealActivity real = open(RealActivity.class, next());
		BaiduMap map = ((MapView) real.findViewById(R.id.realMapView)).getMap();
		// Two overlays: the car marker and the user-to-car line. The user appears through
		// my-location data, not as a marker.
		waitFor(() -> map.getOverlays().size() == 2);
		assertEquals(104.0712, ((Marker) map.getOverlays().get(0)).getPosition().longitude, 1e-6);
		Polyline line = (Polyline) map.getOverlays().get(1);
		assertEquals(30.5728, line.getPoints().get(0).latitude, 1e-6);
		assertEquals(30.5765, line.getPoints().get(1).latitude, 1e-6);
		assertEquals(30.5728, map.getMyLocationData().latitude, 1e-6);
	}

	/** 故障上报：空内容不收，相册一张、相机三张，最多四张，预览删除一张，多部分表单送到服务器 */
	@Test
	public void faultReportWithPhotos() throws Exception {
		click(rent(), R.id.cc_fault_btn);
		// Keeping the controller lets pick() pause and resume the screen around each delivered
		// result.
		ActivityController<FaultActivity> fc = Robolectric.buildActivity(FaultActivity.class, next()).setup();
		FaultActivity f = fc.get();
		// An empty description is refused before anything is sent.
		click(f, R.id.fault_submit_btn);
		assertEquals(str(R.string.fault_input_hint_title), ShadowToast.getTextOfLatestToast());
		// 相册：图库应用答回它的一张照片
		File png = new File(Environment.getExternalStorageDirectory(), "wheel.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri picked = Uri.parse("content://com.example.gallery/photos/7");
		// Minimal cursor: every column index is 0 and every string is the PNG path, so the path
		// lookup for the picked URI finds the file.
		shadowOf(f.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndexOrThrow(String column) { return 0; }
			public String getString(int column) { return png.getPath(); }
			public void close() {}
		});
		pick(fc, R.id.head_native_btn, new Intent().setData(picked));
		for (int i = 0; i < 3; i++) {
			pick(fc, R.id.head_photo_btn, new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
		}
		GridView grid = f.findViewById(R.id.gridView);
		// Position 0 is the add cell (see pick()), followed by one gallery photo and three camera
		// photos: 5 items.
		assertEquals(5, grid.getAdapter().getCount());
		tapGrid(grid, 0);
		// With four photos already present, the add cell refuses another.
		assertEquals("对不起，最多上传4张图片", ShadowToast.getTextOfLatestToast());
		tapGrid(grid, 1);
		PreviewImgActivity preview = open(PreviewImgActivity.class, next());
		click(preview, R.id.preview_del_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_complete).performClick();
		// Deleting from the preview leaves three photos plus the add cell.
		assertEquals(4, grid.getAdapter().getCount());
		type(f, R.id.fault_content_et, "左后轮胎压不足");
		click(f, R.id.fault_submit_btn);
		waitToast(str(R.string.fault_save_success_title));
		// stub("kept") returns what the server double stored. The first report must hold the three
		// photos that remain.
		JSONObject report = new JSONObject(stub("kept")).getJSONArray("reports").getJSONObject(0);
		assertEquals("左后轮胎压不足", report.getString("shortDesc"));
		assertEquals("201", report.getString("carId"));
		assertEquals(3, report.getJSONArray("pics").length());
	}

	// ---------------------------------------------------------------- 帮手

	private static String text(Dialog d, int id) {
		// A Dialog overload, because the base class only covers activities and views.
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** 主页面车辆列表第 i 行（近的在前：201、202、203）打开的详情页，等它填好 */
	private CarDetailActivity carDetail(MainActivity main, int i) throws InterruptedException {
		((ListView) main.findViewById(R.id.mainList)).performItemClick(null, i, i);
		CarDetailActivity d = open(CarDetailActivity.class, next());
		waitFor(() -> text(d, R.id.car_price_tv).length() > 0);
		return d;
	}

	/**
	 * Opens row 0 of whichever tab is checked, parking or charger.
	 */
	private ParkDetailActivity placeDetail(MainActivity main) throws InterruptedException {
		((ListView) main.findViewById(R.id.mainList)).performItemClick(null, 0, 0);
		ParkDetailActivity p = open(ParkDetailActivity.class, next());
		waitFor(() -> text(p, R.id.park_name_tv).length() > 0);
		return p;
	}

	private void reserve(CarDetailActivity d, int message) throws InterruptedException {
		click(d, R.id.car_yy_btn);
		waitToast(str(message));
	}

	/** 张三登录，预约 201 号车，打开车辆控制页面并等到车辆信息 */
	private CarControlActivity rent() throws InterruptedException {
		// Relies on loginFromMain() having loaded the main list, so row 0 is car 201.
		CarDetailActivity d = carDetail(loginFromMain(), 0);
		click(d, R.id.car_yy_btn);
		// The detail finishes itself after a successful reservation, and only then is the recorded
		// control intent opened.
		waitFor(d::isFinishing);
		CarControlActivity cc = open(CarControlActivity.class, next());
		waitFor(() -> text(cc, R.id.car_mileage_tv).length() > 0);
		return cc;
	}

	/** 像另一台手机那样直接请求服务器 */
	private JSONObject call(String path, String token, String json) throws Exception {
		// The JSON goes URL-encoded in the data query parameter, and the token goes in a header
		// when one is given.
		HttpURLConnection c = (HttpURLConnection) new URL(server + "app/" + path + "?data=" + URLEncoder.encode(json, "UTF-8")).openConnection();
		if (token != null) {
			c.setRequestProperty("token", token);
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// Unlike stub(), an empty body makes next() throw NoSuchElementException.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	private void tapGrid(GridView grid, int i) {
		// Idles first so that work posted to the main looper has run before the child at i is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(i), i, i);
	}

	/**
	 * The replies the fake car writes back. They differ only in the byte at index 4.
	 */
	static final byte[] OKAY = { 11, 2, 1, 0, 1, 0, 0, 0, 0, 0, 0 }, ERROR = { 11, 2, 1, 0, 2, 0, 0, 0, 0, 0, 0 };

	/** 发现设备的广播，像蓝牙协议栈那样 */
	private void found(BluetoothDevice device) {
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idles so the app's receiver has handled the broadcast before the test checks discovery.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点按钮（0 = 已点过），车辆收到这条命令，再答回 reply，页面提示 message */
	private void command(CarControlActivity cc, int button, byte[] sent, BluetoothSocket link, byte[] reply, int message) throws Exception {
		if (button != 0) {
			click(cc, button);
		}
		byte[] got = new byte[sent.length];
		// readFully blocks until the app has written as many bytes as the expected command. Those
		// bytes must then match exactly.
		new DataInputStream(shadowOf(link).getOutputStreamSink()).readFully(got);
		assertArrayEquals(sent, got);
		// The app reads these bytes as the car's answer, and the answer decides which toast
		// appears.
		shadowOf(link).getInputStreamFeeder().write(reply);
		waitToast(str(message));
	}

	/** 点 + 号，在弹出菜单里选相册或相机，再像系统那样把结果交回（页面先暂停后恢复） */
	private void pick(ActivityController<FaultActivity> fc, int menuButton, Intent data) {
		// Position 0 is the add cell. Tapping it opens the popup that holds the gallery and camera
		// buttons.
		tapGrid(fc.get().findViewById(R.id.gridView), 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(menuButton).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(fc.get()).getNextStartedActivityForResult();
		// Pausing, delivering the result and then resuming follows the lifecycle the system uses
		// when a started activity returns.
		fc.pause();
		shadowOf(fc.get()).receiveResult(asked.intent, Activity.RESULT_OK, data);
		fc.resume();
	}
}
