/*
 * Process-wide application object. Session, location and socket flags live in static fields that
 * other classes read and reset directly. onCreate installs the crash handler and the database
 * helper before any activity runs. The socket Client is created lazily under the instance lock,
 * and DestroyServer stops UserUIService, closes the client and resets the service and socket flags
 * together.
 */
package com.evrorix.unit;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.evrorix.bean.Province;
import com.evrorix.db.DBOperation;
import com.evrorix.service.UserUIService;
import com.evrorix.socket.Client;
import com.evrorix.unit.net.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用对象（清单里的 android:name）：全局状态、聊天 socket 客户端和后台服务的开关
 */
public class MyApplication extends Application {
	/** 调试日志开关 */
	public static boolean outLog = false;
	/** 使用微信调试 AppID */
	public static boolean isDebug = false;
	/** 已登录 */
	public static boolean LOGINTYPE = false;
	/** 登录后启动后台服务 UserUIService */
	public static boolean OpenServices = true;
	/** 启用聊天（socket 消息服务） */
	public static boolean messageServerOpen = true;
	/** 后台服务正在运行 */
	public static boolean serverRun = false;
	/** 已请求启动后台服务 */
	public static boolean serverRuning = false;
	/** 网络变化广播正在处理中 */
	public static boolean autoWifiRun = false;
	/** 网络类型：0 无，1 WIFI，2 移动网络 */
	public static int netWorkType = 0;
	/** 系统版本不低于 4.4（选图用 ACTION_OPEN_DOCUMENT） */
	public static boolean isMaxKitKat = Build.VERSION.SDK_INT >= 19;

	/** 当前登录账号及其密码的 MD5（小写十六进制） */
	public static String account = "";
	/**
	 * This field is cleared along with account at logout.
	 */
	public static String pwdMD5 = "";
	/** 用户 ID（数字与文本两种形式） */
	public static int uid = 0;
	/**
	 * uid and userId are both reset to 0 and "" at logout.
	 */
	public static String userId = "";

	public static String qqOpenID = "";
	public static String qqTokenID = "";
	/** 第三方登录时使用的密码 */
	public static String qqautopwd = "";
	public static String wxOpenID = "";
	public static String wxTokenID = "";
	public static String wxUnionid = "";

	/** 最近一次定位 */
	public static double lat = 0;
	public static double lng = 0;
	public static String province = "";
	public static String city = "";
	public static String district = "";
	public static String street = "";
	public static String address = "";
	/** 定位所在城市的 ID（city.xml），0 为未知 */
	public static int cityID = 0;
	/** 用户资料中的城市 ID */
	public static int userCityID = 0;
	/** 为 true 时下次定位重新解析城市 */
	public static boolean reReadCity = true;

	/** 聊天 socket 状态：登录帧已发出 / 服务器确认登录 / 连接已打开 */
	public static boolean isSucSocketSend = false;
	public static boolean isSucSocketLogin = false;
	public static boolean ISSOCKETOpen = false;

	/** 定位方向和精度 */
	public float derect, radius;
	/** 省市数据，键 "provinces" */
	public HashMap<String, ArrayList<Province>> provinces;
	/** 聊天页面正在显示 */
	public boolean ISSEE = false;

	private Client client;
	/**
	 * This is volatile because it is read without the lock.
	 */
	private volatile boolean clientStart = false;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		DBOperation.createOpenHelper(this);
	}

	/**
	 * 聊天 socket 客户端（第一次调用时创建，不会为 null）
	 */
	public synchronized Client getClient() {
		// Creation happens under the lock, so at most one Client exists per application.
		if (client == null)
			client = new Client(this);
		return client;
	}

	public boolean isClientStart() {
		return clientStart;
	}

	public void setClientStart(boolean clientStart) {
		this.clientStart = clientStart;
		// The static ISSOCKETOpen always mirrors this flag, so code without the application object
		// can still read it.
		ISSOCKETOpen = clientStart;
	}

	/**
	 * 停止后台服务并关闭聊天连接，复位服务和 socket 的状态（之后可重新启动服务）
	 */
	public void DestroyServer() {
		try {
			// Stopping a service that is not running is tolerated, and any exception is ignored.
			stopService(new Intent(this, UserUIService.class));
		} catch (Exception e) {
			// 服务未运行
		}
		Client c;
		// The reference is read under the lock and closed outside it. The field is not cleared, so
		// a later getClient returns this same instance.
		synchronized (this) {
			c = client;
		}
		if (c != null)
			c.close();
		// Resetting both run flags lets the service be started again after the next login.
		setClientStart(false);
		serverRun = false;
		serverRuning = false;
		isSucSocketLogin = false;
		isSucSocketSend = false;
	}
}
