// Stand-in for the app's backend (the real one can't be had here): the server's state, held in memory.
package com.evrorix.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All server state: accounts, sessions, SMS codes, orders with their quotes, price lines and money
 * logs, interactive proposals, notices, payments, and the fixed tables read from data.json. It
 * changes only through the API (see {@link Api}) and through the public methods below, which stand
 * for what the other side of the service does (masters, the platform, the payment gateway).
 * Every access holds the monitor of this object.
 */
public final class Store {

	// ---------------------------------------------------------------- entities

	static final class User {
		final int id;
		String account, password;
		String name = "", nickname = "", sex = "", email = "", qq = "", birthday = "", registTime = "";
		int status = 1, userType = 1, level = 1;
		String avatar = "";
		String address = "", lat = "", lng = "", area = "", serviceType = "", smallCate = "", tag = "";
		String hereAddress = "", hereLat = "", hereLng = "", cityId = "";
		double balance, used, earnest;
		int points, usedPoints;
		String cardId = "", cardImages = "", trueName = "", spreadId = "";
		String wxOpenId = "", wxUnionId = "", qqOpenId = "";
		final List<String> contacts = new ArrayList<>();
		final List<Log> balanceLog = new ArrayList<>(), pointLog = new ArrayList<>();
		final List<PayAccount> payAccounts = new ArrayList<>();
		final List<Withdrawal> withdrawals = new ArrayList<>();
		final List<Msg> messages = new ArrayList<>();
		Master master;

		User(int id, String account, String password) {
			this.id = id;
			this.account = account;
			this.password = password;
		}

		String displayName() {
			return !name.isEmpty() ? name : !nickname.isEmpty() ? nickname : account;
		}

		/** Balance that may be spent: the total less the held earnest, never below 0. */
		double available() {
			return Math.max(0, round(balance - earnest));
		}
	}

	/** Profile of a master (师傅) or service company. */
	static final class Master {
		String companyName = "", service = "", remarks = "", province = "", city = "", address = "";
		int isCompany, did, successOrders;
		double score = 5;
		final List<JSONObject> comments = new ArrayList<>();
	}

	/** A money or points movement; also an order's money log line. */
	static final class Log {
		final int id;
		final String text, time;
		final double amount;

		Log(int id, String text, double amount) {
			this.id = id;
			this.text = text;
			this.amount = round(amount);
			this.time = now();
		}
	}

	static final class PayAccount {
		int id, type, isDefault;
		String accountId = "", accountName = "", bankName = "", bankAddress = "";
	}

	static final class Withdrawal {
		int id, state;
		String addDate, bankName, payOrderNo;
		double amount;
	}

	/** An entry of the user's message list (getmessagelist). */
	static final class Msg {
		int id, joinId, typeId;
		String message, addDate;
	}

	static final class Order {
		int id, userId;
		String orderNo, title = "", addDate, overDate = "", promiseDate = "";
		int mainStatus, status, state, orderType, orderClass, classId, productCount = 1, step;
		String className = "", pcid = "", cityId = "", lng = "", lat = "";
		String address = "", cName = "", ctel = "", clientFloor = "", clientInfo = "0", memo = "", orderDetail = "";
		String productLogo = "", productImages = "", showImgs = "", attImages = "";
		int hasTran, hubId, tranCount;
		String tranOrderId = "", tranSendDate = "", receiptName = "", receiptTel = "", receiptCode = "";
		int masterId, commentEval;
		double price, paid;
		final List<Quote> quotes = new ArrayList<>();
		final List<PriceLine> lines = new ArrayList<>();
		final List<Log> moneyLog = new ArrayList<>();
		final List<String> feedback = new ArrayList<>();
	}

	static final class Quote {
		int id, orderId, masterId, state, status, isOver;
		double price;
		String text = "", addDate;
	}

	/** A price line of an order: info "1" visit fee, "2" materials, "3" other; state 0 = unconfirmed. */
	static final class PriceLine {
		int id, state;
		String info, className, detail = "";
		double amount, lastAmount;
	}

	/**
	 * A proposal between the customer and the order's master: typeId 0 changes the amount of one
	 * price line (price = the change), typeId 1 ends the contract. State 0 waiting, 1 confirmed,
	 * 2 confirmed and waiting for payment, 4 refused, 10 paid.
	 */
	static final class Interaction {
		int id, orderId, typeId, state, senderId, receiverId;
		String className = "", text = "", addDate;
		double amount, price;
	}

	static final class Notice {
		int id, toId, orderId, types;
		String title, content, time;
		final Set<Integer> fetchedBy = new HashSet<>();
	}

	static final class Payment {
		String no;
		int userId, orderId, channel;
		double amount;
		boolean done;
	}

	// ---------------------------------------------------------------- state

	final List<User> users = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Interaction> interactions = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Payment> payments = new ArrayList<>();
	final List<JSONObject> hubs = new ArrayList<>(), products = new ArrayList<>(), feedback = new ArrayList<>();
	final List<String> uploads = new ArrayList<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, String[]> smsCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	final JSONArray classAll, classOther, classPrice, feeClasses;
	final int allVersion, productVersion, priceVersion;
	final Map<String, String> ads = new HashMap<>();
	final Map<String, Integer> helpImages = new HashMap<>();
	final double minWithdraw;
	final String serviceTel;
	int appVersionCode;
	String appVersionName, appUpdateLog;

	Store(JSONObject d) throws JSONException {
		classAll = array(d, "classAll");
		classOther = array(d, "classOther");
		classPrice = array(d, "classPrice");
		feeClasses = array(d, "feeClasses");
		JSONObject v = d.optJSONObject("versions") != null ? d.getJSONObject("versions") : new JSONObject();
		allVersion = v.optInt("allClass", 1);
		productVersion = v.optInt("productClass", 1);
		priceVersion = v.optInt("priceClass", 1);
		JSONObject app = d.optJSONObject("app") != null ? d.getJSONObject("app") : new JSONObject();
		appVersionCode = app.optInt("versionCode", 1);
		appVersionName = app.optString("versionName", "1.0");
		appUpdateLog = app.optString("updateLog", "");
		minWithdraw = d.optDouble("minWithdraw", 10);
		serviceTel = d.optString("serviceTel", "");
		JSONObject a = d.optJSONObject("ads");
		if (a != null)
			for (java.util.Iterator<String> it = a.keys(); it.hasNext();) {
				String k = it.next();
				ads.put(k, a.getString(k));
			}
		JSONObject h = d.optJSONObject("helpImages");
		if (h != null)
			for (java.util.Iterator<String> it = h.keys(); it.hasNext();) {
				String k = it.next();
				helpImages.put(k, h.getInt(k));
			}
		JSONArray us = array(d, "users");
		for (int k = 0; k < us.length(); k++)
			addUser(us.getJSONObject(k), null);
		JSONArray ms = array(d, "masters");
		for (int k = 0; k < ms.length(); k++)
			addMaster(ms.getJSONObject(k));
		JSONArray hs = array(d, "hubs");
		for (int k = 0; k < hs.length(); k++)
			hubs.add(hs.getJSONObject(k));
		JSONArray ps = array(d, "products");
		for (int k = 0; k < ps.length(); k++) {
			JSONObject p = ps.getJSONObject(k);
			User owner = byAccount(p.optString("owner"));
			p.remove("owner");
			p.put("userID", owner == null ? 0 : owner.id);
			products.add(p);
		}
		JSONArray ns = array(d, "notices");
		for (int k = 0; k < ns.length(); k++) {
			JSONObject n = ns.getJSONObject(k);
			addNotice(null, n.optString("title"), n.optString("content"), 0);
		}
	}

	private static JSONArray array(JSONObject d, String key) {
		JSONArray a = d.optJSONArray(key);
		return a != null ? a : new JSONArray();
	}

	/** Reads the data file. */
	static Store load(Path file) throws IOException {
		try {
			return new Store(new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad data file " + file + ": " + e.getMessage(), e);
		}
	}

	private User addUser(JSONObject o, String name) throws JSONException {
		User u = new User(newId(), o.getString("account"), o.getString("password"));
		u.name = o.optString("name", name == null ? "" : name);
		u.nickname = o.optString("nickname", u.name);
		u.sex = o.optString("sex");
		u.email = o.optString("email");
		u.status = o.optInt("status", 1);
		u.userType = o.optInt("userType", 1);
		u.address = o.optString("address");
		u.lat = o.optString("lat");
		u.lng = o.optString("lng");
		u.registTime = o.optString("registTime", now());
		u.trueName = o.optString("trueName");
		u.cardId = o.optString("cardID");
		if (o.has("balance"))
			credit(u, o.getDouble("balance"), "开户余额");
		if (o.has("points"))
			points(u, o.getInt("points"), "开户积分");
		if (o.has("earnest")) {
			if (u.balance < o.getDouble("earnest"))
				credit(u, o.getDouble("earnest") - u.balance, "保证金转入");
			u.earnest = o.getDouble("earnest");
		}
		users.add(u);
		return u;
	}

	// ---------------------------------------------------------------- helpers

	int newId() {
		return ++nextId;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String money(double v) {
		v = round(v);
		return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
	}

	static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, b));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	User byAccount(String account) {
		for (User u : users)
			if (u.account.equals(account))
				return u;
		return null;
	}

	User byId(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	/** A user named by account or by numeric user id. */
	User byAccountOrId(String key) {
		User u = byAccount(key);
		if (u == null && key != null && key.matches("\\d{1,9}"))
			u = byId(Integer.parseInt(key));
		return u;
	}

	Order order(int id) {
		for (Order o : orders)
			if (o.id == id)
				return o;
		return null;
	}

	Interaction interaction(int id) {
		for (Interaction i : interactions)
			if (i.id == id)
				return i;
		return null;
	}

	// ---------------------------------------------------------------- sessions and SMS

	synchronized String openSession(User u) {
		String token = new BigInteger(130, random).toString(32);
		sessions.put(token, u.id);
		return token;
	}

	synchronized User session(String token) {
		Integer id = token == null ? null : sessions.get(token);
		return id == null ? null : byId(id);
	}

	/** Makes a new 6-digit code for the phone, logs it as an SMS gateway would, and keeps it. */
	synchronized String sendCode(String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("[evrorix sms] to " + phone + " (" + purpose + "): 验证码 " + code);
		return code;
	}

	/** Whether the code is the last one sent to the phone within 30 minutes; a match uses it up. */
	synchronized boolean useCode(String phone, String code) {
		String[] c = smsCodes.get(phone);
		if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > 30 * 60_000L)
			return false;
		smsCodes.remove(phone);
		return true;
	}

	synchronized User register(String phone, String password) {
		User u = new User(newId(), phone, password);
		u.registTime = now();
		users.add(u);
		return u;
	}

	/** Whether the account's password hashes (lowercase hex MD5) to the given value. */
	synchronized User chatLogin(String account, String pwdMd5) {
		User u = byAccount(account);
		return u != null && md5(u.password).equalsIgnoreCase(pwdMd5) ? u : null;
	}

	// ---------------------------------------------------------------- money

	void credit(User u, double amount, String why) {
		u.balance = round(u.balance + amount);
		if (amount < 0)
			u.used = round(u.used - amount);
		u.balanceLog.add(0, new Log(newId(), why, amount));
	}

	void points(User u, int amount, String why) {
		u.points += amount;
		if (amount < 0)
			u.usedPoints -= amount;
		u.pointLog.add(0, new Log(newId(), why, amount));
	}

	void message(User u, String text, int joinId, int typeId) {
		Msg m = new Msg();
		m.id = newId();
		m.message = text;
		m.addDate = now();
		m.joinId = joinId;
		m.typeId = typeId;
		u.messages.add(0, m);
	}

	Notice addNotice(User to, String title, String content, int orderId) {
		Notice n = new Notice();
		n.id = newId();
		n.toId = to == null ? 0 : to.id;
		n.title = title;
		n.content = content;
		n.orderId = orderId;
		n.types = orderId > 0 ? 1 : 0;
		n.time = now();
		notices.add(0, n);
		return n;
	}

	// ---------------------------------------------------------------- order rules

	/** Order price = sum of the confirmed price lines. */
	void reprice(Order o) {
		double p = 0;
		for (PriceLine l : o.lines)
			if (l.state == 1 && l.amount > 0)
				p += l.amount;
		o.price = round(p);
	}

	double visitFee(Order o) {
		for (PriceLine l : o.lines)
			if ("1".equals(l.info))
				return l.amount;
		return 0;
	}

	PriceLine line(Order o, String className) {
		for (PriceLine l : o.lines)
			if (l.className.equals(className))
				return l;
		return null;
	}

	/** Sets (or adds) the price line of that class; confirmed lines count in the price at once. */
	PriceLine setLine(Order o, String info, String className, double amount, String detail, int state) {
		PriceLine l = line(o, className);
		if (l == null) {
			l = new PriceLine();
			l.id = newId();
			l.info = info;
			l.className = className;
			l.amount = -1;
			o.lines.add(l);
		}
		if (l.amount >= 0 && l.amount != amount)
			l.lastAmount = l.amount;
		l.amount = round(amount);
		l.detail = detail == null ? "" : detail;
		l.state = state;
		reprice(o);
		return l;
	}

	/** Books a payment on the order: paid amount, money log, and status 3 -> 4 once fully paid. */
	void orderPaid(Order o, double amount, String how) {
		o.paid = round(o.paid + amount);
		o.moneyLog.add(0, new Log(newId(), how + "支付￥" + money(amount), amount));
		if (o.mainStatus == 0 && o.status == 3 && o.paid >= o.price)
			o.status = 4;
		if (o.paid >= o.price)
			for (Interaction i : interactions)
				if (i.orderId == o.id && i.state == 2)
					i.state = 10;
		User u = byId(o.userId);
		if (u != null)
			message(u, "订单" + o.orderNo + "已支付￥" + money(amount), o.id, 0);
	}

	/** Closes an open order and refunds what was paid to the customer's balance. */
	void closeOrder(Order o, String why) {
		o.mainStatus = 20;
		o.overDate = now();
		User u = byId(o.userId);
		if (o.paid > 0 && u != null) {
			credit(u, o.paid, "订单" + o.orderNo + "退款");
			o.moneyLog.add(0, new Log(newId(), "退款￥" + money(o.paid), -o.paid));
			o.paid = 0;
		}
		for (Interaction i : interactions)
			if (i.orderId == o.id && i.state == 0)
				i.state = 48;
		if (u != null)
			message(u, "订单" + o.orderNo + why, o.id, 0);
	}

	/** Applies a confirmed proposal: a price change sets its line, a termination closes the order. */
	void applyInteraction(Interaction i) {
		Order o = order(i.orderId);
		if (i.typeId == 1) {
			i.state = 1;
			closeOrder(o, "已解约");
			return;
		}
		String info = "3";
		for (int k = 0; k < feeClasses.length(); k++) {
			JSONObject f = feeClasses.optJSONObject(k);
			if (f != null && f.optString("classCName").equals(i.className))
				info = f.optString("info", "3");
		}
		setLine(o, info, i.className, i.amount, i.text, 1);
		i.state = o.paid < o.price ? 2 : 1;
	}

	private Order openOrder(int orderId) {
		Order o = order(orderId);
		if (o == null)
			throw new IllegalArgumentException("no order " + orderId);
		if (o.mainStatus != 0)
			throw new IllegalStateException("order " + orderId + " is not open (mainStatus " + o.mainStatus + ")");
		return o;
	}

	private User master(String account) {
		User m = byAccount(account);
		if (m == null || m.master == null)
			throw new IllegalArgumentException("no master " + account);
		return m;
	}

	private void tell(Order o, String text) {
		User u = byId(o.userId);
		if (u != null)
			message(u, text, o.id, 0);
	}

	/** A master (or company) as the "masters" entries of data.json give one, comments included. */
	private void addMaster(JSONObject m) throws JSONException {
		User u = addUser(m, m.optString("username"));
		u.userType = 5;
		u.status = m.optInt("is_real", 1) == 1 ? 3 : 1;
		Master p = new Master();
		p.companyName = m.optString("company_name");
		p.isCompany = m.optInt("is_company");
		p.score = m.optDouble("score", 5);
		p.successOrders = m.optInt("success_orders_num");
		p.service = m.optString("service");
		p.remarks = m.optString("worder_remarks");
		p.province = m.optString("province");
		p.city = m.optString("city");
		p.address = m.optString("address");
		p.did = m.optInt("did");
		JSONArray cs = m.optJSONArray("comments");
		for (int j = 0; cs != null && j < cs.length(); j++)
			p.comments.add(cs.getJSONObject(j));
		u.master = p;
	}

	// ---------------------------------------------------------------- the other side of the service

	/** A master or company joins the platform (JSON as the "masters" entries of data.json). */
	public synchronized void addMaster(String json) {
		try {
			addMaster(new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The last SMS code sent to the phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		String[] c = smsCodes.get(phone);
		return c == null ? null : c[0];
	}

	/** Forgets every session, so the next request that needs one answers "登录超时". */
	public synchronized void dropSessions() {
		sessions.clear();
	}

	/** The user id of an account, or 0. */
	public synchronized int userId(String account) {
		User u = byAccount(account);
		return u == null ? 0 : u.id;
	}

	/** Ids of the account's orders, newest first. */
	public synchronized List<Integer> orderIds(String account) {
		List<Integer> ids = new ArrayList<>();
		User u = byAccount(account);
		for (int k = orders.size() - 1; u != null && k >= 0; k--)
			if (orders.get(k).userId == u.id)
				ids.add(orders.get(k).id);
		return ids;
	}

	/** The order as getorderdetail shows it (JSON text), or null. */
	public synchronized String orderJson(int orderId) {
		Order o = order(orderId);
		return o == null ? null : Views.order(this, o, "").toString();
	}

	/** The account's newest product as productlist shows it (JSON text), or null. */
	public synchronized String lastProductJson(String account) {
		for (int k = products.size() - 1; k >= 0; k--)
			if (products.get(k).optInt("userID") == userId(account))
				return products.get(k).toString();
		return null;
	}

	/** The account's login data as loginanddata returns it (JSON text), or null. */
	public synchronized String loginData(String account) {
		User u = byAccount(account);
		return u == null ? null : Views.login(this, u, "").toString();
	}

	/** A master quotes on an order that is waiting for quotes (status 1); returns the quote id. */
	public synchronized int masterQuote(int orderId, String masterAccount, double price, String text) {
		Order o = openOrder(orderId);
		User m = master(masterAccount);
		if (o.status != 1)
			throw new IllegalStateException("order " + orderId + " takes no quotes at status " + o.status);
		Quote q = new Quote();
		q.id = newId();
		q.orderId = o.id;
		q.masterId = m.id;
		q.price = round(price);
		q.text = text == null ? "" : text;
		q.addDate = now();
		o.quotes.add(q);
		tell(o, m.displayName() + "对订单" + o.orderNo + "报价￥" + money(price));
		return q.id;
	}

	/** The selected master accepts the job (status 2 -> 3); the quote becomes the visit fee. */
	public synchronized void masterConfirm(int orderId) {
		Order o = openOrder(orderId);
		if (o.status != 2)
			throw new IllegalStateException("order " + orderId + " is not waiting for a master (status " + o.status + ")");
		for (Quote q : o.quotes)
			if (q.masterId == o.masterId && q.status == 2) {
				q.state = 1;
				setLine(o, "1", "上门费", q.price, "", 1);
			}
		o.status = 3;
		tell(o, byId(o.masterId).displayName() + "已接单，请支付上门费");
	}

	/** The selected master turns the job down (status 2 -> 1); the other quotes can be picked again. */
	public synchronized void masterDecline(int orderId) {
		Order o = openOrder(orderId);
		if (o.status != 2)
			throw new IllegalStateException("order " + orderId + " is not waiting for a master");
		for (Quote q : o.quotes)
			if (q.masterId == o.masterId) {
				q.status = 3;
				q.isOver = 1;
			} else if (q.status != 3) {
				q.status = 0;
				q.isOver = 0;
			}
		tell(o, byId(o.masterId).displayName() + "未接单，请重新选择师傅");
		o.masterId = 0;
		o.status = 1;
	}

	/** The platform fixes the visit fee itself (no master yet): status 0..2 -> 3. */
	public synchronized void dispatchOrder(int orderId, double visitFee) {
		Order o = openOrder(orderId);
		if (o.status > 2)
			throw new IllegalStateException("order " + orderId + " is already priced");
		setLine(o, "1", "上门费", visitFee, "", 1);
		o.status = 3;
		tell(o, "订单" + o.orderNo + "上门费为￥" + money(visitFee) + "，请支付");
	}

	/**
	 * The platform's hotline takes an order by phone and leaves it as a draft (status 0, step 1) for
	 * the customer to finish in the app; returns its id.
	 */
	public synchronized int hotlineDraft(String account, int orderClass, String title, boolean logistics) {
		User u = byAccount(account);
		if (u == null)
			throw new IllegalArgumentException("no account " + account);
		Order o = new Order();
		o.id = newId();
		o.userId = u.id;
		o.addDate = now();
		o.orderNo = "EV" + o.addDate.substring(0, 10).replace("-", "") + o.id;
		o.orderClass = orderClass;
		o.title = title;
		o.hasTran = logistics ? 1 : 0;
		o.step = 1;
		orders.add(o);
		return o.id;
	}

	/** A master takes an order that has none (status 3 or 4, e.g. after payment "等待系统派单"). */
	public synchronized void masterTake(int orderId, String masterAccount) {
		Order o = openOrder(orderId);
		User m = master(masterAccount);
		if (o.masterId > 0 || o.status < 3 || o.status > 4)
			throw new IllegalStateException("order " + orderId + " cannot be taken (status " + o.status + ", master " + o.masterId + ")");
		o.masterId = m.id;
		tell(o, m.displayName() + "已接单，将尽快与您联系");
	}

	/** The master sets the appointed service time. */
	public synchronized void masterAppoint(int orderId, String promiseDate) {
		Order o = openOrder(orderId);
		if (o.masterId <= 0)
			throw new IllegalStateException("order " + orderId + " has no master");
		o.promiseDate = promiseDate;
		tell(o, "师傅已预约服务时间：" + promiseDate);
	}

	/** The master starts the service (status 4 -> 5). */
	public synchronized void masterStart(int orderId) {
		Order o = openOrder(orderId);
		if (o.status != 4 || o.masterId <= 0)
			throw new IllegalStateException("order " + orderId + " cannot start (status " + o.status + ")");
		o.status = 5;
		tell(o, "师傅正在为您服务");
	}

	/** The master finishes the service (status 4/5 -> 6, waiting for the review). */
	public synchronized void masterFinish(int orderId) {
		Order o = openOrder(orderId);
		if (o.status < 4 || o.status > 5 || o.masterId <= 0)
			throw new IllegalStateException("order " + orderId + " cannot finish (status " + o.status + ")");
		o.status = 6;
		tell(o, "订单" + o.orderNo + "服务已完成，请评价师傅");
	}

	/** The master finishes the service and leaves photos of the work (comma-separated URLs). */
	public synchronized void masterFinish(int orderId, String photos) {
		masterFinish(orderId);
		order(orderId).attImages = photos;
	}

	/**
	 * The master adds or changes a price line; it stays unconfirmed (state 0) until the customer
	 * confirms it (confirmpricedetail). info "1" visit fee, "2" materials (detail may be a JSON
	 * array of {name,count,price}), "3" other. Returns the line id.
	 */
	public synchronized int addPriceLine(int orderId, String info, String className, double amount, String detail) {
		Order o = openOrder(orderId);
		PriceLine l = setLine(o, info, className, amount, detail, 0);
		tell(o, "订单" + o.orderNo + "有新的报价明细待确认");
		return l.id;
	}

	/**
	 * The order's master proposes to the customer: typeId 0 sets the line of className to amount
	 * (the proposal's price is the change), typeId 1 ends the contract. Returns its id.
	 */
	public synchronized int proposeInteraction(int orderId, int typeId, String className, double amount, String text) {
		Order o = openOrder(orderId);
		if (o.masterId <= 0)
			throw new IllegalStateException("order " + orderId + " has no master");
		Interaction i = newInteraction(o, typeId, className, amount, text, o.masterId, o.userId);
		User u = byId(o.userId);
		message(u, byId(o.masterId).displayName() + "向您提交" + (typeId == 1 ? "解约申请" : "改价：" + className), i.id, 1);
		return i.id;
	}

	Interaction newInteraction(Order o, int typeId, String className, double amount, String text, int from, int to) {
		Interaction i = new Interaction();
		i.id = newId();
		i.orderId = o.id;
		i.typeId = typeId;
		i.senderId = from;
		i.receiverId = to;
		i.className = typeId == 1 ? "解约" : className;
		i.amount = round(amount);
		PriceLine l = line(o, className);
		i.price = typeId == 1 ? 0 : round(amount - (l == null || l.amount < 0 ? 0 : l.amount));
		i.text = text == null ? "" : text;
		i.addDate = now();
		interactions.add(0, i);
		return i;
	}

	/** The master answers a proposal the customer made (updatePrice / applyagreement). */
	public synchronized void answerInteraction(int id, boolean accept) {
		Interaction i = interaction(id);
		if (i == null || i.state != 0)
			throw new IllegalStateException("no pending proposal " + id);
		if (accept)
			applyInteraction(i);
		else
			i.state = 4;
		Order o = order(i.orderId);
		tell(o, "师傅已" + (accept ? "同意" : "拒绝") + "您的" + (i.typeId == 1 ? "解约申请" : "改价申请"));
	}

	/** The id of the newest proposal on the order (either side's), or 0. */
	public synchronized int lastInteraction(int orderId) {
		for (Interaction i : interactions)
			if (i.orderId == orderId)
				return i.id;
		return 0;
	}

	/** The platform sends a system notice to one account (null = everyone); returns its id. */
	public synchronized int sendNotice(String toAccount, String title, String content, int orderId) {
		User to = toAccount == null ? null : byAccount(toAccount);
		if (toAccount != null && to == null)
			throw new IllegalArgumentException("no account " + toAccount);
		return addNotice(to, title, content, orderId).id;
	}

	/** Sets the newest app version that getversion reports. */
	public synchronized void setNewestVersion(int versionCode, String versionName, String updateLog) {
		appVersionCode = versionCode;
		appVersionName = versionName;
		appUpdateLog = updateLog == null ? "" : updateLog;
	}

	/** The number of the account's last payment started through Alipay/WeChat, or null. */
	public synchronized String lastPaymentNo(String account) {
		User u = byAccount(account);
		for (int k = payments.size() - 1; u != null && k >= 0; k--)
			if (payments.get(k).userId == u.id)
				return payments.get(k).no;
		return null;
	}

	/** The payment gateway reports a payment as paid: the order is paid, or the balance topped up. */
	public synchronized void completePayment(String payNo) {
		for (Payment p : payments)
			if (p.no.equals(payNo)) {
				if (p.done)
					return;
				p.done = true;
				User u = byId(p.userId);
				String how = p.channel == 1 ? "微信" : "支付宝";
				if (p.orderId > 0)
					orderPaid(order(p.orderId), p.amount, how);
				else
					credit(u, p.amount, how + "充值");
				return;
			}
		throw new IllegalArgumentException("no payment " + payNo);
	}

	/** The platform reviews a real-name submission: status 3 (verified) or 4 (refused). */
	public synchronized void reviewIdentity(String account, boolean pass) {
		User u = byAccount(account);
		if (u == null)
			throw new IllegalArgumentException("no account " + account);
		u.status = pass ? 3 : 4;
		if (pass && !u.trueName.isEmpty())
			u.name = u.trueName;
		addNotice(u, "实名认证", pass ? "您的实名认证已通过" : "您的实名认证未通过，请重新提交", 0);
	}

	/**
	 * The platform pays out (state 2, 已付款) or refuses and refunds (state 11, 已退款) a pending
	 * (state 0) withdrawal; the states are those CUAmountGetAdapter shows.
	 */
	public synchronized void settleWithdrawal(int id, boolean paid) {
		for (User u : users)
			for (Withdrawal w : u.withdrawals)
				if (w.id == id && w.state == 0) {
					w.state = paid ? 2 : 11;
					if (!paid)
						credit(u, w.amount, "提现退回");
					return;
				}
		throw new IllegalArgumentException("no pending withdrawal " + id);
	}

	/** The id of the account's last withdrawal, or 0. */
	public synchronized int lastWithdrawal(String account) {
		User u = byAccount(account);
		return u == null || u.withdrawals.isEmpty() ? 0 : u.withdrawals.get(0).id;
	}

	// ---------------------------------------------------------------- JSON views

	/** JSON shapes of the entities, keyed by the app's bean field names. */
	static final class Views {

		static JSONObject login(Store s, User u, String base) {
			try {
				JSONObject info = new JSONObject();
				info.put("phone", u.account).put("name", u.name).put("nickname", u.nickname).put("tel", u.account)
						.put("QQ", u.qq).put("email", u.email).put("sex", u.sex).put("birthday", u.birthday)
						.put("registTime", u.registTime).put("userId", String.valueOf(u.id)).put("status", u.status)
						.put("userAccount", u.account).put("userType", u.userType).put("paymentInter", 0);
				JSONObject loc = new JSONObject();
				loc.put("thisAddress", u.hereAddress).put("thisLat", u.hereLat).put("thisLng", u.hereLng).put("state", 0)
						.put("workAddress", u.address).put("workLat", u.lat).put("workLng", u.lng)
						.put("gravaterUrl", avatar(u, base)).put("workRange", 0).put("isHaved", 0)
						.put("serviceType", u.serviceType).put("tag", u.tag).put("workType", 0).put("summery", "")
						.put("startCityId", 0).put("endCityID", 0).put("smallCate", u.smallCate).put("area", u.area)
						.put("areaType", 0).put("isBoss", 0);
				JSONObject amt = new JSONObject();
				amt.put("userAmount", u.balance).put("useAmount", u.used).put("userIntegral", u.points)
						.put("useIntegral", u.usedPoints).put("userLevelID", u.level).put("hasEarnest", u.earnest > 0 ? 1 : 0)
						.put("earnestMoney", u.earnest).put("IsTelValid", 1).put("IsEmailValid", 0)
						.put("IsRName", u.status == 3 ? 1 : 0).put("addtime", u.registTime).put("cardID", u.cardId)
						.put("cardImages", u.cardImages).put("UserCreditID", "").put("showCityID", u.cityId)
						.put("showDate", "").put("creditNum", "").put("reputably", 0).put("isRecommend", 0)
						.put("memberServiceStart", 0).put("spreadID", u.spreadId);
				return new JSONObject().put("userInfo", info).put("userLocation", loc).put("userAmount", amt);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The user's picture: the uploaded avatar, else the generated one under UserImage.ashx. */
		static String avatar(User u, String base) {
			return !u.avatar.isEmpty() ? u.avatar : base + "/ServicesAdmin/UserImage.ashx?id=" + u.account;
		}

		static String className(JSONArray table, int id) {
			for (int k = 0; k < table.length(); k++) {
				JSONObject c = table.optJSONObject(k);
				if (c != null && c.optInt("id") == id)
					return c.optString("name");
			}
			return "";
		}

		/** The product: the picked product class (pcid), else the class name sent with the order. */
		static String productName(Store s, Order o) {
			String n = className(s.classOther, toInt(o.pcid));
			return n.isEmpty() ? o.className : n;
		}

		static JSONObject order(Store s, Order o, String base) {
			try {
				User m = o.masterId > 0 ? s.byId(o.masterId) : null;
				JSONObject hub = null;
				for (JSONObject h : s.hubs)
					if (h.optInt("id") == o.hubId)
						hub = h;
				int quoteNum = 0;
				for (Quote q : o.quotes)
					if (q.status != 3)
						quoteNum++;
				JSONObject j = new JSONObject();
				j.put("id", o.id).put("orderID", o.orderNo).put("title", o.title).put("addDate", o.addDate)
						.put("overDate", o.overDate).put("promiseDate", o.promiseDate).put("mainStatus", o.mainStatus)
						.put("status", o.status).put("state", o.state)
						.put("statusArr", o.mainStatus + "," + o.status + "," + o.state + "," + o.hasTran + "," + o.step)
						.put("orderType", o.orderType).put("orderClass", o.orderClass)
						.put("orderClassName", className(s.classAll, o.orderClass)).put("classID", o.classId)
						.put("classIDName", !o.className.isEmpty() ? o.className
								: className(s.classOther, o.classId) + className(s.classAll, o.classId))
						.put("classCName", o.className).put("pcid", o.pcid).put("cityID", toInt(o.cityId))
						.put("lng", o.lng).put("lat", o.lat)
						.put("address", hub != null ? hub.optString("address") : o.address)
						.put("cName", o.cName).put("ctel", o.ctel).put("cPhone", "").put("cAddress", o.address)
						.put("clientFloor", o.clientFloor).put("clientInfo", o.clientInfo).put("otherContact", "")
						.put("userTel", m == null ? "" : m.account).put("adminTel", s.serviceTel)
						.put("companyTel", hub != null ? hub.optString("companyTel") : "")
						.put("orderDetail", o.orderDetail).put("bizMemo", o.memo).put("bizPrice", o.price)
						.put("instalPrice", o.paid).put("showUserPrice", o.price).put("price", o.price)
						.put("productCodes", s.visitFee(o)).put("productNames", productName(s, o))
						.put("productSubNames", o.title).put("productLogo", o.productLogo)
						.put("productImages", o.productImages).put("productCount", o.productCount)
						.put("showImgs", o.showImgs).put("attImages", o.attImages).put("hasTran", o.hasTran)
						.put("hubID", o.hubId).put("tranOrderID", o.tranOrderId).put("tranCount", o.tranCount)
						.put("tranSendDate", o.tranSendDate).put("receiptName", o.receiptName)
						.put("receiptTel", o.receiptTel).put("receiptCode", o.receiptCode).put("distanceStr", "")
						.put("distanceM", "0").put("masterID", o.masterId)
						.put("masterName", m == null ? "" : m.displayName()).put("quoteNum", quoteNum)
						.put("commentEval", o.commentEval).put("name", o.cName).put("tel", o.ctel)
						.put("headImage", m == null ? "" : avatar(m, base))
						.put("countSuc", m == null ? 0 : m.master.successOrders);
				return j;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		static JSONObject line(PriceLine l) throws JSONException {
			return new JSONObject().put("id", l.id).put("amount", l.amount).put("lastAmount", l.lastAmount)
					.put("info", l.info).put("detail", l.detail).put("classCName", l.className).put("state", l.state);
		}

		static JSONObject quote(Store s, Order o, Quote q, String base) throws JSONException {
			User m = s.byId(q.masterId);
			return new JSONObject().put("id", q.id).put("orderID", o.id).put("userID", m.id)
					.put("orderUserID", o.userId).put("userName", m.displayName()).put("userTel", m.account)
					.put("headImage", avatar(m, base)).put("addDate", q.addDate).put("price", q.price)
					.put("text", q.text).put("state", q.state).put("status", q.status).put("isOver", q.isOver);
		}

		/** sendUserName is the master's name either way: the app shows "您向X师傅…" and "X师傅向您…". */
		static JSONObject interaction(Store s, Interaction i) throws JSONException {
			User from = s.byId(i.senderId);
			User master = from != null && from.master != null ? from : s.byId(i.receiverId);
			return new JSONObject().put("id", i.id).put("orderID", i.orderId).put("typeID", i.typeId)
					.put("state", i.state).put("stateName", i.className).put("sendUserID", i.senderId)
					.put("sendUserName", master == null ? "" : master.displayName()).put("receiveUserID", i.receiverId)
					.put("price", i.price).put("text", i.text).put("addDate", i.addDate);
		}

		static JSONObject masterInfo(User m, String base) throws JSONException {
			Master p = m.master;
			return new JSONObject().put("uid", m.id).put("username", m.displayName()).put("company_name", p.companyName)
					.put("is_company", p.isCompany).put("is_real", m.status == 3 ? 1 : 0).put("head_img", avatar(m, base))
					.put("score", round(p.score * 20)).put("success_orders_num", p.successOrders).put("service", p.service)
					.put("worder_remarks", p.remarks).put("province", p.province).put("city", p.city)
					.put("address", p.address).put("phone", m.account).put("email", m.email);
		}

		static JSONObject masterModel(User m, String base) throws JSONException {
			return new JSONObject().put("headImage", avatar(m, base)).put("tel", m.account)
					.put("isRName", m.status == 3 ? 1 : 0).put("hasEarnest", m.earnest > 0 ? 1 : 0)
					.put("earnestMoney", m.earnest).put("countSuc", m.master == null ? 0 : m.master.successOrders)
					.put("name", m.displayName());
		}

		static JSONObject payAccount(PayAccount a) throws JSONException {
			return new JSONObject().put("id", a.id).put("accountType", a.type).put("accountID", a.accountId)
					.put("accountName", a.accountName).put("bankName", a.bankName).put("bankAddress", a.bankAddress)
					.put("isDefault", a.isDefault);
		}

		static JSONObject notice(Notice n) throws JSONException {
			return new JSONObject().put("id", n.id).put("title", n.title).put("time", n.time).put("types", n.types)
					.put("addUserID", 0).put("addUser", "系统").put("groupID", 0).put("toID", n.toId)
					.put("orderID", n.orderId).put("content", n.content);
		}
	}

	/** A JSON object from alternating keys and values, in that order. */
	static JSONObject obj(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int k = 0; k + 1 < kv.length; k += 2)
				o.put(String.valueOf(kv[k]), kv[k + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
