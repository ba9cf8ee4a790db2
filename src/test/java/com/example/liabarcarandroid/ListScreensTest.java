/*
 * Robolectric scenarios for the side-bar screens: finance, messages, orders and recharge. Each
 * test logs in from the main screen, opens a screen through menu(), and waits until the list holds
 * the expected number of data rows. The lists wrap their adapter with a header at position 0 and a
 * load-more footer at the end. That is why row() counts data rows from 1, footer() takes the last
 * adapter item, and pull() fakes the drag that triggers a refresh. Pay and recharge flows first
 * fail, then succeed once stub("pay?...") enables payment for the user on the server double, and
 * the new balance is then checked in three places.
 */
package com.example.liabarcarandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvarel.common.base.JalvaRelApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** 财务、消息、订单、充值：分页与刷新、订单和消息的状态、支付结果提示、充值的检查 */
public class ListScreensTest extends AppTestBase {

	/** 统计（各门店余额、押金），明细（消费 -、充值 +），加载更多 3 -> 4，下拉刷新回到 3 */
	@Test
	public void financeStatisticsDetailsPagingAndRefresh() throws Exception {
		MainActivity main = loginFromMain();
		// Index 4 is the finance entry in menu()'s numbering.
		menu(main, 4);
		FinanceListActivity fin = open(FinanceListActivity.class, next());
		ListView stati = fin.findViewById(R.id.statiList);
		waitFor(() -> rows(stati) == 2);
		// Row 1 is the first store, because row 0 is the header.
		assertEquals("猎吧租车天府广场店", text(row(stati, 1), R.id.stati_name_tv));
		assertEquals("余额：   150.00", text(row(stati, 1), R.id.stati_balance_tv));
		assertEquals("押金：   500.00", text(row(stati, 1), R.id.stati_deposit_tv));
		assertEquals("余额：   50.00", text(row(stati, 2), R.id.stati_balance_tv));

		click(fin, R.id.finance_detail_rb);
		ListView list = fin.findViewById(R.id.financeList);
		// The detail tab switches which list is visible instead of refilling the statistics list.
		assertEquals(View.GONE, stati.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		waitFor(() -> rows(list) == 3);
		assertEquals("消费", text(row(list, 1), R.id.item_type_tv));
		assertEquals("-120.00元", text(row(list, 1), R.id.item_cash_tv));
		assertEquals("余额：200.00元", text(row(list, 1), R.id.item_balance_tv));
		assertEquals("充值", text(row(list, 3), R.id.item_type_tv));
		assertEquals("+170.00元", text(row(list, 3), R.id.item_cash_tv));
		// 点底部加载更多：第 4 行接在后面
		footer(list).performClick();
		waitFor(() -> rows(list) == 4);
		assertEquals("+177.50元", text(row(list, 4), R.id.item_cash_tv));
		assertEquals("余额：177.50元", text(row(list, 4), R.id.item_balance_tv));
		// 下拉刷新：重新从第一页开始
		pull(list);
		waitFor(() -> rows(list) == 3);
		assertEquals("-120.00元", text(row(list, 1), R.id.item_cash_tv));
	}

	/** 消息分页、未读/已读显示，点开详情后该行变为已读，刷新后服务器也记为已读 */
	@Test
	public void messagesListDetailMarksRead() throws Exception {
		MainActivity main = loginFromMain();
		menu(main, 2);
		MsgListActivity msgs = open(MsgListActivity.class, next());
		ListView list = msgs.findViewById(R.id.msgList);
		waitFor(() -> rows(list) == 3);
		assertEquals("新增充电站上线", text(row(list, 1), R.id.item_msgTitle_tv));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_msgStatus_tv).getVisibility());// 未读
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.item_msgStatus_tv).getVisibility());// 已读

		// Position 1 with row id 0, because the header shifts positions by one.
		list.performItemClick(row(list, 1), 1, 0);
		MsgDetailActivity detail = open(MsgDetailActivity.class, next());
		waitFor(() -> text(detail, R.id.detail_content_tv).equals("顺城大街充电站已上线，欢迎使用。"));
		assertEquals("新增充电站上线", text(detail, R.id.detail_title_tv));
		// The list row turns read as soon as the detail opens, before any reload.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_msgStatus_tv).getVisibility());

		footer(list).performClick();
		waitFor(() -> rows(list) == 4);
		assertEquals("欢迎使用猎吧租车", text(row(list, 4), R.id.item_msgTitle_tv));
		pull(list);
		waitFor(() -> rows(list) == 3);
		// Row 1 still shows as read after a fresh load, so the server recorded it. Row 2 stays
		// unread.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_msgStatus_tv).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.item_msgStatus_tv).getVisibility());
	}

	/** 进程被杀后恢复的消息详情（列表页已不在）：凭列表发出的意图照样显示 */
	@Test
	public void messageDetailRestoredWithoutList() throws Exception {
		MainActivity main = loginFromMain();
		menu(main, 2);
		ListView list = open(MsgListActivity.class, next()).findViewById(R.id.msgList);
		waitFor(() -> rows(list) == 3);
		// Row 2, id 1. The intent is captured before the list's static instance is cleared.
		list.performItemClick(row(list, 2), 2, 1);
		Intent sent = next();
		MsgListActivity.instance = null;// 新进程里列表页的静态字段为空
		MsgDetailActivity detail = open(MsgDetailActivity.class, sent);
		waitFor(() -> text(detail, R.id.detail_content_tv).startsWith("春节期间各门店"));
		assertEquals("春节期间门店营业时间调整", text(detail, R.id.detail_title_tv));
		// The expected time uses the same pattern in the JVM's default zone, so the check holds in
		// any time zone.
		assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(1737100800000L)),
				text(detail, R.id.detail_time_tv));
	}

	/** 未支付订单的详情显示支付按钮；未开通支付时提示余额不足，开通后支付成功，余额更新到内存、数据库和侧边栏 */
	@Test
	public void orderDetailAndPay() throws Exception {
		MainActivity main = loginFromMain("13800000002", "654321");
		// This user has exactly one order.
		OrderListActivity orders = openOrders(main, 1);
		ListView list = orders.findViewById(R.id.orderList);
		assertEquals("等待支付", text(row(list, 1), R.id.item_status_tv));
		assertEquals("未支付", text(row(list, 1), R.id.item_orderStatus_tv));
		assertEquals("60.00元", text(row(list, 1), R.id.item_money_tv));

		OrderDetailActivity detail = openDetail(list, 1);
		assertEquals("等待支付", text(detail, R.id.detail_status_tv));
		assertEquals("60.00元", text(detail, R.id.detail_zfSum_tv));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_submit_btn).getVisibility());

		click(detail, R.id.detail_submit_btn);
		// Payment is not enabled yet, so the attempt fails and the detail stays open.
		waitToast(str(R.string.order_detail_pay_failure_title1));
		assertFalse(detail.isFinishing());

		stub("pay?mobile=13800000002");
		click(detail, R.id.detail_submit_btn);
		waitToast(str(R.string.order_detail_pay_success_title));
		assertTrue(detail.isFinishing());
		// The list row behind the detail reflects the payment without a manual refresh.
		assertEquals("订单已完成", text(row(list, 1), R.id.item_status_tv));
		assertEquals("已支付", text(row(list, 1), R.id.item_orderStatus_tv));
		// The balance after paying the 60.00 order.
		assertBalance(main, "40.00");
	}

	/** 订单状态显示（已支付、线下支付）与分页；已完成的订单不显示支付按钮 */
	@Test
	public void orderStatusesAndPaging() throws Exception {
		MainActivity main = loginFromMain();
		// The first page holds three orders.
		OrderListActivity orders = openOrders(main, 3);
		ListView list = orders.findViewById(R.id.orderList);
		assertEquals("订单已完成", text(row(list, 1), R.id.item_status_tv));
		assertEquals("已支付", text(row(list, 1), R.id.item_orderStatus_tv));
		assertEquals("已支付(线下)", text(row(list, 2), R.id.item_orderStatus_tv));
		footer(list).performClick();
		waitFor(() -> rows(list) == 4);

		OrderDetailActivity paid = openDetail(list, 1);
		assertEquals("已完成", text(paid, R.id.detail_status_tv));
		assertEquals("120.00元", text(paid, R.id.detail_zfSum_tv));
		assertEquals("余额支付", text(paid, R.id.detail_zfRemark_tv));
		assertEquals(View.GONE, paid.findViewById(R.id.detail_submit_btn).getVisibility());
		OrderDetailActivity offline = openDetail(list, 2);
		assertEquals("已完成(线下)", text(offline, R.id.detail_status_tv));
		assertEquals(View.GONE, offline.findViewById(R.id.detail_submit_btn).getVisibility());
	}

	/** 同一订单开着两个详情：一个付完后，另一个再付得到“已支付”并关闭 */
	@Test
	public void payingAPaidOrderSaysPaid() throws Exception {
		MainActivity main = loginFromMain("13800000002", "654321");
		ListView list = openOrders(main, 1).findViewById(R.id.orderList);
		// Two details of the same order, each built from its own recorded intent.
		OrderDetailActivity first = openDetail(list, 1), second = openDetail(list, 1);
		stub("pay?mobile=13800000002");
		click(first, R.id.detail_submit_btn);
		waitToast(str(R.string.order_detail_pay_success_title));
		click(second, R.id.detail_submit_btn);
		// The order is already paid by the time of this attempt, so it gets the already-paid
		// answer and closes.
		waitToast(str(R.string.order_detail_pay_failure_title2));
		assertTrue(second.isFinishing());
		assertEquals("已支付", text(row(list, 1), R.id.item_orderStatus_tv));
	}

	/** 经门店列表选门店，金额，支付方式二选一；未开通支付时失败，开通后成功，余额更新 */
	@Test
	public void rechargeThroughStorePick() throws Exception {
		MainActivity main = loginFromMain();
		menu(main, 0);
		RechargeActivity recharge = open(RechargeActivity.class, next());
		click(recharge, R.id.recharge_store_btn);
		// The store picker is started for a result. The test builds it from that intent and later
		// hands its result back by hand.
		IntentForResult pick = shadowOf(recharge).getNextStartedActivityForResult();
		BusiListActivity busi = open(BusiListActivity.class, pick.intent);
		ListView stores = busi.findViewById(R.id.storeList);
		waitFor(() -> stores.getAdapter().getCount() == 2);
		// Row 1's view is kept so it can be reused as convertView for row 0 below.
		View recycled = stores.getAdapter().getView(1, null, stores);
		assertEquals("猎吧租车天府广场店", text(stores.getAdapter().getView(0, null, stores), R.id.list_storeName_tv));
		// Clicking a row's view selects that store.
		stores.getAdapter().getView(0, null, stores).performClick();
		stores.getAdapter().getView(0, recycled, stores);// 滚动时春熙路店那一行的视图回收给选中的天府广场店
		// Confirm only finishes the picker if the selection survived the view being reused.
		click(busi, R.id.store_confirm_btn);
		assertTrue(busi.isFinishing());
		// Hands the picker's result code and intent to the recharge screen, as the system would.
		shadowOf(recharge).receiveResult(pick.intent, shadowOf(busi).getResultCode(), shadowOf(busi).getResultIntent());
		assertEquals("猎吧租车天府广场店", text(recharge, R.id.recharge_store_tv));
		assertEquals("500.00", text(recharge, R.id.recharge_deposit_tv));

		type(recharge, R.id.recharge_money_et, "50");
		// Checking one payment box leaves the other unchecked, so exactly one method is chosen.
		click(recharge, R.id.recharge_wx_cb);
		assertTrue(((CheckBox) recharge.findViewById(R.id.recharge_wx_cb)).isChecked());
		assertFalse(((CheckBox) recharge.findViewById(R.id.recharge_zfb_cb)).isChecked());
		click(recharge, R.id.recharge_submit_btn);
		waitToast(str(R.string.recharge_request_failure_title));
		assertFalse(recharge.isFinishing());

		stub("pay?mobile=13800000001");
		click(recharge, R.id.recharge_submit_btn);
		waitToast("充值成功");
		assertTrue(recharge.isFinishing());
		// The balance after the 50 recharge.
		assertBalance(main, "250.00");
	}

	/** 充值的检查：没选门店、门店列表里没选就确认、金额为空或为 0，都不提交 */
	@Test
	public void rechargeRefusesMissingStoreOrAmount() throws Exception {
		MainActivity main = loginFromMain();
		menu(main, 0);
		RechargeActivity recharge = open(RechargeActivity.class, next());
		type(recharge, R.id.recharge_money_et, "50");
		click(recharge, R.id.recharge_submit_btn);
		// No store has been chosen, so the app refuses with a toast and sends no request.
		assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());

		click(recharge, R.id.recharge_store_btn);
		IntentForResult pick = shadowOf(recharge).getNextStartedActivityForResult();
		BusiListActivity busi = open(BusiListActivity.class, pick.intent);
		ListView stores = busi.findViewById(R.id.storeList);
		waitFor(() -> stores.getAdapter().getCount() == 2);
		// Comparing counts proves that confirm showed exactly one new toast, not a leftover one.
		int shown = ShadowToast.shownToastCount();
		click(busi, R.id.store_confirm_btn);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
		assertFalse(busi.isFinishing());

		// A store result is delivered directly, so only the amount checks remain.
		shadowOf(recharge).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("userId", "102").putExtra("name", "猎吧租车春熙路店").putExtra("deposit", "0.00"));
		// An empty amount and zero both get the same prompt.
		for (String money : new String[] { "", "0" }) {
			type(recharge, R.id.recharge_money_et, money);
			click(recharge, R.id.recharge_submit_btn);
			assertEquals(str(R.string.recharge_input_money_title), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(recharge.isFinishing());
	}

	// ---------------------------------------------------------------- 小工具

	/** 点侧边栏菜单第 i 项（0 充值 … 4 财务） */
	private void menu(MainActivity main, int i) {
		GridView gv = main.findViewById(R.id.leftMenuGv);
		// The clicked view is built from the adapter, so the grid's laid-out children are not
		// needed.
		gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
	}

	private OrderListActivity openOrders(MainActivity main, int count) throws InterruptedException {
		menu(main, 3);
		OrderListActivity orders = open(OrderListActivity.class, next());
		ListView list = orders.findViewById(R.id.orderList);
		// count is the number of data rows expected on the first page.
		waitFor(() -> rows(list) == count);
		return orders;
	}

	/** 点订单列表第 pos 行，打开详情并等它回来 */
	private OrderDetailActivity openDetail(ListView list, int pos) throws InterruptedException {
		// Adapter position pos maps to row id pos - 1 because of the header.
		list.performItemClick(row(list, pos), pos, pos - 1);
		OrderDetailActivity detail = open(OrderDetailActivity.class, next());
		waitFor(() -> text(detail, R.id.detail_status_tv).length() > 0);
		return detail;
	}

	/** 余额：内存、user_info、侧边栏 */
	private void assertBalance(MainActivity main, String balance) {
		assertEquals(balance, JalvaRelApplication.gAppContext.balance);
		// The row with isLogin '0' is the logged-in user, and its stored text must equal the
		// in-memory balance.
		try (Cursor c = JalvaRelApplication.gAppContext.getmDBHelper().querySql("select balance from user_info where isLogin='0'")) {
			assertTrue(c.moveToFirst());
			assertEquals(balance, c.getString(0));
		}
		assertEquals("余额：" + balance + "元", text(main, R.id.left_blance_tv));
	}

	/** XListView 的数据行数（去掉头部和底部） */
	private static int rows(ListView list) {
		// For example, a header, three data rows and a footer give an adapter count of 5 and a
		// result of 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 第 pos 行（XListView 第 0 行是头部） */
	private static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	private static View footer(ListView list) {
		// The last adapter position is the load-more footer.
		return row(list, list.getAdapter().getCount() - 1);
	}

	/** 在列表上往下拉再松开 */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a move to y 900 within 50 ms, then up at 900: a downward drag the list
		// treats as pull-to-refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
	}
}
