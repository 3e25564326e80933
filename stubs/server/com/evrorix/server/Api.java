// Stand-in for the app's backend (the real one can't be had here): the API actions.
package com.evrorix.server;

import com.evrorix.server.Store.Interaction;
import com.evrorix.server.Store.Log;
import com.evrorix.server.Store.Msg;
import com.evrorix.server.Store.Notice;
import com.evrorix.server.Store.Order;
import com.evrorix.server.Store.PayAccount;
import com.evrorix.server.Store.Payment;
import com.evrorix.server.Store.PriceLine;
import com.evrorix.server.Store.Quote;
import com.evrorix.server.Store.User;
import com.evrorix.server.Store.Views;
import com.evrorix.server.Store.Withdrawal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.evrorix.server.Store.money;
import static com.evrorix.server.Store.obj;
import static com.evrorix.server.Store.round;

/**
 * The actions of the six handler paths, each computed from the {@link Store}. Action names match
 * ignoring case (the app sends both UserSetOrderStatus and usersetorderstatus, sendSMS and
 * sendsms). Actions marked as needing a user answer "登录超时" without a session.
 */
final class Api {

	interface Action {
		Reply run(Req r) throws Exception;
	}

	static final String USER = "/telserver/TelUserHandler.ashx", ALL = "/telserver/telhandler.ashx",
			PARTIAL = "/telserver/TelHandlerPartial.ashx", MSG = "/userserver/msghandler.ashx",
			SERVICE = "/telserver/TelHandlerService.ashx", HSS = "/manage/service.ashx";

	private final Map<String, Map<String, Object[]>> table = new HashMap<>();
	private final Store s;
	private final Media media;

	Api(Store store, Media media) {
		this.s = store;
		this.media = media;
		// headUser
		on(USER, "loginanddata", false, this::login);
		on(USER, "login", false, this::loginQQ);
		on(USER, "loginanddataforwx", false, this::loginWX);
		on(USER, "registration", false, this::registration);
		on(USER, "registerwx", false, this::registerWX);
		on(USER, "getversion", false, r -> Reply.ok("", obj("versionCode", s.appVersionCode,
				"versionName", s.appVersionName, "updateLog", s.appUpdateLog)));
		on(USER, "getallclass", false, r -> classTable(r.i("aversion"), s.allVersion, s.classAll));
		on(USER, "getproductclass", false, r -> classTable(r.i("pVersion"), s.productVersion, productClasses()));
		on(USER, "getpriceclass", false, r -> classTable(r.i("mVersion"), s.priceVersion, s.classPrice));
		on(USER, "orderlist", true, this::orderList);
		on(USER, "getorderdetail", true, r -> Reply.ok("", new JSONArray().put(Views.order(s, own(r, "id"), r.base))));
		on(USER, "orderpricedetail", true, this::priceLines);
		on(USER, "orderpricelist", true, this::priceLines);
		on(USER, "updatepricecount", true, this::unconfirmedCount);
		on(USER, "addOrder", true, this::addOrder);
		on(USER, "addOrderStep1", true, this::addOrderStep1);
		on(USER, "addOrderStep2", true, this::addOrderStep2);
		on(USER, "addOrderStep3", true, this::addOrderStep3);
		on(USER, "ConfirmOrderSend", true, this::confirmOrderSend);
		on(USER, "alertcount", true, this::alertCount);
		on(USER, "userpayorder", true, this::payOrder);
		on(USER, "productlist", true, this::productList);
		on(USER, "addproduct", true, this::addProduct);
		// headAll
		on(ALL, "sendSMS", false, this::sendSms);
		on(ALL, "FindPasswordSMS", false, r -> codeForAccount(r.p("userTel")));
		on(ALL, "re_yzm", false, r -> codeForAccount(r.p("number")));
		on(ALL, "SetPassword", false, r -> resetPassword(r.p("username"), r.p("Code"), r.p("newPassword"), r.p("rePassword")));
		on(ALL, "forget_password", false, r -> resetPassword(r.p("number"), r.p("yzm"), r.p("password"), r.p("password")));
		on(ALL, "ChangePassword", true, this::changePassword);
		on(ALL, "editInfo", true, this::editInfo);
		on(ALL, "getmessagecount", true, this::messageCount);
		on(ALL, "getsysmessage", true, this::sysMessages);
		on(ALL, "getmessagelist", true, this::messageList);
		on(ALL, "getuseramount", true, r -> Reply.ok("", obj("UserAmount", r.user.available(),
				"earnestMoney", r.user.earnest, "userIntegral", r.user.points)));
		on(ALL, "payaccount", true, this::payAccount);
		on(ALL, "payaccountgetprice", true, this::withdraw);
		on(ALL, "PayAccountList", true, this::payAccountList);
		on(ALL, "payaccountsetdefault", true, this::setDefaultAccount);
		on(ALL, "payaccountdelete", true, this::deleteAccount);
		on(ALL, "editaccount", true, this::editAccount);
		on(ALL, "addensure", true, this::addEnsure);
		on(ALL, "addamount", true, this::topUp);
		on(ALL, "usergetpricelist", true, this::withdrawals);
		on(ALL, "logamountlist", true, this::amountLog);
		on(ALL, "orderamountloglist", true, this::orderMoneyLog);
		on(ALL, "addbug", false, this::addBug);
		on(ALL, "gethelpimgsum", false, r -> Reply.ok("", s.helpImages.getOrDefault(r.p("appType"),
				s.helpImages.getOrDefault("default", 0))));
		on(ALL, "getadscontent", false, this::ads);
		on(ALL, "worder_list", false, this::masterList);
		on(ALL, "worder_info", false, this::masterInfo);
		on(ALL, "assess_list", false, this::comments);
		on(ALL, "UpPhoto", true, this::upPhoto);
		on(ALL, "upload", true, this::upload);
		on(ALL, "UpTrueName", true, this::upTrueName);
		// headServer
		on(SERVICE, "masterdetail", false, this::masterDetail);
		on(SERVICE, "assignok", true, this::assignOk);
		on(SERVICE, "orderquotelist", true, this::quoteList);
		on(SERVICE, "interactivelist", true, this::interactiveList);
		on(SERVICE, "orderclasslist", false, this::feeClassList);
		on(SERVICE, "hublist", false, this::hubList);
		on(SERVICE, "UpPhoto", true, this::upPhoto);
		// headHssOrder, headMsg, headAllpt
		on(HSS, "UserSetOrderStatus", true, this::setOrderStatus);
		on(MSG, "getContact", true, this::contacts);
		on(PARTIAL, "uplog", false, this::upLog);
	}

	private void on(String path, String action, boolean needsUser, Action a) {
		table.computeIfAbsent(path.toLowerCase(Locale.ROOT), k -> new HashMap<>())
				.put(action.toLowerCase(Locale.ROOT), new Object[] { needsUser, a });
	}

	/** Whether the path is one of the handler paths. */
	boolean serves(String path) {
		return table.containsKey(path.toLowerCase(Locale.ROOT));
	}

	/** Runs the request's action under the store's lock. */
	Reply handle(Req r) {
		Object[] e = table.get(r.path.toLowerCase(Locale.ROOT)).get(r.action.toLowerCase(Locale.ROOT));
		if (e == null)
			return Reply.fail("未知的操作：" + r.action);
		synchronized (s) {
			r.user = s.session(r.token);
			if ((Boolean) e[0] && r.user == null)
				return Reply.timeout();
			try {
				return ((Action) e[1]).run(r);
			} catch (Refusal x) {
				return Reply.fail(x.getMessage());
			} catch (Exception x) {
				x.printStackTrace();
				return Reply.fail("服务器错误：" + x);
			}
		}
	}

	/** A request refused with a message for the user. */
	static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String message) {
			super(message);
		}
	}

	private static void check(boolean ok, String message) {
		if (!ok)
			throw new Refusal(message);
	}

	// ---------------------------------------------------------------- accounts

	private Reply signIn(Req r, User u) {
		Reply ok = Reply.ok("登录成功", Views.login(s, u, r.base));
		ok.cookie = s.openSession(u);
		return ok;
	}

	private Reply login(Req r) {
		User u = s.byAccount(r.p("userName"));
		check(u != null, "该账号不存在");
		check(u.password.equals(r.p("userPwd")), "密码错误");
		return signIn(r, u);
	}

	private Reply loginQQ(Req r) throws JSONException {
		String openId = r.has("data") ? new JSONObject(r.p("data")).optString("app_qq_openid") : "";
		for (User u : s.users)
			if (!openId.isEmpty() && openId.equals(u.qqOpenId))
				return signIn(r, u);
		return Reply.fail("该QQ尚未绑定手机号");
	}

	private User wxUser(String openId, String unionId) {
		for (User u : s.users)
			if (!unionId.isEmpty() && unionId.equals(u.wxUnionId) || !openId.isEmpty() && openId.equals(u.wxOpenId))
				return u;
		return null;
	}

	private Reply loginWX(Req r) {
		User u = wxUser(r.p("app_wx_openid"), r.p("app_wx_unionid"));
		check(u != null, "该微信尚未绑定手机号");
		return signIn(r, u);
	}

	private static void checkPassword(String pwd, String again) {
		check(pwd.length() >= 6 && pwd.length() <= 20, "密码长度应为6-20位");
		check(pwd.equals(again), "两次输入的密码不一致");
	}

	private Reply registration(Req r) {
		String phone = r.p("userName");
		check(Store.isPhone(phone), "手机号码不正确");
		check(s.byAccount(phone) == null, "该手机号已注册");
		checkPassword(r.p("userPwd"), r.p("userPwd"));
		check(s.useCode(phone, r.p("Code")), "验证码错误或已过期");
		User u = s.register(phone, r.p("userPwd"));
		u.name = r.p("Tname");
		u.nickname = r.has("nname") ? r.p("nname") : u.name;
		u.spreadId = r.p("recomID");
		s.addNotice(u, "欢迎", "欢迎注册，祝您使用愉快！", 0);
		return Reply.ok("注册成功");
	}

	private Reply registerWX(Req r) {
		String phone = r.p("tel");
		check(r.has("app_wx_openid") || r.has("app_wx_unionid"), "缺少微信授权信息");
		check(Store.isPhone(phone), "手机号码不正确");
		check(s.useCode(phone, r.p("code")), "验证码错误或已过期");
		// the app sends MyApplication.qqautopwd, which is empty: the account then signs in by its
		// WeChat ids (RequestUrl.login turns to loginanddataforwx when the password is empty)
		User u = s.byAccount(phone);
		if (u == null) {
			u = s.register(phone, r.p("password"));
			u.name = u.nickname = r.p("nickname");
			u.avatar = r.p("headimgurl");
		} else {
			if (r.has("password"))
				u.password = r.p("password");
			if (u.avatar.isEmpty())
				u.avatar = r.p("headimgurl");
		}
		u.wxOpenId = r.p("app_wx_openid");
		u.wxUnionId = r.p("app_wx_unionid");
		return Reply.ok("绑定成功");
	}

	private Reply sendSms(Req r) {
		String phone = r.p("tel");
		check(Store.isPhone(phone), "手机号码不正确");
		// sendSMS (registration) sends no typeID; sendsms (binding a phone) sends typeID=1
		boolean binding = r.has("typeID");
		check(binding || s.byAccount(phone) == null, "该手机号已注册");
		s.sendCode(phone, binding ? "绑定手机" : "注册");
		return Reply.ok("验证码已发送");
	}

	private Reply codeForAccount(String phone) {
		check(Store.isPhone(phone), "手机号码不正确");
		check(s.byAccount(phone) != null, "该手机号未注册");
		s.sendCode(phone, "找回密码");
		return Reply.ok("验证码已发送");
	}

	private Reply resetPassword(String phone, String code, String pwd, String again) {
		User u = s.byAccount(phone);
		check(u != null, "该手机号未注册");
		checkPassword(pwd, again);
		check(s.useCode(phone, code), "验证码错误或已过期");
		u.password = pwd;
		return Reply.ok("密码已重置，请用新密码登录");
	}

	private Reply changePassword(Req r) {
		check(r.user.password.equals(r.p("oldPassword")), "原密码错误");
		checkPassword(r.p("newPassword"), r.p("rePassword"));
		check(!r.p("newPassword").equals(r.p("oldPassword")), "新密码不能与原密码相同");
		r.user.password = r.p("newPassword");
		return Reply.ok("密码修改成功");
	}

	private Reply editInfo(Req r) {
		User u = r.user;
		boolean changed = false;
		if (r.has("nickname")) {
			u.nickname = r.p("nickname");
			if (u.status != 3)
				u.name = u.nickname;
			changed = true;
		}
		if (r.has("sex")) {
			u.sex = r.p("sex");
			changed = true;
		}
		if (r.params.containsKey("address")) {
			u.address = r.p("address");
			u.lat = r.p("lat");
			u.lng = r.p("lng");
			changed = true;
		}
		if (r.params.containsKey("serviceArea")) {
			u.area = r.p("serviceArea");
			changed = true;
		}
		if (r.params.containsKey("bClassSelect") || r.params.containsKey("sClassSelect") || r.params.containsKey("Tag")) {
			u.serviceType = r.p("bClassSelect");
			u.smallCate = r.p("sClassSelect");
			u.tag = r.p("Tag");
			changed = true;
		}
		check(changed, "没有要修改的内容");
		return Reply.ok("修改成功");
	}

	private Reply messageCount(Req r) {
		User u = r.user;
		if (r.has("lat") && r.has("lng")) {
			u.hereLat = r.p("lat");
			u.hereLng = r.p("lng");
			u.hereAddress = r.p("address");
		}
		if (r.has("cityID"))
			u.cityId = r.p("cityID");
		int unread = 0;
		for (Notice n : s.notices)
			if ((n.toId == 0 || n.toId == u.id) && !n.fetchedBy.contains(u.id))
				unread++;
		int pending = 0;
		for (Interaction i : s.interactions)
			if (i.receiverId == u.id && i.state == 0)
				pending++;
		return Reply.ok(String.valueOf(pending), String.valueOf(unread));
	}

	private Reply sysMessages(Req r) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (Notice n : s.notices)
			if (n.toId == 0 || n.toId == r.user.id)
				all.add(Views.notice(n));
		Reply page = Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
		// what the app now holds counts as fetched, so getmessagecount's number drops
		if (page.data instanceof JSONArray)
			for (int k = 0; k < ((JSONArray) page.data).length(); k++) {
				int id = ((JSONArray) page.data).getJSONObject(k).getInt("id");
				for (Notice n : s.notices)
					if (n.id == id)
						n.fetchedBy.add(r.user.id);
			}
		return page;
	}

	private Reply messageList(Req r) {
		List<JSONObject> all = new ArrayList<>();
		for (Msg m : r.user.messages)
			all.add(obj("id", m.id, "message", m.message, "addDate", m.addDate, "joinID", m.joinId, "typeID", m.typeId));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	private Reply contacts(Req r) {
		List<JSONObject> all = new ArrayList<>();
		for (String a : r.user.contacts) {
			User c = s.byAccount(a);
			if (c != null)
				all.add(obj("id", c.id, "name", c.displayName()));
		}
		return Reply.list(all);
	}

	private Reply addBug(Req r) {
		check(r.has("subContent"), "请输入反馈内容");
		s.feedback.add(obj("userTel", r.p("userTel"), "content", r.p("subContent"), "time", Store.now(),
				"userId", r.user == null ? 0 : r.user.id));
		System.out.println("[evrorix feedback] " + r.p("userTel") + ": " + r.p("subContent"));
		return Reply.ok("提交成功，感谢您的反馈！");
	}

	// ---------------------------------------------------------------- uploads

	private Req.Upload file(Req r, String field) {
		for (Req.Upload f : r.files)
			if (f.field.equals(field))
				return f;
		throw new Refusal("没有收到文件");
	}

	private Reply upPhoto(Req r) {
		Req.Upload f = file(r, "file");
		String act = r.has("act") ? r.p("act").replaceAll("[^A-Za-z0-9_]", "") : "photo";
		String url = r.url(media.put("upload/" + act, f.fileName, f.bytes));
		s.uploads.add(url);
		if (act.equals("user"))
			r.user.avatar = url;
		return Reply.ok("上传成功", url);
	}

	private Reply upload(Req r) throws JSONException {
		Req.Upload f = file(r, "file");
		String dir = r.has("data") ? new JSONObject(r.p("data")).optString("mulu", "upload") : "upload";
		String url = r.url(media.put("upload/" + dir.replaceAll("[^A-Za-z0-9_]", ""), f.fileName, f.bytes));
		s.uploads.add(url);
		return Reply.ok("上传成功", url);
	}

	private Reply upLog(Req r) {
		Req.Upload f = file(r, "file");
		String path = media.put("log", f.fileName, f.bytes);
		System.out.println("[evrorix log] crash log received: " + path + " (" + f.bytes.length + " bytes)");
		return Reply.ok("上传成功", r.url(path));
	}

	private Reply upTrueName(Req r) {
		User u = r.user;
		check(u.status != 3, "您已认证过了！");
		check(u.status != 2, "您的认证资料正在审核中");
		check(r.has("trueName"), "请输入真实姓名");
		check(r.has("cardId"), "请输入身份证号码");
		StringBuilder urls = new StringBuilder();
		for (int k = 0; k < r.files.size(); k++)
			for (Req.Upload f : r.files)
				if (f.field.equals("file" + k)) {
					if (urls.length() > 0)
						urls.append(',');
					urls.append(r.url(media.put("upload/card", f.fileName, f.bytes)));
				}
		check(urls.length() > 0, "请上传身份证照片");
		u.trueName = r.p("trueName");
		u.cardId = r.p("cardId");
		u.cardImages = urls.toString();
		u.status = 2;
		return Reply.ok("提交成功！请耐心等待管理员审核");
	}

	// ---------------------------------------------------------------- catalog

	private static Reply classTable(int clientVersion, int version, JSONArray list) {
		if (clientVersion == version)
			return Reply.fail("已是最新");
		return Reply.ok("", obj("version", String.valueOf(version), "list", list));
	}

	/** Product classes with info "1" for a class that has children, else "0". */
	private JSONArray productClasses() throws JSONException {
		JSONArray out = new JSONArray();
		for (int k = 0; k < s.classOther.length(); k++) {
			JSONObject c = s.classOther.getJSONObject(k);
			boolean parent = false;
			for (int j = 0; j < s.classOther.length(); j++)
				parent |= s.classOther.getJSONObject(j).optInt("pid") == c.optInt("id");
			out.put(obj("id", c.optInt("id"), "pid", c.optInt("pid"), "cid", c.optInt("cid"),
					"name", c.optString("name"), "info", parent ? "1" : "0"));
		}
		return out;
	}

	private Reply ads(Req r) {
		String text = s.ads.get(r.has("appType") ? r.p("appType") : "user");
		check(text != null && !text.isEmpty(), "暂无公告");
		return Reply.ok("", new JSONArray().put(obj("id", 1, "content", text)));
	}

	private List<User> masters() {
		List<User> list = new ArrayList<>();
		for (User u : s.users)
			if (u.master != null)
				list.add(u);
		return list;
	}

	private Reply masterList(Req r) throws JSONException {
		int company = r.i("is_company"), did = r.i("did_id");
		List<User> list = masters();
		list.removeIf(m -> company == 2 && m.master.isCompany != 1 || company == 1 && m.master.isCompany != 0
				|| did > 0 && m.master.did != did);
		list.sort(Comparator.comparingInt((User m) -> -m.master.successOrders).thenComparingDouble(m -> -m.master.score));
		List<JSONObject> all = new ArrayList<>();
		for (User m : list)
			all.add(Views.masterInfo(m, r.base));
		return Reply.page(all, r.i("now_page"), r.i("page_num"));
	}

	private User masterOf(String key) {
		User m = s.byAccountOrId(key);
		check(m != null && m.master != null, "没有找到该师傅");
		return m;
	}

	private Reply masterInfo(Req r) throws JSONException {
		return Reply.ok("", Views.masterInfo(masterOf(r.p("wid")), r.base));
	}

	private Reply comments(Req r) {
		return Reply.page(masterOf(r.p("wid")).master.comments, r.i("now_page"), r.i("page_num"));
	}

	private Reply masterDetail(Req r) throws JSONException {
		User m = s.byAccountOrId(r.p("userid"));
		check(m != null, "没有找到该师傅");
		return Reply.ok("", new JSONArray().put(Views.masterModel(m, r.base)));
	}

	private Reply feeClassList(Req r) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (int k = 0; k < s.feeClasses.length(); k++) {
			JSONObject f = s.feeClasses.getJSONObject(k);
			all.add(obj("id", f.optInt("id"), "classCName", f.optString("classCName")));
		}
		// priced items of the order's class: rows of that class, or under a top row of that class
		int cls = r.i("orderclassid");
		for (int k = 0; k < s.classPrice.length(); k++) {
			JSONObject p = s.classPrice.getJSONObject(k);
			boolean match = p.optInt("classID") == cls;
			for (int j = 0; j < s.classPrice.length(); j++) {
				JSONObject top = s.classPrice.getJSONObject(j);
				match |= top.optInt("id") == p.optInt("parentID") && top.optInt("classID") == cls;
			}
			if (cls > 0 && match && p.optInt("parentID") != 0)
				all.add(obj("id", p.optInt("id"), "classCName", p.optString("name")));
		}
		return Reply.list(all);
	}

	private Reply hubList(Req r) {
		String city = r.p("cityID");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject h : s.hubs)
			if (h.optString("cityID").equals(city))
				list.add(h);
		if (list.isEmpty())
			list.addAll(s.hubs);
		double lat = r.d("lat"), lng = r.d("lng");
		if (!Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0 || lng != 0))
			list.sort(Comparator.comparingDouble(h -> Math.hypot(h.optDouble("lat", 0) - lat, h.optDouble("lng", 0) - lng)));
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject h : list)
			all.add(obj("id", h.optInt("id"), "title", h.optString("title"), "companyTel", h.optString("companyTel"),
					"address", h.optString("address")));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	private Reply productList(Req r) {
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject p : s.products)
			if (p.optInt("userID") == r.user.id)
				all.add(p);
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	/** A product of the request user, in productlist's shape. */
	private Reply addProduct(Req r) {
		JSONObject p = obj("id", s.newId(), "userID", r.user.id, "classID", r.i("classID"),
				"businessClassID", r.i("businessClassID"), "canLift", r.i("canLift"), "classNameIndex", "",
				"productName", r.p("productName"), "productLogo", r.p("productLogo"),
				"productModelNo", r.p("productModelNo"), "pricingMethod", "", "productNumber", "", "productSize", "",
				"productMeterialID", r.p("productMeterialID"), "productMeterial", "", "productStructure", "",
				"brandNames", r.p("brandNames"), "productImages", r.p("productImages"), "addDate", Store.now(),
				"wantInstall", r.i("wantInstall"), "classCName", "", "cName", "");
		s.products.add(p);
		return Reply.ok("保存成功", new JSONArray().put(p));
	}

	// ---------------------------------------------------------------- orders

	/** The request user's order named by the parameter. */
	private Order own(Req r, String param) {
		Order o = s.order(r.i(param));
		check(o != null && o.userId == r.user.id, "没有找到该订单");
		return o;
	}

	private Order openOwn(Req r, String param) {
		Order o = own(r, param);
		check(o.mainStatus == 0, o.mainStatus == 10 ? "订单已完成" : "订单已关闭");
		return o;
	}

	private List<Order> mine(User u) {
		List<Order> list = new ArrayList<>();
		for (int k = s.orders.size() - 1; k >= 0; k--)
			if (s.orders.get(k).userId == u.id)
				list.add(s.orders.get(k));
		return list;
	}

	private Reply orderList(Req r) {
		int type = r.i("type");
		String no = r.p("orderNo");
		List<JSONObject> all = new ArrayList<>();
		for (Order o : mine(r.user))
			if ((type == 0 ? o.mainStatus == 0 : type != 1 || o.mainStatus != 0) && o.orderNo.contains(no))
				all.add(Views.order(s, o, r.base));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	private Reply priceLines(Req r) throws JSONException {
		Order o = own(r, "orderID");
		List<JSONObject> all = new ArrayList<>();
		for (PriceLine l : o.lines)
			all.add(Views.line(l));
		return Reply.list(all);
	}

	private Reply unconfirmedCount(Req r) {
		int n = 0;
		for (PriceLine l : own(r, "id").lines)
			if (l.state == 0)
				n++;
		return Reply.ok("", n);
	}

	private Order newOrder(User u, int step) {
		Order o = new Order();
		o.id = s.newId();
		o.userId = u.id;
		o.addDate = Store.now();
		o.orderNo = "EV" + o.addDate.substring(0, 10).replace("-", "") + o.id;
		o.step = step;
		s.orders.add(o);
		return o;
	}

	/** The draft (status 0) named by "id" for editing, or a new one when id is 0. */
	private Order draft(Req r, int step) {
		if (r.i("id") <= 0)
			return newOrder(r.user, step);
		Order o = openOwn(r, "id");
		check(o.status <= 1, "订单已在处理中，不能修改");
		return o;
	}

	private Reply orderReply(Order o, Req r, String message) {
		return Reply.ok(message, new JSONArray().put(Views.order(s, o, r.base)));
	}

	private Reply addOrder(Req r) {
		check(Store.toInt(r.p("orderClass")) > 0, "请选择订单类别");
		check(r.has("title") || r.has("className"), "订单的标题不能为空！");
		check(r.has("name"), "请输入姓名！");
		check(Store.isPhone(r.p("tel")), "手机号码不正确！");
		check(r.has("address"), "联系地址没有选择！");
		boolean fresh = r.i("id") <= 0;
		Order o = draft(r, 0);
		o.orderClass = r.i("orderClass");
		o.orderType = 0;
		o.classId = r.i("classID");
		o.pcid = r.p("pcid");
		o.className = r.p("className");
		o.cName = r.p("name");
		o.ctel = r.p("tel");
		o.title = r.has("title") ? r.p("title") : o.className;
		o.lng = r.p("lng");
		o.lat = r.p("lat");
		o.cityId = r.p("cityID");
		o.productLogo = r.p("productLogo");
		o.productImages = r.p("productImages");
		o.orderDetail = r.p("orderDetail");
		o.address = r.p("address");
		o.step = 0;
		o.status = 1;
		s.message(r.user, "订单" + o.orderNo + (fresh ? "已发布，请等待师傅报价" : "已修改"), o.id, 0);
		return orderReply(o, r, "发布成功");
	}

	private Reply addOrderStep1(Req r) {
		check(Store.toInt(r.p("orderClass")) > 0, "请选择订单类别");
		check(r.has("title"), "订单的标题不能为空！");
		Order o = draft(r, 1);
		o.orderClass = r.i("orderClass");
		o.classId = r.i("classID");
		o.orderType = r.i("orderType");
		o.hasTran = r.i("tran") > 0 ? 1 : 0;
		o.title = r.p("title");
		o.productCount = Math.max(1, r.i("number"));
		o.productLogo = r.p("productLogo");
		o.productImages = r.p("productImages");
		o.orderDetail = r.p("orderDetail");
		o.step = Math.max(o.step, 1);
		return orderReply(o, r, "保存成功");
	}

	private Reply addOrderStep2(Req r) {
		Order o = draft(r, 2);
		check(r.has("name"), "请输入姓名！");
		check(Store.isPhone(r.p("tel")), "手机号码不正确！");
		o.cName = r.p("name");
		o.ctel = r.p("tel");
		o.clientFloor = r.p("floorID");
		o.clientInfo = r.p("liftID").equals("1") ? "1" : "0";
		o.address = r.p("address");
		o.lng = r.p("lng");
		o.lat = r.p("lat");
		o.cityId = r.p("cityID");
		o.memo = r.p("memo");
		o.step = Math.max(o.step, 2);
		return orderReply(o, r, "保存成功");
	}

	private Reply addOrderStep3(Req r) {
		Order o = draft(r, 3);
		o.hasTran = r.i("hubType") > 0 ? 1 : 0;
		if (o.hasTran > 0) {
			o.receiptName = r.p("name");
			o.receiptTel = r.p("tel");
			o.receiptCode = r.p("code");
			o.tranOrderId = r.p("orderNo");
			o.tranCount = r.i("count");
			o.tranSendDate = r.p("sendDate");
			o.showImgs = r.p("productImages");
		}
		if (r.has("memo"))
			o.memo = r.p("memo");
		if (r.i("sendType") == 1) {
			check(!o.cName.isEmpty() && !o.address.isEmpty(), "请先填写联系人和地址");
			o.status = 1;
			o.step = 0;
			s.message(r.user, "订单" + o.orderNo + "已发布，请等待师傅报价", o.id, 0);
			return orderReply(o, r, "发布成功");
		}
		o.step = Math.max(o.step, 3);
		return orderReply(o, r, "保存成功");
	}

	private Reply confirmOrderSend(Req r) {
		Order o = openOwn(r, "id");
		check(o.hasTran > 0, "该订单没有物流");
		check(o.state == 0, "该订单已发货");
		check(r.has("name") && r.has("orderNo"), "请填写收货人和物流单号");
		o.receiptName = r.p("name");
		o.receiptTel = r.p("tel");
		o.receiptCode = r.p("code");
		o.tranOrderId = r.p("orderNo");
		o.tranCount = r.i("count");
		o.tranSendDate = r.p("sendDate");
		if (r.has("productImages"))
			o.showImgs = r.p("productImages");
		if (r.has("memo"))
			o.memo = r.p("memo");
		o.state = 1;
		return Reply.ok("发货成功");
	}

	private Reply alertCount(Req r) {
		int noSend = 0, upPrice = 0, upPriceId = 0, waitPay = 0, waitPayId = 0;
		for (Order o : mine(r.user)) {
			if (o.mainStatus != 0)
				continue;
			if (o.hasTran > 0 && o.state == 0 && (o.status == 4 || o.status == 5))
				noSend++;
			boolean unconfirmed = false;
			for (PriceLine l : o.lines)
				unconfirmed |= l.state == 0;
			if (unconfirmed && upPrice++ == 0)
				upPriceId = o.id;
			if (o.status >= 3 && o.status <= 6 && o.price > o.paid && waitPay++ == 0)
				waitPayId = o.id;
		}
		return Reply.ok("", obj("noSend", noSend, "upPrice", upPrice, "upPriceID", upPriceId,
				"waitPay", waitPay, "waitPayID", waitPayId));
	}

	private Reply assignOk(Req r) {
		int n = 0;
		for (String id : r.p("ids").replaceAll("[\\[\\]\\s]", "").split(",")) {
			Order o = s.order(Store.toInt(id));
			if (o != null && o.userId == r.user.id && o.mainStatus == 0 && o.status == 0) {
				o.status = 1;
				o.step = 0;
				n++;
			}
		}
		check(n > 0, "没有可提交的订单");
		return Reply.ok(n + "个订单已提交");
	}

	private Reply quoteList(Req r) throws JSONException {
		Order o = own(r, "orderid");
		List<JSONObject> all = new ArrayList<>();
		for (Quote q : o.quotes)
			all.add(Views.quote(s, o, q, r.base));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	private Reply interactiveList(Req r) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (Interaction i : s.interactions)
			if (i.senderId == r.user.id || i.receiverId == r.user.id)
				all.add(Views.interaction(s, i));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	/** UserSetOrderStatus: the customer's moves on an order, by the "type" sub-command. */
	private Reply setOrderStatus(Req r) {
		String type = r.p("type").toLowerCase(Locale.ROOT);
		Order o = own(r, "id");
		User u = r.user;
		switch (type) {
		case "closeorder":
			check(o.mainStatus == 0, "订单已关闭");
			check(o.paid <= 0 && o.status <= 3 && !(o.status == 3 && o.masterId > 0), "订单已在服务中，不能取消");
			s.closeOrder(o, "已取消");
			return Reply.ok("订单已取消");
		case "totransit": {
			o = openOwn(r, "id");
			check(o.hasTran > 0 && o.state == 1, "该订单不在运输中");
			int hub = r.i("hubid");
			boolean known = false;
			for (JSONObject h : s.hubs)
				known |= h.optInt("id") == hub;
			check(known, "请选择物流点");
			o.hubId = hub;
			o.state = 2;
			return Reply.ok("设置成功");
		}
		case "applyagreement":
			o = openOwn(r, "id");
			check(o.masterId > 0, "订单还没有师傅，可直接取消订单");
			check(r.has("data"), "请输入具体原因！");
			for (Interaction i : s.interactions)
				check(!(i.orderId == o.id && i.typeId == 1 && i.state == 0), "已有待处理的解约申请");
			s.newInteraction(o, 1, "", 0, r.p("data"), u.id, o.masterId);
			return Reply.ok("解约申请已提交，请等待师傅确认");
		case "addlog":
			check(r.has("data"), "请输入反馈内容");
			o.feedback.add(Store.now() + " " + r.p("data"));
			return Reply.ok("反馈已提交，我们会尽快处理");
		case "amountpay": {
			o = openOwn(r, "id");
			double amount = round(r.d("param")), owed = round(o.price - o.paid);
			check(amount > 0, "支付金额不正确");
			check(owed > 0, "该订单无需支付");
			check(amount <= owed, "支付金额超过应付金额￥" + money(owed));
			check(u.available() >= amount, "余额不足");
			s.credit(u, -amount, "支付订单" + o.orderNo);
			s.orderPaid(o, amount, "余额");
			return Reply.ok("支付成功");
		}
		case "usercomment": {
			o = openOwn(r, "id");
			check(o.status == 6 || o.status == 7, "订单服务尚未完成，不能评价");
			int sum = 0, n = 0;
			for (String k : new String[] { "one", "two", "three", "four" })
				if (r.i(k) > 0) {
					sum += Math.min(5, r.i(k));
					n++;
				}
			int eval = n > 0 ? Math.round((float) sum / n) : Math.max(1, Math.min(5, r.i("score")));
			o.commentEval = eval;
			o.status = 8;
			o.mainStatus = 10;
			o.overDate = Store.now();
			User m = s.byId(o.masterId);
			if (m != null && m.master != null) {
				Store.Master p = m.master;
				p.score = round((p.score * p.comments.size() + eval) / (p.comments.size() + 1));
				p.successOrders++;
				p.comments.add(0, obj("head_img", Views.avatar(u, r.base), "nickname", u.nickname, "username",
						u.displayName(), "title", o.title, "pj_time", o.overDate, "pj_content", r.p("content"),
						"score", r.i("score") >= 5 ? 3 : r.i("score") >= 3 ? 2 : 1));
			}
			s.points(u, 10, "评价订单" + o.orderNo + "奖励");
			return Reply.ok("评价成功");
		}
		case "updateprice": {
			o = openOwn(r, "id");
			check(o.masterId > 0, "订单还没有师傅");
			check(r.has("className"), "请选择费用类型");
			double amount = r.d("amount");
			check(!Double.isNaN(amount) && amount >= 0, "金额输入不正确");
			s.newInteraction(o, 0, r.p("className"), amount, r.p("data"), u.id, o.masterId);
			return Reply.ok("改价申请已提交，请等待师傅确认");
		}
		case "confirmpricedetail": {
			o = openOwn(r, "id");
			int n = 0;
			for (PriceLine l : o.lines)
				if (l.state == 0) {
					l.state = 1;
					n++;
				}
			check(n > 0, "没有待确认的报价");
			s.reprice(o);
			return Reply.ok("报价已确认");
		}
		case "confirmintera":
		case "failintera": {
			o = openOwn(r, "id");
			Interaction i = s.interaction(r.i("param"));
			check(i != null && i.orderId == o.id && i.receiverId == u.id, "没有找到该信息");
			check(i.state == 0, "该信息已处理");
			if (type.equals("confirmintera")) {
				s.applyInteraction(i);
				return Reply.ok("已确认");
			}
			i.state = 4;
			return Reply.ok("已拒绝");
		}
		case "selectquote": {
			o = openOwn(r, "id");
			check(o.status == 1, "该订单已选择师傅");
			Quote chosen = null;
			for (Quote q : o.quotes)
				if (q.id == r.i("qid") && q.status != 3)
					chosen = q;
			check(chosen != null, "没有找到该报价");
			// the other quotes are set aside (isOver) but stay open, so a decline brings them back
			for (Quote q : o.quotes) {
				q.isOver = 1;
				if (q == chosen)
					q.status = 2;
			}
			o.masterId = chosen.masterId;
			o.status = 2;
			return Reply.ok("设置成功，请等待师傅确认！");
		}
		default:
			return Reply.fail("未知的订单操作：" + r.p("type"));
		}
	}

	// ---------------------------------------------------------------- payments and wallet

	private Payment newPayment(User u, int orderId, double amount, int channel) {
		Payment p = new Payment();
		p.no = "P" + s.newId();
		p.userId = u.id;
		p.orderId = orderId;
		p.amount = amount;
		p.channel = channel;
		s.payments.add(p);
		System.out.println("[evrorix pay] " + (channel == 1 ? "wxpay" : "alipay") + " " + p.no + " ￥" + money(amount)
				+ (orderId > 0 ? " order " + orderId : " top-up") + " for " + u.account);
		return p;
	}

	/** What the app hands to the payment SDK: an Alipay order string, or WeChat's prepay fields. */
	private Object payData(Payment p, String subject) {
		if (p.channel == 1) {
			String nonce = Store.md5(p.no + "nonce").substring(0, 16);
			String ts = String.valueOf(System.currentTimeMillis() / 1000);
			return obj("prepayid", "wx" + p.no, "noncestr", nonce, "timestamp", ts,
					"sign", Store.md5(p.no + nonce + ts).toUpperCase(Locale.ROOT)).toString();
		}
		String info = "partner=\"2088000000000000\"&seller_id=\"pay@evrorix.example\"&out_trade_no=\"" + p.no
				+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money(p.amount)
				+ "\"&notify_url=\"http://server.example/notify\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		return info + "&sign=\"" + Store.md5(info) + "\"&sign_type=\"RSA\"";
	}

	private Reply payOrder(Req r) {
		double amount = round(r.d("money"));
		check(amount > 0, "支付金额不正确");
		int channel = r.i("payType") == 1 ? 1 : 0;
		if (r.i("orderid") <= 0)
			return Reply.ok("", payData(newPayment(r.user, 0, amount, channel), "余额充值"));
		Order o = openOwn(r, "orderid");
		double owed = round(o.price - o.paid);
		check(owed > 0, "该订单无需支付");
		check(amount <= owed, "支付金额超过应付金额￥" + money(owed));
		return Reply.ok("", payData(newPayment(r.user, o.id, amount, channel), "订单" + o.orderNo));
	}

	private Reply topUp(Req r) {
		double amount = round(r.d("money"));
		check(amount > 0, "充值金额不正确");
		return Reply.ok("", payData(newPayment(r.user, 0, amount, 0), "余额充值"));
	}

	private PayAccount account(User u, int id) {
		for (PayAccount a : u.payAccounts)
			if (id == 0 ? a.isDefault == 1 : a.id == id)
				return a;
		return id == 0 && !u.payAccounts.isEmpty() ? u.payAccounts.get(0) : null;
	}

	private Reply payAccount(Req r) throws JSONException {
		PayAccount a = account(r.user, r.i("bankID"));
		Reply reply = a == null ? Reply.fail("您还没有添加收款账户")
				: Reply.ok(String.valueOf(r.user.payAccounts.size()), Views.payAccount(a));
		reply.bakCode = money(s.minWithdraw);
		return reply;
	}

	private Reply payAccountList(Req r) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (PayAccount a : r.user.payAccounts)
			all.add(Views.payAccount(a));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	private Reply setDefaultAccount(Req r) {
		PayAccount a = account(r.user, r.i("bankID"));
		check(a != null && r.i("bankID") > 0, "没有找到该账户");
		for (PayAccount b : r.user.payAccounts)
			b.isDefault = b == a ? 1 : 0;
		return Reply.ok("设置成功");
	}

	private Reply deleteAccount(Req r) {
		PayAccount a = account(r.user, r.i("bankID"));
		check(a != null && r.i("bankID") > 0, "没有找到该账户");
		r.user.payAccounts.remove(a);
		if (a.isDefault == 1 && !r.user.payAccounts.isEmpty())
			r.user.payAccounts.get(0).isDefault = 1;
		return Reply.ok("删除成功");
	}

	private Reply editAccount(Req r) {
		User u = r.user;
		check(u.status == 3, "您还没有实名认证，必须实名认证之后才能添加");
		check(r.has("acname"), "账号名未填写！");
		check(r.has("acid"), "账号未填写！");
		check(r.has("bname"), "机构名称未填写！");
		check(r.p("actype").matches("\\d+"), "类型没有选择正确！");
		PayAccount a;
		if (r.i("id") > 0) {
			a = account(u, r.i("id"));
			check(a != null, "没有找到该账户");
		} else {
			a = new PayAccount();
			a.id = s.newId();
			a.isDefault = u.payAccounts.isEmpty() ? 1 : 0;
			u.payAccounts.add(a);
		}
		a.accountId = r.p("acid");
		a.accountName = r.p("acname");
		a.type = r.i("actype");
		a.bankAddress = r.p("badd");
		a.bankName = r.p("bname");
		return Reply.ok("保存成功");
	}

	private Reply withdraw(Req r) {
		User u = r.user;
		PayAccount a = account(u, r.i("bankid"));
		check(a != null && r.i("bankid") > 0, "请选择您的账户");
		double amount = round(r.d("money"));
		check(amount > 0, "提现金额输入错误");
		check(amount >= s.minWithdraw, "提现金额最低为" + money(s.minWithdraw) + "元");
		check(u.available() >= amount, "可提现余额不足");
		Withdrawal w = new Withdrawal();
		w.id = s.newId();
		w.addDate = Store.now();
		w.bankName = a.bankName;
		w.payOrderNo = "W" + w.id;
		w.amount = amount;
		u.withdrawals.add(0, w);
		s.credit(u, -amount, "提现到" + a.bankName);
		return Reply.ok("提现申请已提交");
	}

	private Reply withdrawals(Req r) {
		List<JSONObject> all = new ArrayList<>();
		for (Withdrawal w : r.user.withdrawals)
			all.add(obj("id", w.id, "addDate", w.addDate, "bankName", w.bankName, "payOrderNo", w.payOrderNo,
					"payPrice", w.amount, "state", w.state));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	private Reply addEnsure(Req r) {
		User u = r.user;
		double amount = round(r.d("money"));
		check(amount > 0, "金额输入不正确");
		check(u.available() >= amount, "余额不足，请先充值");
		u.earnest = round(u.earnest + amount);
		u.balanceLog.add(0, new Log(s.newId(), "缴纳诚信保障金（冻结）", -amount));
		return Reply.ok("保证金缴纳成功");
	}

	private Reply amountLog(Req r) {
		List<JSONObject> all = new ArrayList<>();
		for (Log l : r.i("typeID") == 1 ? r.user.pointLog : r.user.balanceLog)
			all.add(obj("id", l.id, "addFor", l.text, "addTime", l.time, "amount", l.amount));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}

	private Reply orderMoneyLog(Req r) {
		List<JSONObject> all = new ArrayList<>();
		for (Log l : own(r, "orderid").moneyLog)
			all.add(obj("id", l.id, "text", l.text, "addDate", l.time, "amount", l.amount));
		return Reply.page(all, r.i("pageIndex"), r.i("pageSize"));
	}
}
