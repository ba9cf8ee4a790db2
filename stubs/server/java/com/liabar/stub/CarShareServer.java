/*
 * 猎吧租车服务器的替身（stand-in）。
 * 真正的服务器（登录注册、计费支付、向车辆下发指令）在这里无法获得，也不重建：
 * 这只是一个让 App 能跑起来的普通替身 —— JDK 自带的 HttpServer，只监听 127.0.0.1，
 * 内存中的状态由 classpath 上的 /carshare.json 播种；每个路径都按请求和当前状态作答，
 * 字段取自 App 中调用它的代码（调用方就是规格），没有写死的回答。
 * 计费（car/orderPay.do、account/recharge.do）一律答“未支付”，除非测试自己调用 /stub/pay。
 *
 * Plain stand-in for the LiaBar car-share server (sign-in, billing, car commands), not a rebuild.
 * Request: the JSON in the "data" query parameter (or form field "data"); the user by the "token" header.
 * Paths: /app/... (Constant.serverUrl), /web/user_photo.do (Constant.liabarUrl), /pic/<name> (pictures).
 * Test-only admin paths: /stub/pay?mobile=M, /stub/smscode?mobile=M, /stub/version?code=N, /stub/kept, /stub/reset.
 */
package com.liabar.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CarShareServer {

	private static final double RADIUS = 10000;// 附近搜索半径（米）
	private static final String[] PIC_KEYS = { "pic", "imgUrl", "frontPic", "backPic" };
	private static final Object LOCK = new Object();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static String base;// http://127.0.0.1:PORT/
	// 状态
	private static int pageSize;
	private static JSONObject version;
	private static List<JSONObject> users, stores, places, orders, messages, finance;
	private static final List<JSONObject> feedback = new ArrayList<JSONObject>(), reports = new ArrayList<JSONObject>();
	private static final Map<String, String> tokens = new HashMap<String, String>();// token -> 手机号
	private static final Map<String, String> smsCodes = new HashMap<String, String>();// 手机号 -> 最后一条验证码
	private static final Set<String> paying = new HashSet<String>();// 测试允许支付的账号
	private static final Map<String, byte[]> pics = new HashMap<String, byte[]>();
	private static int seq, picSeq;// 订单号、图片号

	/** 启动替身（每个 JVM 一次），返回 http://127.0.0.1:PORT/ */
	public static synchronized String start() {
		String set = System.getProperty("liabar.serverUrl");
		if (set != null) {
			return set.endsWith("app/") ? set.substring(0, set.length() - 4) : set;
		}
		try {
			final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			synchronized (LOCK) {
				seed();
			}
			server.createContext("/", CarShareServer::handle);
			server.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "carshare-stub");
				t.setDaemon(true);
				return t;
			}));
			// 分发线程继承启动线程的 daemon 属性：从守护线程里启动，JVM 才能退出
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException("car-share stand-in did not start", e);
		}
		System.setProperty("liabar.serverUrl", base + "app/");
		System.setProperty("liabar.liabarUrl", base + "web/");
		return base;
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			Object r;
			synchronized (LOCK) {
				r = route(path, q, body, ex.getRequestHeaders());
			}
			if (r == null) {
				code = 404;
				type = "text/plain; charset=utf-8";
				out = "not found".getBytes(StandardCharsets.UTF_8);
			} else if (r instanceof byte[]) {
				type = path.startsWith("/pic/") ? "image/png" : "application/vnd.android.package-archive";
				out = (byte[]) r;
			} else if (r instanceof String) {
				type = (path.startsWith("/stub/") ? "text/plain" : "text/html") + "; charset=utf-8";
				out = ((String) r).getBytes(StandardCharsets.UTF_8);
			} else {
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			type = "text/plain; charset=utf-8";
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Object route(String path, Map<String, String> q, byte[] body, Headers h) throws Exception {
		if (path.startsWith("/pic/")) {
			return pics.get(path.substring(5));
		}
		if (path.startsWith("/stub/")) {
			return admin(path.substring(6), q);
		}
		if (path.equals("/web/user_photo.do")) {
			return userPhoto(body);
		}
		if (!path.startsWith("/app/")) {
			return null;
		}
		String p = path.substring(5);
		JSONObject u = tokens.containsKey(h.getFirst("token")) ? user(tokens.get(h.getFirst("token"))) : null;
		switch (p) {
		case "report/add.do":
			return report(u, h.getFirst("Content-Type"), body);
		case "platform/uploadPic.do":
			return body.length == 0 ? flag("1") : flag("0").put("pic", keepPic("id", body));
		case "platform/about.do":
			return page("关于猎吧租车", "猎吧租车是一个新能源汽车分时租赁平台：在 App 里查找附近的车辆、停车场和充电站，预约、用车、还车、支付一步完成。", "客服电话：400-800-0000");
		case "platform/xieyi.do":
			return page("猎吧租车用户协议", "一、用户注册时须提供本人真实的手机号码，并对账号下的一切行为负责。", "二、用车前须完成实名认证，并按门店规定缴纳押金。", "三、用车费用按车辆的计费方式（分钟和公里、小时、天、周、月、半年）结算，还车后从门店余额中支付。", "四、车辆故障或事故请立即通过 App 的故障报告或客服电话告知平台。");
		case "platform/apk.do":
			return apk();
		}
		JSONObject in = data(q, body);
		switch (p) {
		case "user/login.do":
			return login(in);
		case "user/register.do":
			return register(in);
		case "user/sms.do":
			return sms(in);
		case "user/resetPwd.do":
			return resetPwd(in);
		case "search/list.do":
			return nearby(in);
		case "search/search.do":
			return searchStores(in, u);
		case "search/inf.do":
			return placeInf(in);
		case "car/realGps.do":
			return realGps(in);
		case "platform/version.do":
			return flag("0").put("versionCode", version.getInt("versionCode")).put("versionName", version.getString("versionName"))
					.put("remark", version.getString("remark")).put("url", base + "app/platform/apk.do");
		case "sms/add.do":
			return addFeedback(in, u);
		case "account/recharge.do":
			return recharge(in, u != null ? u : user(in.optString("mobile")));
		}
		if (u == null) {// 以下路径需要登录（token 头）
			return isKnown(p) ? flag("-1") : null;
		}
		switch (p) {
		case "user/inf.do":
			return flag("0").put("results", userInf(u));
		case "user/update.do":
			return updateUser(in, u);
		case "user/freeList.do":
			return freeList(u);
		case "account/list.do":
			return financeList(in, u);
		case "car/subscribe.do":
			return subscribe(in, u);
		case "car/rent.do":
			return rent(u);
		case "car/backCar":
			return backCar(in, u);
		case "cmd/sent.do":
			return sendCmd(in, u);
		case "car/orders.do":
			return orderList(in, u);
		case "car/orderInf.do":
			return orderInf(in, u);
		case "car/orderPay.do":
			return orderPay(in, u);
		case "sms/list.do":
			return msgList(in, u);
		case "sms/inf.do":
			return msgInf(in, u);
		}
		return null;
	}

	private static boolean isKnown(String p) {
		return p.matches("user/(inf|update|freeList)\\.do|account/list\\.do|car/(subscribe|rent|orders|orderInf|orderPay)\\.do|car/backCar|cmd/sent\\.do|sms/(list|inf)\\.do");
	}

	// ---------------------------------------------------------------- 用户

	/** 登录：0 成功，1 密码错误，2 用户不存在 */
	private static JSONObject login(JSONObject in) throws JSONException {
		JSONObject u = user(in.optString("mobile"));
		if (u == null) {
			return flag("2");
		}
		if (!u.getString("pwd").equals(in.optString("pwd"))) {
			return flag("1");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.values().remove(u.getString("mobile"));// 新登录顶掉旧 token
		tokens.put(token, u.getString("mobile"));
		return flag("0").put("token", token).put("imgUrl", u.getString("imgUrl")).put("freeCount", balance(u))
				.put("name", u.getString("name")).put("type", u.getInt("type"));
	}

	/** 注册：0 成功，1 手机号已注册，2 资料不全或未给这个手机号发过验证码，3 验证码错误 */
	private static JSONObject register(JSONObject in) throws JSONException {
		String mobile = in.optString("mobile");
		if (user(mobile) != null) {
			return flag("1");
		}
		if (!isMobile(mobile) || in.optString("pwd").isEmpty() || !smsCodes.containsKey(mobile)) {
			return flag("2");
		}
		if (!smsCodes.get(mobile).equals(in.optString("code"))) {
			return flag("3");
		}
		users.add(new JSONObject().put("mobile", mobile).put("pwd", in.getString("pwd")).put("name", mobile.substring(0, 3) + "****" + mobile.substring(7))
				.put("realName", "").put("type", 0).put("imgUrl", "").put("frontPic", "").put("backPic", "").put("accounts", new JSONArray()));
		return flag("0");
	}

	/** 短信验证码（由服务器生成）：type 0 注册（2 = 已注册），type 1 找回密码（1 = 未注册）；3 手机号不对 */
	private static JSONObject sms(JSONObject in) throws JSONException {
		String mobile = in.optString("mobile");
		if (!isMobile(mobile)) {
			return flag("3");
		}
		boolean known = user(mobile) != null;
		int type = in.optInt("type", 0);
		if (type == 0 && known) {
			return flag("2");
		}
		if (type == 1 && !known) {
			return flag("1");
		}
		smsCodes.put(mobile, String.valueOf(100000 + RANDOM.nextInt(900000)));
		return flag("0");
	}

	/** 重设密码：0 成功，1 失败（未注册、没发过验证码或密码为空），2 验证码错误 */
	private static JSONObject resetPwd(JSONObject in) throws JSONException {
		JSONObject u = user(in.optString("mobile"));
		if (u == null || !smsCodes.containsKey(u.getString("mobile")) || in.optString("pwd").isEmpty()) {
			return flag("1");
		}
		if (!smsCodes.get(u.getString("mobile")).equals(in.optString("code"))) {
			return flag("2");
		}
		u.put("pwd", in.getString("pwd"));
		return flag("0");
	}

	private static JSONObject userInf(JSONObject u) throws JSONException {
		return new JSONObject().put("mobile", u.getString("mobile")).put("realName", u.getString("realName")).put("name", u.getString("name"))
				.put("type", u.getInt("type")).put("imgUrl", u.getString("imgUrl")).put("freeCount", balance(u))
				.put("frontPic", u.getString("frontPic")).put("backPic", u.getString("backPic"));
	}

	/** 修改资料：已认证（type 2、3）的证件类型不再改 */
	private static JSONObject updateUser(JSONObject in, JSONObject u) throws JSONException {
		if (in.optString("name").trim().isEmpty()) {
			return flag("1");
		}
		u.put("name", in.getString("name")).put("realName", in.optString("realName"));
		for (String k : new String[] { "frontPic", "backPic" }) {
			if (in.has(k)) {
				u.put(k, in.getString(k));
			}
		}
		int type = in.optInt("type", -1);
		if (u.getInt("type") < 2 && (type == 0 || type == 1)) {
			u.put("type", type);
		}
		return flag("0");
	}

	/** 头像上传（liabarUrl）：正文 "mobile=<m>&photos=" 后跟图片字节 */
	private static JSONObject userPhoto(byte[] body) throws JSONException {
		byte[] mark = "&photos=".getBytes(StandardCharsets.US_ASCII);
		int i = indexOf(body, mark, 0);
		String head = new String(body, 0, Math.max(i, 0), StandardCharsets.UTF_8);
		JSONObject u = i > 0 && head.startsWith("mobile=") ? user(head.substring(7)) : null;
		if (u == null || body.length == i + mark.length) {
			return flag("1");
		}
		byte[] img = new byte[body.length - i - mark.length];
		System.arraycopy(body, i + mark.length, img, 0, img.length);
		u.put("imgUrl", keepPic("head", img));
		return flag("0").put("result", u.getString("imgUrl"));
	}

	// ---------------------------------------------------------------- 门店与账户

	/** 每个门店的余额与押金 */
	private static JSONObject freeList(JSONObject u) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray acc = u.getJSONArray("accounts");
		for (int i = 0; i < acc.length(); i++) {
			JSONObject a = acc.getJSONObject(i);
			rows.put(new JSONObject().put("userId", a.getString("storeId")).put("name", store(a.getString("storeId")).getString("name"))
					.put("freeCount", a.getString("freeCount")).put("oregiftCount", a.getString("oregiftCount")));
		}
		return flag("0").put("results", rows);
	}

	/** 财务明细：新的在前，按 nowSize 分页 */
	private static JSONObject financeList(JSONObject in, JSONObject u) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : finance) {
			if (f.getString("mobile").equals(u.getString("mobile"))) {
				rows.add(new JSONObject(f.toString()).put("name", store(f.getString("storeId")).getString("name")));
			}
		}
		rows.sort((a, b) -> Long.compare(b.optLong("addTime"), a.optLong("addTime")));
		return flag("0").put("results", page(rows, in.optInt("nowSize", 0)));
	}

	/** 按关键字查门店（名称或地址），近的在前；balance 为押金（登录用户在该店的押金，否则门店规定的押金） */
	private static JSONObject searchStores(JSONObject in, JSONObject u) throws JSONException {
		String word = in.optString("keyWord").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : stores) {
			if (s.getString("name").contains(word) || s.getString("address").contains(word)) {
				JSONObject a = u == null ? null : account(u, s.getString("userId"), false);
				rows.add(new JSONObject(s.toString()).put("balance", a != null ? a.getString("oregiftCount") : s.getString("deposit")));
			}
		}
		sortByDistance(rows, in);
		return flag("0").put("results", new JSONArray(rows));
	}

	/** 充值：0 成功（freeCount 为新的总余额），1 未支付，2 门店或金额不对 */
	private static JSONObject recharge(JSONObject in, JSONObject u) throws JSONException {
		if (u == null) {
			return flag("-1");
		}
		String storeId = in.optString("storeId", in.optString("userId"));
		double money = in.optDouble("money", 0);
		if (store(storeId) == null || !(money > 0)) {
			return flag("2");
		}
		if (!paying.contains(u.getString("mobile"))) {
			return flag("1");
		}
		JSONObject a = account(u, storeId, true);
		a.put("freeCount", money(Double.parseDouble(a.getString("freeCount")) + money));
		addFinance(u, storeId, "1", money);
		return flag("0").put("freeCount", balance(u));
	}

	// ---------------------------------------------------------------- 车辆、停车场、充电站

	/** 附近：type -1 全部，userId -1 全部门店；已被预约的车不列出；近的在前；带 nowSize 时分页 */
	private static JSONObject nearby(JSONObject in) throws JSONException {
		int type = in.optInt("type", -1);
		String store = in.optString("userId", "-1");
		double lat = in.optDouble("lat"), lng = in.optDouble("lng");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : places) {
			if ((type != -1 && p.getInt("type") != type) || (!store.equals("-1") && !store.isEmpty() && !store.equals(p.getString("userId")))
					|| p.has("renter") || (!Double.isNaN(lat) && !Double.isNaN(lng) && distance(lat, lng, p) > RADIUS)) {
				continue;
			}
			rows.add(pub(p));
		}
		sortByDistance(rows, in);
		return flag("0").put("results", in.has("nowSize") ? page(rows, in.optInt("nowSize")) : new JSONArray(rows));
	}

	/** 详情：id 与 type 都要对上，否则 1 */
	private static JSONObject placeInf(JSONObject in) throws JSONException {
		JSONObject p = place(in.optString("id"));
		if (p == null || (in.has("type") && p.getInt("type") != in.optInt("type"))) {
			return flag("1");
		}
		return flag("0").put("results", pub(p));
	}

	/** 预约：0 成功，1 车辆不可约，2 已有进行中的订单，3 该门店余额不足，4 有未支付的订单 */
	private static JSONObject subscribe(JSONObject in, JSONObject u) throws JSONException {
		JSONObject car = place(in.optString("carId"));
		String mobile = u.getString("mobile");
		if (userOrder(u, "0") != null) {
			return flag("2");
		}
		if (userOrder(u, "1") != null) {
			return flag("4");
		}
		if (car == null || car.getInt("type") != 2 || car.has("renter")) {
			return flag("1");
		}
		JSONObject a = account(u, car.getString("userId"), false);
		if (a == null || Double.parseDouble(a.getString("freeCount")) <= 0) {
			return flag("3");
		}
		String id = String.valueOf(++seq);
		long now = System.currentTimeMillis();
		JSONObject o = new JSONObject().put("orderId", id).put("mobile", mobile).put("carId", car.getString("id")).put("startTime", String.valueOf(now))
				.put("totalKm", "0").put("status", "0").put("payTime", "0").put("payDesc", "");
		orders.add(fillOrder(o));
		car.put("renter", mobile);
		return flag("0").put("orderId", id);
	}

	/** 当前租用的车（进行中的订单）；没有则 1 */
	private static JSONObject rent(JSONObject u) throws JSONException {
		JSONObject o = userOrder(u, "0");
		if (o == null) {
			return flag("1");
		}
		JSONObject c = place(o.getString("carId"));
		JSONObject r = new JSONObject().put("carId", c.getString("id")).put("orderId", o.getString("orderId")).put("carName", c.getString("name"))
				.put("lat", c.getDouble("lat")).put("lng", c.getDouble("lng"));
		for (String k : new String[] { "bluetoothId", "bluePwd", "imei", "electic", "kmTotal", "kmKeep" }) {
			r.put(k, c.getString(k));
		}
		return flag("0").put("results", r);
	}

	/** 还车：结算订单（状态 1 等待支付），车辆重新可约；1 = 没有这个进行中的订单 */
	private static JSONObject backCar(JSONObject in, JSONObject u) throws JSONException {
		JSONObject o = userOrder(u, "0");
		if (o == null || !o.getString("orderId").equals(in.optString("orderId")) || !o.getString("carId").equals(in.optString("carId"))) {
			return flag("1");
		}
		o.put("endTime", String.valueOf(System.currentTimeMillis())).put("status", "1");
		fillOrder(o);
		place(o.getString("carId")).remove("renter");
		return flag("0").put("orderId", o.getString("orderId"));
	}

	/** 车辆实时位置（按 imei） */
	private static JSONObject realGps(JSONObject in) throws JSONException {
		for (JSONObject p : places) {
			if (p.optString("imei").equals(in.optString("imei")) && p.optString("imei").length() > 0) {
				return flag("0").put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"));
			}
		}
		return flag("1");
	}

	/** 远程指令：type 0 鸣笛寻车，type 1 开锁（val 0）或锁车（val 1）；只能发给自己正在租用的车 */
	private static JSONObject sendCmd(JSONObject in, JSONObject u) throws JSONException {
		JSONObject o = userOrder(u, "0");
		if (o == null || !o.getString("carId").equals(in.optString("carId"))) {
			return flag("1");
		}
		if (in.optInt("type") == 1) {
			place(o.getString("carId")).put("locked", in.optInt("val") == 1);
		}
		return flag("0");
	}

	// ---------------------------------------------------------------- 订单

	private static JSONObject orderList(JSONObject in, JSONObject u) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getString("mobile").equals(u.getString("mobile"))) {
				rows.add(orderOut(o));
			}
		}
		rows.sort((a, b) -> Long.compare(b.optLong("startTime"), a.optLong("startTime")));
		return flag("0").put("results", page(rows, in.optInt("nowSize", 0)));
	}

	private static JSONObject orderInf(JSONObject in, JSONObject u) throws JSONException {
		JSONObject o = order(u, in.optString("orderId"));
		return o == null ? flag("1") : flag("0").put("results", orderOut(o));
	}

	/** 支付：0 成功（balance 为新的总余额），1 未支付（测试未开通支付或门店余额不足），2 已支付过，3 订单不存在或还在进行中 */
	private static JSONObject orderPay(JSONObject in, JSONObject u) throws JSONException {
		JSONObject o = order(u, in.optString("orderId"));
		if (o == null || o.getString("status").equals("0")) {
			return flag("3");
		}
		if (!o.getString("status").equals("1")) {
			return flag("2");
		}
		JSONObject a = account(u, o.getString("storeId"), false);
		double pay = Double.parseDouble(o.getString("realPay"));
		if (!paying.contains(u.getString("mobile")) || a == null || Double.parseDouble(a.getString("freeCount")) < pay) {
			return flag("1");
		}
		a.put("freeCount", money(Double.parseDouble(a.getString("freeCount")) - pay));
		o.put("status", "2").put("payTime", String.valueOf(System.currentTimeMillis())).put("payDesc", in.optString("payDesc"));
		addFinance(u, o.getString("storeId"), "0", pay);
		return flag("0").put("balance", balance(u));
	}

	/** 按车辆计费方式算出时长、金额；进行中的订单算到此刻 */
	private static JSONObject fillOrder(JSONObject o) throws JSONException {
		JSONObject car = place(o.getString("carId"));
		long start = Long.parseLong(o.getString("startTime"));
		long end = o.has("endTime") ? Long.parseLong(o.getString("endTime")) : System.currentTimeMillis();
		long minutes = Math.max(1, (end - start + 59999) / 60000);
		double km = Double.parseDouble(o.getString("totalKm")), price = Double.parseDouble(car.getString("price"));
		long[] unit = { 1, 60, 1440, 10080, 43200, 259200 };// 分钟、小时、天、周、月、半年
		int rt = car.getInt("rentType");
		double sum = rt == 0 ? price * minutes + Double.parseDouble(car.getString("kmPrice")) * km : price * ((minutes + unit[rt] - 1) / unit[rt]);
		o.put("orderIsn", "LB" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(start)) + String.format(Locale.US, "%06d", Integer.parseInt(o.getString("orderId"))));
		o.put("carName", car.getString("name")).put("storeId", car.getString("userId")).put("totalTime", String.valueOf(minutes))
				.put("accountPay", money(sum)).put("realPay", money(sum)).put("shortDesc", car.getString("name") + "，" + car.getString("customDesc"));
		return o;
	}

	private static JSONObject orderOut(JSONObject o) throws JSONException {
		if (o.getString("status").equals("0")) {
			fillOrder(o);
		}
		JSONObject r = new JSONObject(o.toString());
		r.remove("mobile");
		return r;
	}

	// ---------------------------------------------------------------- 消息、意见、故障

	private static JSONObject msgList(JSONObject in, JSONObject u) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : messages) {
			if (m.getString("mobile").equals(u.getString("mobile"))) {
				rows.add(m);
			}
		}
		rows.sort((a, b) -> Long.compare(b.optLong("addTime"), a.optLong("addTime")));
		return flag("0").put("results", page(rows, in.optInt("nowSize", 0)));
	}

	/** 消息详情，并标为已读（status 1） */
	private static JSONObject msgInf(JSONObject in, JSONObject u) throws JSONException {
		for (JSONObject m : messages) {
			if (m.getString("id").equals(in.optString("id")) && m.getString("mobile").equals(u.getString("mobile"))) {
				m.put("status", "1");
				return flag("0").put("results", m);
			}
		}
		return flag("1");
	}

	private static JSONObject addFeedback(JSONObject in, JSONObject u) throws JSONException {
		if (in.optString("content").trim().isEmpty()) {
			return flag("1");
		}
		feedback.add(new JSONObject().put("mobile", u == null ? "" : u.getString("mobile")).put("content", in.getString("content"))
				.put("addTime", String.valueOf(System.currentTimeMillis())));
		return flag("0");
	}

	/** 故障报告（multipart）：carId、shortDesc 和若干 pic */
	private static JSONObject report(JSONObject u, String contentType, byte[] body) throws JSONException {
		if (u == null) {
			return flag("-1");
		}
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return flag("1");
		}
		String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.US_ASCII), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
		JSONObject r = new JSONObject().put("mobile", u.getString("mobile")).put("carId", "").put("shortDesc", "").put("pics", new JSONArray());
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2, next = indexOf(body, delim, start);
			int split = next < 0 ? -1 : indexOf(body, crlf2, start);
			if (next < 0 || split < 0 || split > next) {
				break;
			}
			String heads = new String(body, start, split - start, StandardCharsets.UTF_8);
			int nameAt = heads.indexOf("name=\"");
			String name = nameAt < 0 ? "" : heads.substring(nameAt + 6, heads.indexOf('"', nameAt + 6));
			byte[] content = new byte[Math.max(0, next - 2 - split - 4)];
			System.arraycopy(body, split + 4, content, 0, content.length);
			if (name.equals("pic")) {
				r.getJSONArray("pics").put(keepPic("report", content));
			} else if (name.equals("carId") || name.equals("shortDesc")) {
				r.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
		if (r.getString("shortDesc").trim().isEmpty()) {
			return flag("1");
		}
		reports.add(r);
		return flag("0");
	}

	// ---------------------------------------------------------------- 测试专用

	private static Object admin(String what, Map<String, String> q) throws Exception {
		String mobile = q.get("mobile");
		switch (what) {
		case "pay":// 这个账号此后能支付（订单支付、充值）
			if (user(mobile) == null) {
				return null;
			}
			paying.add(mobile);
			return "ok";
		case "smscode":// 像短信网关那样给出最后一条验证码
			return smsCodes.get(mobile);
		case "version":// 设置最新版本号
			int code = Integer.parseInt(q.get("code"));
			version.put("versionCode", code).put("versionName", q.containsKey("name") ? q.get("name") : "1." + (code - 1));
			return "ok";
		case "kept":// 收到的故障报告和意见反馈
			return new JSONObject().put("reports", new JSONArray(reports)).put("feedback", new JSONArray(feedback)).toString();
		case "reset":// 回到种子数据
			seed();
			return "ok";
		}
		return null;
	}

	// ---------------------------------------------------------------- 状态

	private static void seed() throws Exception {
		InputStream is = CarShareServer.class.getResourceAsStream("/carshare.json");
		if (is == null) {
			throw new IOException("/carshare.json is not on the classpath");
		}
		JSONObject s = new JSONObject(new String(readAll(is), StandardCharsets.UTF_8));
		pageSize = s.getInt("pageSize");
		version = s.getJSONObject("version");
		users = list(s, "users");
		stores = list(s, "stores");
		places = list(s, "places");
		orders = list(s, "orders");
		messages = list(s, "messages");
		finance = list(s, "finance");
		tokens.clear();
		smsCodes.clear();
		paying.clear();
		feedback.clear();
		reports.clear();
		seq = orders.size();
		for (JSONObject p : places) {// 每一行都带齐列表和气泡读的字段
			JSONObject st = store(p.getString("userId"));
			String[][] defaults = { { "price", "0" }, { "kmPrice", "0" }, { "kmKeep", "0" }, { "serviceTime", "00:00-24:00" }, { "address", "" },
					{ "shortDesc", "" }, { "customDesc", "" }, { "sellerName", st.getString("name") }, { "mobile", st.getString("mobile") }, { "electic", "0" } };
			for (String[] d : defaults) {
				if (!p.has(d[0])) {
					p.put(d[0], d[1]);
				}
			}
			if (!p.has("rentType")) {
				p.put("rentType", 1);
			}
		}
		for (JSONObject o : orders) {
			fillOrder(o);
		}
	}

	private static List<JSONObject> list(JSONObject s, String key) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = s.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			for (String k : PIC_KEYS) {// "/pic/名字" 换成本服务的地址，并生成这张图
				String v = o.optString(k);
				if (v.startsWith("/pic/")) {
					String name = v.substring(5);
					pics.put(name, png(name.hashCode() & 0xffffff | 0x404040));
					o.put(k, base + "pic/" + name);
				}
			}
			l.add(o);
		}
		return l;
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) throws JSONException {
		for (JSONObject o : l) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject user(String mobile) throws JSONException {
		return find(users, "mobile", mobile);
	}

	private static JSONObject store(String id) throws JSONException {
		return find(stores, "userId", id);
	}

	private static JSONObject place(String id) throws JSONException {
		return find(places, "id", id);
	}

	private static JSONObject order(JSONObject u, String id) throws JSONException {
		for (JSONObject o : orders) {
			if (o.getString("orderId").equals(id) && o.getString("mobile").equals(u.getString("mobile"))) {
				return o;
			}
		}
		return null;
	}

	/** 用户某状态（0 进行中，1 等待支付）的订单 */
	private static JSONObject userOrder(JSONObject u, String status) throws JSONException {
		for (JSONObject o : orders) {
			if (o.getString("mobile").equals(u.getString("mobile")) && o.getString("status").equals(status)) {
				return o;
			}
		}
		return null;
	}

	/** 用户在某门店的账户（余额 freeCount、押金 oregiftCount） */
	private static JSONObject account(JSONObject u, String storeId, boolean create) throws JSONException {
		JSONArray acc = u.getJSONArray("accounts");
		for (int i = 0; i < acc.length(); i++) {
			if (acc.getJSONObject(i).getString("storeId").equals(storeId)) {
				return acc.getJSONObject(i);
			}
		}
		if (!create) {
			return null;
		}
		JSONObject a = new JSONObject().put("storeId", storeId).put("freeCount", "0.00").put("oregiftCount", "0.00");
		acc.put(a);
		return a;
	}

	/** 总余额 = 各门店余额之和 */
	private static String balance(JSONObject u) throws JSONException {
		double sum = 0;
		JSONArray acc = u.getJSONArray("accounts");
		for (int i = 0; i < acc.length(); i++) {
			sum += Double.parseDouble(acc.getJSONObject(i).getString("freeCount"));
		}
		return money(sum);
	}

	private static void addFinance(JSONObject u, String storeId, String flowType, double cash) throws JSONException {
		finance.add(new JSONObject().put("mobile", u.getString("mobile")).put("storeId", storeId).put("flowType", flowType)
				.put("cashValue", money(cash)).put("freeCount", balance(u)).put("addTime", String.valueOf(System.currentTimeMillis())));
	}

	/** 对外的地点：去掉内部字段 */
	private static JSONObject pub(JSONObject p) throws JSONException {
		JSONObject r = new JSONObject(p.toString());
		r.remove("renter");
		r.remove("bluePwd");
		r.remove("locked");
		return r;
	}

	// ---------------------------------------------------------------- 工具

	private static JSONObject flag(String f) throws JSONException {
		return new JSONObject().put("flag", f);
	}

	private static boolean isMobile(String m) {
		return m != null && m.matches("1\\d{10}");
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static JSONArray page(List<JSONObject> rows, int nowSize) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, nowSize); i < rows.size() && i < nowSize + pageSize; i++) {
			a.put(rows.get(i));
		}
		return a;
	}

	private static void sortByDistance(List<JSONObject> rows, JSONObject in) {
		final double lat = in.optDouble("lat"), lng = in.optDouble("lng");
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			rows.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
		}
	}

	/** 球面距离（米） */
	private static double distance(double lat, double lng, JSONObject p) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(p.optDouble("lat")), dLa = la2 - la1, dLo = Math.toRadians(p.optDouble("lng") - lng);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** 请求的 JSON：查询参数 data，或表单正文里的 data */
	private static JSONObject data(Map<String, String> q, byte[] body) throws JSONException {
		String d = q.get("data");
		if (d == null && body.length > 0) {
			d = form(new String(body, StandardCharsets.UTF_8)).get("data");
		}
		return d == null || d.trim().isEmpty() ? new JSONObject() : new JSONObject(d);
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private static String page(String title, String... lines) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(title).append("</title></head><body><h3>").append(title).append("</h3>");
		for (String l : lines) {
			sb.append("<p>").append(l).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	private static String keepPic(String prefix, byte[] img) {
		String name = prefix + "-" + (++picSeq) + ".png";
		pics.put(name, img);
		return base + "pic/" + name;
	}

	/** 更新包：按版本号生成的一段字节（zip 文件头开头） */
	private static byte[] apk() throws JSONException {
		byte[] b = new byte[64 * 1024];
		b[0] = 'P';
		b[1] = 'K';
		b[2] = 3;
		b[3] = 4;
		for (int i = 4; i < b.length; i++) {
			b[i] = (byte) (i * 31 + version.getInt("versionCode"));
		}
		return b;
	}

	/** 32x32 纯色 PNG */
	private static byte[] png(int rgb) throws IOException {
		int w = 32;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 255);
				raw.write(rgb >> 8 & 255);
				raw.write(rgb & 255);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw.toByteArray());
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try (InputStream in = is) {
			return in.readAllBytes();
		}
	}
}
