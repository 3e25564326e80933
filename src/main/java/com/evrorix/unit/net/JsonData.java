package com.evrorix.unit.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.evrorix.bean.CUAmountGetInfo;
import com.evrorix.bean.CUAmountLogInfo;
import com.evrorix.bean.CUCommentInfo;
import com.evrorix.bean.CUMasterInfo;
import com.evrorix.bean.CUOrderAmountLogModel;
import com.evrorix.bean.CUProductModel;
import com.evrorix.bean.CUQuoteInfo;
import com.evrorix.bean.CUhubModel;
import com.evrorix.bean.City;
import com.evrorix.bean.ContactInfo;
import com.evrorix.bean.County;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.InteractiveModel;
import com.evrorix.bean.MasterModel;
import com.evrorix.bean.MaterialModel;
import com.evrorix.bean.MessageModel;
import com.evrorix.bean.OrderPriceModel;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.bean.PayAccountInfo;
import com.evrorix.bean.Province;
import com.evrorix.bean.VersionMsg;
import com.evrorix.db.DBOperation;
import com.evrorix.ui.R;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.PullCitys;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.StringUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 服务器 JSON 的解析与保存。应答格式：
 * {"state":1,"message":"text","data":&lt;任意&gt;,"bakCode":"0"}
 */
public class JsonData {

	/**
	 * 解析应答外壳。data 为数组/对象时是原始 JSON 文本，为标量时是其文本，为 null 时保持 null；
	 * 不是合法 JSON 时 state 0、message 为网络错误提示
	 */
	public static DataInfo getMsg(String json, Context context, int flag) {
		DataInfo info = new DataInfo();
		if (StringUnit.isEmpty(json)) {
			setNetError(info, context);
			return info;
		}
		try {
			JSONObject obj = new JSONObject(json.trim());
			info.setState(toInt(obj.opt("state")));
			if (obj.has("message") && !obj.isNull("message"))
				info.setMessage(obj.optString("message"));
			if (obj.has("data") && !obj.isNull("data"))
				info.setData(String.valueOf(obj.opt("data")));
			if (obj.has("bakCode") && !obj.isNull("bakCode"))
				info.setBakCode(obj.optString("bakCode"));
			if (obj.has("types") && !obj.isNull("types"))
				info.setTypes(toInt(obj.opt("types")));
		} catch (JSONException e) {
			info = new DataInfo();
			setNetError(info, context);
		}
		return info;
	}

	private static void setNetError(DataInfo info, Context context) {
		info.setState(0);
		String msg = "网络异常，请稍候重试";
		try {
			if (context != null)
				msg = context.getString(R.string.net_error);
		} catch (Exception e) {
			// 用默认文字
		}
		info.setMessage(msg);
	}

	/**
	 * 保存登录应答 {"userInfo":{..},"userLocation":{..},"userAmount":{..}} 到本地库，
	 * 并设置 MyApplication.account / pwdMD5 / userId / uid。
	 * pwd 和 flag 来自登录参数；缺少的键按 ""/0 处理
	 */
	public static void getLoginMsg(String data, Context context, String user, String pwd, int flag) {
		JSONObject root = parseObject(data);
		if (root == null)
			root = new JSONObject();
		JSONObject ui = root.optJSONObject("userInfo");
		JSONObject ul = root.optJSONObject("userLocation");
		JSONObject ua = root.optJSONObject("userAmount");
		if (pwd == null)
			pwd = "";
		String userId = str(ui, "userId");
		String userAccount = str(ui, "userAccount");

		DBOperation.deleteUserInfo(context);
		DBOperation.saveUserInfo(context, str(ui, "phone"), pwd, str(ui, "name"), str(ui, "nickname"), str(ui, "tel"),
				str(ui, "QQ"), str(ui, "email"), str(ui, "sex"), str(ui, "birthday"), str(ui, "registTime"), userId, flag,
				integer(ui, "status"), userAccount, integer(ui, "userType"), integer(ui, "paymentInter"));

		DBOperation.deleteUserLocation(context);
		DBOperation.saveUserLocation(context, str(ul, "thisAddress"), dbl(ul, "thisLat"), dbl(ul, "thisLng"),
				integer(ul, "state"), str(ul, "workAddress"), dbl(ul, "workLat"), dbl(ul, "workLng"),
				str(ul, "gravaterUrl"), str(ul, "workRange"), str(ul, "isHaved"), str(ul, "serviceType"), str(ul, "tag"),
				integer(ul, "workType"), str(ul, "summery"), integer(ul, "startCityId"), integer(ul, "endCityID"),
				str(ul, "smallCate"), str(ul, "area"), integer(ul, "areaType"), str(ul, "isBoss"));

		DBOperation.deleteUserAmount(context);
		DBOperation.saveUserAmount(context, flt(ua, "userAmount"), flt(ua, "useAmount"), flt(ua, "userIntegral"),
				flt(ua, "useIntegral"), integer(ua, "userLevelID"), integer(ua, "hasEarnest"), flt(ua, "earnestMoney"),
				integer(ua, "IsTelValid"), integer(ua, "IsEmailValid"), integer(ua, "IsRName"), str(ua, "addtime"),
				str(ua, "cardID"), str(ua, "cardImages"), str(ua, "UserCreditID"), str(ua, "showCityID"),
				str(ua, "showDate"), str(ua, "creditNum"), flt(ua, "reputably"), integer(ua, "isRecommend"),
				integer(ua, "memberServiceStart"), str(ua, "spreadID"));

		// 第三方登录没有用户名时用服务器给的账号
		String account = user;
		if (StringUnit.isEmpty(account))
			account = userAccount;
		if (StringUnit.isEmpty(account))
			account = str(ui, "phone");
		MyApplication.account = account == null ? "" : account;
		MyApplication.pwdMD5 = md5(pwd);
		MyApplication.userId = userId;
		MyApplication.uid = StringUnit.toInt(userId);
	}

	/**
	 * 小写十六进制的 MD5
	 */
	private static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 全局类别 {"version":"N","list":[{id,pid,name,info}]}：替换 classAll 表，版本记入 aVersion
	 */
	public static void saveAllClass(String data, Context context) {
		JSONObject obj = parseObject(data);
		JSONArray list = obj == null ? null : obj.optJSONArray("list");
		if (list == null)
			return;
		DBOperation.deleteclassAll(context);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o == null)
				continue;
			DBOperation.saveclassAll(context, integer(o, "id"), integer(o, "pid"), str(o, "name"), str(o, "info"));
		}
		SharedPreferUnit.setPrefer(context, "aVersion", "", integer(obj, "version"));
	}

	/**
	 * 产品类别 {"version":"N","list":[{id,pid,cid,name,info}]}：替换 classOther 表，版本记入 pVersion。
	 * flag 保留（现有调用都传 0）
	 */
	public static void saveProductClass(String data, Context context, int flag) {
		JSONObject obj = parseObject(data);
		JSONArray list = obj == null ? null : obj.optJSONArray("list");
		if (list == null)
			return;
		DBOperation.deleteclassOther(context);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o == null)
				continue;
			DBOperation.saveclassOther(context, integer(o, "id"), integer(o, "pid"), integer(o, "cid"), str(o, "name"),
					str(o, "info"));
		}
		SharedPreferUnit.setPrefer(context, "pVersion", "", integer(obj, "version"));
	}

	/**
	 * 价格类别 {"version":"N","list":[{id,classID,parentID,classIndex,name,standard,unit,
	 * requestPrice,sendPrice,warranty,orderID}]}：替换 classPrice 表，版本记入 mVersion
	 */
	public static void savePriceClass(String data, Context context) {
		JSONObject obj = parseObject(data);
		JSONArray list = obj == null ? null : obj.optJSONArray("list");
		if (list == null)
			return;
		DBOperation.deleteClassPrice(context);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o == null)
				continue;
			DBOperation.saveClassPrice(context, integer(o, "id"), integer(o, "classID"), integer(o, "parentID"),
					str(o, "classIndex"), str(o, "name"), str(o, "standard"), str(o, "unit"), flt(o, "requestPrice"),
					flt(o, "sendPrice"), str(o, "warranty"), integer(o, "orderID"));
		}
		SharedPreferUnit.setPrefer(context, "mVersion", "", integer(obj, "version"));
	}

	/**
	 * 版本信息 {"versionCode":1,"versionName":"1.0","updateLog":"..."}；无效时 null
	 */
	public static VersionMsg getVersionMsg(String data) {
		JSONObject obj = parseObject(data);
		if (obj == null)
			return null;
		VersionMsg msg = new VersionMsg();
		convertJsonToModel(msg, obj);
		return msg;
	}

	/**
	 * 按字段名把 JSON 的值写进对象（包括私有字段和私有内部类）：先找同名字段，再忽略大小写找；
	 * 数字、文本、布尔值转换为字段的类型；未知的键和 null 值跳过
	 */
	public static void convertJsonToModel(Object model, JSONObject json) {
		if (model == null || json == null)
			return;
		HashMap<String, Field> exact = new HashMap<String, Field>();
		HashMap<String, Field> lower = new HashMap<String, Field>();
		for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic())
					continue;
				if (!exact.containsKey(f.getName()))
					exact.put(f.getName(), f);
				String low = f.getName().toLowerCase(Locale.US);
				if (!lower.containsKey(low))
					lower.put(low, f);
			}
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field f = exact.get(key);
			if (f == null)
				f = lower.get(key.toLowerCase(Locale.US));
			if (f == null || json.isNull(key))
				continue;
			try {
				setField(model, f, json.opt(key));
			} catch (Exception e) {
				// 类型不符的值跳过
			}
		}
	}

	private static void setField(Object model, Field f, Object value) throws IllegalAccessException {
		Class<?> t = f.getType();
		f.setAccessible(true);
		if (t == String.class) {
			f.set(model, String.valueOf(value));
		} else if (t == int.class || t == Integer.class) {
			f.set(model, toInt(value));
		} else if (t == long.class || t == Long.class) {
			f.set(model, (long) toDouble(value));
		} else if (t == float.class || t == Float.class) {
			f.set(model, (float) toDouble(value));
		} else if (t == double.class || t == Double.class) {
			f.set(model, toDouble(value));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(model, toBool(value));
		} else if (t == short.class || t == Short.class) {
			f.set(model, (short) toInt(value));
		} else if (t == byte.class || t == Byte.class) {
			f.set(model, (byte) toInt(value));
		} else if (t == char.class || t == Character.class) {
			String s = String.valueOf(value);
			if (s.length() > 0)
				f.set(model, s.charAt(0));
		} else if (t.isInstance(value)) {
			f.set(model, value);
		}
	}

	private static int toInt(Object v) {
		if (v instanceof Number)
			return ((Number) v).intValue();
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		if (v == null || v == JSONObject.NULL)
			return 0;
		String s = String.valueOf(v).trim();
		if ("true".equalsIgnoreCase(s))
			return 1;
		return StringUnit.toInt(s);
	}

	private static double toDouble(Object v) {
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		if (v == null || v == JSONObject.NULL)
			return 0;
		try {
			double d = Double.parseDouble(String.valueOf(v).trim());
			return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean toBool(Object v) {
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		return v != null && StringUnit.toBool(String.valueOf(v));
	}

	private static String str(JSONObject o, String key) {
		if (o == null || !o.has(key) || o.isNull(key))
			return "";
		return String.valueOf(o.opt(key));
	}

	private static int integer(JSONObject o, String key) {
		if (o == null || !o.has(key) || o.isNull(key))
			return 0;
		return toInt(o.opt(key));
	}

	private static float flt(JSONObject o, String key) {
		if (o == null || !o.has(key) || o.isNull(key))
			return 0;
		return (float) toDouble(o.opt(key));
	}

	private static double dbl(JSONObject o, String key) {
		if (o == null || !o.has(key) || o.isNull(key))
			return 0;
		return toDouble(o.opt(key));
	}

	private static JSONObject parseObject(String data) {
		if (StringUnit.isEmpty(data))
			return null;
		try {
			return new JSONObject(data.trim());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * JSON 数组（或单个对象）转成 cls 的列表；输入无效时为空列表
	 */
	private static <T> ArrayList<T> parseList(String data, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		if (StringUnit.isEmpty(data))
			return list;
		String s = data.trim();
		try {
			Constructor<T> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			if (s.startsWith("{")) {
				T model = ctor.newInstance();
				convertJsonToModel(model, new JSONObject(s));
				list.add(model);
				return list;
			}
			JSONArray array = new JSONArray(s);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				T model = ctor.newInstance();
				convertJsonToModel(model, o);
				list.add(model);
			}
		} catch (Exception e) {
			// 保留已解析的部分
		}
		return list;
	}

	public static ArrayList<OrderUserModel> getOrderUserModelList(Context context, String data) {
		return parseList(data, OrderUserModel.class);
	}

	public static ArrayList<CUOrderAmountLogModel> getOrderAmountModels(Context context, String data) {
		return parseList(data, CUOrderAmountLogModel.class);
	}

	public static ArrayList<OrderPriceModel> getOrderPriceModels(Context context, String data) {
		return parseList(data, OrderPriceModel.class);
	}

	public static ArrayList<MaterialModel> getMaterialModels(Context context, String data) {
		return parseList(data, MaterialModel.class);
	}

	public static ArrayList<MasterModel> getMasterModels(Context context, String data) {
		return parseList(data, MasterModel.class);
	}

	public static ArrayList<CUMasterInfo> getMasterInfos(Context context, String data) {
		return parseList(data, CUMasterInfo.class);
	}

	public static ArrayList<InteractiveModel> getInteractiveModels(Context context, String data) {
		return parseList(data, InteractiveModel.class);
	}

	public static ArrayList<CUCommentInfo> getCommentInfos(Context context, String data) {
		return parseList(data, CUCommentInfo.class);
	}

	public static ArrayList<CUAmountLogInfo> getAmountInfos(Context context, String data) {
		return parseList(data, CUAmountLogInfo.class);
	}

	public static ArrayList<PayAccountInfo> getAmountBank(Context context, String data) {
		return parseList(data, PayAccountInfo.class);
	}

	public static ArrayList<CUAmountGetInfo> getAmountGetModels(Context context, String data) {
		return parseList(data, CUAmountGetInfo.class);
	}

	public static ArrayList<CUProductModel> getProductModels(Context context, String data) {
		return parseList(data, CUProductModel.class);
	}

	public static ArrayList<CUhubModel> getHubModels(Context context, String data) {
		return parseList(data, CUhubModel.class);
	}

	public static ArrayList<MessageModel> getMessageModels(Context context, String data) {
		return parseList(data, MessageModel.class);
	}

	public static ArrayList<CUQuoteInfo> getQuoteInfos(Context context, String data) {
		return parseList(data, CUQuoteInfo.class);
	}

	/**
	 * 联系人列表 [{id,name}]：替换本地 contact 表；数据无效时不动本地表
	 */
	public static void getContact(Context context, String data) {
		if (StringUnit.isEmpty(data))
			return;
		JSONArray array;
		try {
			array = new JSONArray(data.trim());
		} catch (JSONException e) {
			return;
		}
		DBOperation.deleteAllContact(context);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null || StringUnit.isEmpty(str(o, "id")))
				continue;
			DBOperation.saveContact(context, str(o, "name"), str(o, "id"));
		}
	}

	/**
	 * socket 联系人搜索结果 [{"id","name"}]，去掉自己（userId）
	 */
	public static ArrayList<ContactInfo> getSelectContact(Context context, String msg, String userId) {
		ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
		for (ContactInfo c : parseList(msg, ContactInfo.class)) {
			if (StringUnit.isEmpty(c.getId()))
				continue;
			if (userId != null && userId.equals(c.getId()))
				continue;
			if (c.getName() == null)
				c.setName(c.getId());
			list.add(c);
		}
		return list;
	}

	/**
	 * 系统通知 [{id,title,time,types,addUserID,addUser,groupID,toID,orderID,content}]：
	 * 本地没有的存入 message 表，返回新存的条数
	 */
	public static int saveMessages(Context context, String data) {
		if (StringUnit.isEmpty(data))
			return 0;
		JSONArray array;
		try {
			array = new JSONArray(data.trim());
		} catch (JSONException e) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null)
				continue;
			int id = integer(o, "id");
			if (DBOperation.IshavedMessage(context, id))
				continue;
			DBOperation.saveMessage(context, id, str(o, "title"), str(o, "time"), integer(o, "types"),
					integer(o, "addUserID"), str(o, "addUser"), integer(o, "groupID"), integer(o, "toID"),
					integer(o, "orderID"), str(o, "content"));
			count++;
		}
		return count;
	}

	/**
	 * 由定位得到省市区和城市 ID（只在 MyApplication.reReadCity 为 true 或 cityID 为 0 时执行）。
	 * 有 Geocoder 时先反查地址；然后用省/市名称（或定位地址文字）在 city.xml 中匹配出 cityID
	 */
	public static void getCity(MyApplication app, double lat, double lng) {
		if (!MyApplication.reReadCity && MyApplication.cityID != 0)
			return;
		try {
			if (app != null && (lat != 0 || lng != 0) && Geocoder.isPresent()) {
				@SuppressWarnings("deprecation")
				List<Address> list = new Geocoder(app, Locale.CHINA).getFromLocation(lat, lng, 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					if (!StringUnit.isEmpty(a.getAdminArea()))
						MyApplication.province = a.getAdminArea();
					String city = a.getLocality();
					if (StringUnit.isEmpty(city))
						city = a.getSubAdminArea();
					if (!StringUnit.isEmpty(city))
						MyApplication.city = city;
					if (!StringUnit.isEmpty(a.getSubLocality()))
						MyApplication.district = a.getSubLocality();
					if (!StringUnit.isEmpty(a.getThoroughfare()))
						MyApplication.street = a.getThoroughfare();
					if (StringUnit.isEmpty(MyApplication.address) && a.getMaxAddressLineIndex() >= 0)
						MyApplication.address = a.getAddressLine(0);
				}
			}
		} catch (Exception e) {
			// 没有反查服务时只按名称匹配
		}
		List<Province> provinces = null;
		if (app != null && app.provinces != null)
			provinces = app.provinces.get("provinces");
		if (provinces == null || provinces.isEmpty()) {
			InputStream is = JsonData.class.getClassLoader().getResourceAsStream("city.xml");
			if (is != null) {
				provinces = PullCitys.getAllCity(is);
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		if (provinces != null)
			matchCity(provinces);
		MyApplication.reReadCity = false;
	}

	/**
	 * 按名称匹配省、市（名称为空时在定位地址文字中查找），找到时设置名称和 cityID
	 */
	private static boolean matchCity(List<Province> provinces) {
		String provName = MyApplication.province;
		String cityName = MyApplication.city;
		String addr = MyApplication.address == null ? "" : MyApplication.address;
		Province prov = null;
		City city = null;
		for (Province p : provinces) {
			if (sameName(p.getName(), provName) || (StringUnit.isEmpty(provName) && containsName(addr, p.getName()))) {
				prov = p;
				break;
			}
		}
		List<Province> search = new ArrayList<Province>();
		if (prov != null)
			search.add(prov);
		else
			search.addAll(provinces);
		for (Province p : search) {
			if (p.getCitys() == null)
				continue;
			for (City c : p.getCitys()) {
				if (sameName(c.getName(), cityName) || (StringUnit.isEmpty(cityName) && containsName(addr, c.getName()))) {
					city = c;
					prov = p;
					break;
				}
			}
			if (city != null)
				break;
		}
		if (city == null)
			return false;
		MyApplication.province = prov.getName();
		MyApplication.city = city.getName();
		MyApplication.cityID = city.getId();
		if (StringUnit.isEmpty(MyApplication.district) && city.getCountys() != null) {
			for (County c : city.getCountys()) {
				if (containsName(addr, c.getName())) {
					MyApplication.district = c.getName();
					break;
				}
			}
		}
		return true;
	}

	private static final String[] SUFFIXES = { "特别行政区", "维吾尔自治区", "壮族自治区", "回族自治区", "自治区", "自治州", "地区", "省", "市", "盟",
			"区", "县" };

	/**
	 * 去掉行政区划后缀，如 "广东省" → "广东"，"深圳市" → "深圳"
	 */
	private static String shortName(String name) {
		if (name == null)
			return "";
		String n = name.trim();
		for (String s : SUFFIXES) {
			if (n.length() > s.length() + 1 && n.endsWith(s))
				return n.substring(0, n.length() - s.length());
		}
		return n;
	}

	private static boolean sameName(String a, String b) {
		if (StringUnit.isEmpty(a) || StringUnit.isEmpty(b))
			return false;
		return a.trim().equals(b.trim()) || shortName(a).equals(shortName(b));
	}

	private static boolean containsName(String text, String name) {
		if (StringUnit.isEmpty(text) || StringUnit.isEmpty(name))
			return false;
		return text.contains(name.trim()) || text.contains(shortName(name));
	}
}
