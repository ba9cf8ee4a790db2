/*
 * Drives MainActivity under Robolectric to check the nearby map and list, the marker bubble and
 * its detail intents, store-keyword filtering, the address search round trip through
 * SearchUrlActivity, and the side menu before and after login. Each test starts its own activity
 * with helpers from AppTestBase. It then reads state back from the BaiduMap overlay list and from
 * adapter rows. The private helpers pick markers by icon resource or by exact latitude, and render
 * every adapter row off-screen. Two more click a view or a grid cell and return the class name of
 * the intent that click started.
 */
package com.example.liabarcarandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 主页面的附近、气泡、门店搜索、地址搜索、侧边栏 */
public class MainScreenTest extends AppTestBase {

	// 每个车、停车场、充电站一个标注；列表与地图切换；三个标签按类型过滤；列表价格按计费方式
	@Test
	public void nearbyMarkersListAndTabs() throws Exception {
		MainActivity main = startMain();
		BaiduMap map = map(main);
		// The three icon counts add up to 7, the full overlay count that the store-search test
		// expects again after cancelling its filter.
		assertEquals(3, markers(map, R.drawable.map_car_icon).size());
		assertEquals(2, markers(map, R.drawable.map_tcc_icon).size());
		assertEquals(2, markers(map, R.drawable.map_cdz_icon).size());
		// The same toggle button swaps which of the list and the map frame is visible, and its
		// label then names the view it would switch back to.
		click(main, R.id.main_change_btn);
		ListView list = main.findViewById(R.id.mainList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_map_fl).getVisibility());
		assertEquals(str(R.string.main_top_map_title), text(main, R.id.main_change_btn));
		// 车辆：近的在前，分钟和公里、小时、天
		assertEquals(Arrays.asList("价格：0.50元/分钟  1.00元/公里", "价格：30.00元/小时", "价格：120.00元/天"), rows(list, R.id.list_map_price_tv));
		assertEquals("续航：260公里", rows(list, R.id.list_map_xh_tv).get(0));
		// The tabs change the contents behind the same ListView reference, so list stays valid
		// across tab clicks.
		click(main, R.id.main_menu_tcc_rb);
		assertEquals(Arrays.asList("天府广场地下停车场", "春熙路停车场"), rows(list, R.id.list_item_name_tv));
		assertEquals("营业时间: 07:00-23:00", rows(list, R.id.map_time_tv).get(1));
		click(main, R.id.main_menu_cdz_rb);
		assertEquals(Arrays.asList("顺城大街充电站", "人民南路充电站"), rows(list, R.id.list_item_name_tv));
		click(main, R.id.main_change_btn);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_map_fl).getVisibility());
		assertEquals(str(R.string.main_top_list_title), text(main, R.id.main_change_btn));
	}

	// 地图在前时附近数据刷新（选门店后只剩人民南路充电站），切到列表画出的是新数据
	@Test
	public void listShowsDataRefreshedBehindMap() throws Exception {
		MainActivity main = startMain();
		ListView list = main.findViewById(R.id.mainList);
		click(main, R.id.main_change_btn);
		click(main, R.id.main_menu_cdz_rb);
		// Idling the main looper lets the ListView lay out real child rows, so the later
		// getChildCount check compares against rows that were actually drawn.
		shadowOf(Looper.getMainLooper()).idle();// 列表画出顺城大街、人民南路两行
		click(main, R.id.main_change_btn);
		EditText et = main.findViewById(R.id.main_store_et);
		ListView stores = main.findViewById(R.id.storeList);
		et.setText("天府");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> stores.getVisibility() == View.VISIBLE);
		stores.performItemClick(null, 0, 0);
		// Four overlays is the store-filtered set, which holds only one charging station, so the
		// charging tab should shrink to one row.
		waitFor(() -> map(main).getOverlays().size() == 4);
		click(main, R.id.main_change_btn);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildCount counts laid-out children rather than adapter items, so this fails if the
		// list keeps the rows it drew before the refresh.
		assertEquals(1, list.getChildCount());
		assertEquals("人民南路充电站", text(list.getChildAt(0), R.id.list_item_name_tv));
	}

	// 附近什么也没有：列表页显示“暂无数据”，换标签也一样
	@Test
	public void emptyHintWhenNothingNearby() throws Exception {
		setLocation(39.9087, 116.3975);
		// The activity is built directly instead of through startMain, and the wait below treats a
		// dialog that was shown and then dismissed as the signal that loading ended.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, map(main).getOverlays().size());
		click(main, R.id.main_change_btn);
		// With nothing nearby, the list itself is hidden and the main_toast_tv hint takes its
		// place on every tab.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_toast_tv).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mainList).getVisibility());
		click(main, R.id.main_menu_tcc_rb);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_toast_tv).getVisibility());
	}

	// 站在车旁不到 1 米：列表的距离是 0.0km
	@Test
	public void listDistanceBesideCar() throws Exception {
		// The distance is shown in kilometres with one decimal, so a position less than a metre
		// from the car reads 0.0km.
		setLocation(30.5765, 104.071205);
		MainActivity main = startMain();
		click(main, R.id.main_change_btn);
		assertEquals("0.0km", rows(main.findViewById(R.id.mainList), R.id.item_orther_tv).get(0));
	}

	// 点标注弹出气泡（名称、价格、续航或营业时间、距离、逆地理编码的地址），点气泡进详情
	@Test
	public void markerBubbleOpensDetail() throws Exception {
		MainActivity main = startMain();
		BaiduMap map = map(main);
		// The marker is found by exact double equality on latitude, so the value here must match
		// the marker's stored latitude bit for bit.
		map.getOnMarkerClickListener().onMarkerClick(marker(map, 30.5681));// 北汽EV160，按小时
		View bubble = map.getInfoWindow().getView();
		assertEquals("北汽EV160 川A·E0202", text(bubble, R.id.map_name_tv));
		assertEquals("价格：30.00元/小时", text(bubble, R.id.map_price_tv));
		assertEquals("续航：150公里", text(bubble, R.id.map_xh_tv));
		assertEquals(View.GONE, bubble.findViewById(R.id.map_time_tv).getVisibility());
		assertEquals("0.8km", text(bubble, R.id.map_length_tv));
		// The bubble first shows one address text and later has it replaced. The wait re-reads
		// getInfoWindow on every poll, so it still works if the bubble view is swapped.
		assertEquals("西御街与东城根街交叉口", text(bubble, R.id.map_address_tv));
		waitFor(() -> "四川省成都市青羊区少城路12号".equals(text(map.getInfoWindow().getView(), R.id.map_address_tv)));
		map.getInfoWindow().getListener().onInfoWindowClick();
		// The detail intent must target CarDetailActivity with the id extra 202 for the EV160
		// clicked above.
		Intent detail = next();
		assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("202", detail.getStringExtra("id"));
		// 停车场：营业时间，不显示价格和续航，进停车场详情
		map.getOnMarkerClickListener().onMarkerClick(marker(map, 30.5722));
		bubble = map.getInfoWindow().getView();
		assertEquals("营业时间: 00:00-24:00", text(bubble, R.id.map_time_tv));
		assertEquals(View.GONE, bubble.findViewById(R.id.map_price_tv).getVisibility());
		assertEquals(View.GONE, bubble.findViewById(R.id.map_xh_tv).getVisibility());
		map.getInfoWindow().getListener().onInfoWindowClick();
		detail = next();
		assertEquals(ParkDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The park bubble leads to ParkDetailActivity with the int extra type 0; the default of -1
		// makes a missing extra fail.
		assertEquals(0, detail.getIntExtra("type", -1));
	}

	// 关键字查门店，选门店后附近只剩该店的，取消回到全部
	@Test
	public void storeSearchFiltersNearby() throws Exception {
		MainActivity main = startMain();
		BaiduMap map = map(main);
		EditText et = main.findViewById(R.id.main_store_et);
		ListView stores = main.findViewById(R.id.storeList);
		et.setText("天府");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> stores.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("猎吧租车天府广场店"), rows(stores, R.id.list_storeName_tv));
		// Clicking position 0 with a null view selects the only match. The page must then fill the
		// full store name into the box and hide the store list.
		stores.performItemClick(null, 0, 0);
		assertEquals("猎吧租车天府广场店", et.getText().toString());
		assertEquals(View.GONE, stores.getVisibility());
		waitFor(() -> map.getOverlays().size() == 4);// 该店两辆车、一个停车场、一个充电站
		click(main, R.id.main_change_btn);
		assertEquals(Arrays.asList("比亚迪e6 川A·E0201", "北汽EV160 川A·E0202"), rows(main.findViewById(R.id.mainList), R.id.list_item_name_tv));
		// Cancelling clears the keyword, hides the cancel button and brings back all seven
		// overlays.
		click(main, R.id.main_cancelS_btn);
		assertEquals("", et.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.main_cancelS_btn).getVisibility());
		waitFor(() -> map.getOverlays().size() == 7);
	}

	// 门店搜索：空关键字不查，查不到时提示
	@Test
	public void storeSearchRefusals() throws Exception {
		MainActivity main = startMain();
		EditText et = main.findViewById(R.id.main_store_et);
		// With an empty field the refusal toast appears at once, so it is read directly. A keyword
		// with no match is answered later, so waitToast is used for it.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		et.setText("火星");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitToast("抱歉，未查询到结果");
		assertEquals(View.GONE, main.findViewById(R.id.storeList).getVisibility());
	}

	// 搜索页查地址，选中后经纬度回到主页面，地图上标出
	@Test
	public void addressSearchMarksPlace() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.main_search_btn);
		// Robolectric does not route results between activities, so the test keeps the request
		// intent and later hands the search page's result code and intent back with receiveResult.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		SearchUrlActivity search = open(SearchUrlActivity.class, asked);
		type(search, R.id.url_et, "春熙路");
		click(search, R.id.url_search_btn);
		ListView urls = search.findViewById(R.id.urlList);
		waitFor(() -> urls.getAdapter().getCount() == 1);
		urls.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		BaiduMap map = map(main);
		// The searched place is drawn with map_find_icon, and its position must equal the
		// coordinates picked in the search list to within 1e-9.
		waitFor(() -> markers(map, R.drawable.map_find_icon).size() == 1);
		Marker found = markers(map, R.drawable.map_find_icon).get(0);
		assertEquals(30.5796, found.getPosition().latitude, 1e-9);
		assertEquals(104.0812, found.getPosition().longitude, 1e-9);
		// Eight overlays means the seven nearby markers are kept and the found place is added
		// beside them.
		assertEquals(8, map.getOverlays().size());
	}

	// 侧边栏；未登录时入口去登录页面（关于除外），登录后显示昵称、余额、认证标记，各入口打开对应页面
	@Test
	public void sideMenuEntries() throws Exception {
		MainActivity main = startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.left_notLogin_tv).getVisibility());
		// While logged out, settings and feedback lead to LoginActivity, but About opens directly.
		assertEquals(LoginActivity.class.getName(), opens(main.findViewById(R.id.left_set_tv)));
		assertEquals(LoginActivity.class.getName(), opens(main.findViewById(R.id.left_fb_tv)));
		assertEquals(AboutActivity.class.getName(), opens(main.findViewById(R.id.left_about_tv)));
		// Grid cell 1 also goes to login while logged out.
		assertEquals(LoginActivity.class.getName(), gridOpens(main, 1));
		main = loginFromMain();
		assertEquals(View.GONE, main.findViewById(R.id.left_notLogin_tv).getVisibility());
		assertEquals("张三", text(main, R.id.left_name_tv));
		assertEquals("余额：200.00元", text(main, R.id.left_blance_tv));
		TextView name = main.findViewById(R.id.left_name_tv);
		// Index 2 of getCompoundDrawables is the right-hand drawable, and the shadow reports which
		// resource created it.
		assertEquals(R.drawable.wrz_icon, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
		Class<?>[] grid = { RechargeActivity.class, CarControlActivity.class, MsgListActivity.class, OrderListActivity.class, FinanceListActivity.class };
		// Grid positions 0 to 4 must open the listed activities in this exact order.
		for (int i = 0; i < grid.length; i++) {
			assertEquals(grid[i].getName(), gridOpens(main, i));
		}
		assertEquals(SetActivity.class.getName(), opens(main.findViewById(R.id.left_set_tv)));
		assertEquals(AboutActivity.class.getName(), opens(main.findViewById(R.id.left_about_tv)));
		assertEquals(FeedbackActivity.class.getName(), opens(main.findViewById(R.id.left_fb_tv)));
		assertEquals(PersonalActivity.class.getName(), opens(main.findViewById(R.id.left_top_relative)));
	}

	/**
	 * Fetches the BaiduMap from the MapView on each call, so callers always see the map the
	 * activity currently holds.
	 */
	private static BaiduMap map(MainActivity main) {
		return ((MapView) main.findViewById(R.id.mainMapView)).getMap();
	}

	/**
	 * Keeps only overlays that are Markers whose icon resource id equals icon, in getOverlays
	 * order. Other overlay types are skipped, so the result can be empty.
	 */
	private static List<Marker> markers(BaiduMap map, int icon) {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker && ((Marker) o).getIcon().getResourceId() == icon) {
				list.add((Marker) o);
			}
		}
		return list;
	}

	/**
	 * Returns the first Marker whose latitude equals lat exactly. If none matches, it throws an
	 * AssertionError naming that latitude, so the test fails at the lookup and not later on a
	 * null.
	 */
	private static Marker marker(BaiduMap map, double lat) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker && ((Marker) o).getPosition().latitude == lat) {
				return (Marker) o;
			}
		}
		throw new AssertionError("没有纬度 " + lat + " 的标注");
	}

	/** 列表每一行某个文字 */
	private static List<String> rows(AdapterView<?> list, int id) {
		// Each position is rendered with getView and a null convertView, so every item is counted
		// even when the ListView is hidden or has not been laid out.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	/**
	 * Clicks the view and returns the component class name of the next started intent, which fails
	 * with an exception if the click started nothing.
	 */
	private String opens(View v) {
		v.performClick();
		return next().getComponent().getClassName();
	}

	private String gridOpens(MainActivity main, int position) {
		((AdapterView<?>) main.findViewById(R.id.leftMenuGv)).performItemClick(null, position, position);
		return next().getComponent().getClassName();
	}
}
