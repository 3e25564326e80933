package com.evrorix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.UserInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.LogFile;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.PullCitys;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.unit.queryTime;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that keeps location fresh through LocationClient and polls the unread message
 * count every five minutes while a network is up.
 */
public class UserUIService extends Service {

	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private MyApplication application;
	private DataInfo dataInfo;
	private UserInfo info;
	private Timer keeptime = null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (MyApplication.outLog)
			LogFile.LogServer(this, "UIService: onCreate 服务开始运行！");
		MyApplication.serverRun = true;
		queryTime.stepEventTime("UIService: onCreate 服务开始运行！");
		application = (MyApplication) this.getApplicationContext();
		info = DBOperation.getUserInfo(UserUIService.this);
		locationChange();
		if (application.provinces == null) {
			application.provinces = new HashMap<>();
		}
		if (MyApplication.OpenServices) {
			if (MyApplication.messageServerOpen) 
				if (MyApplication.outLog)
					LogFile.LogServer(this, "UIService: 启动消息服务！");
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cunionuser.reloadmsg");
		this.registerReceiver(MsgReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Loads the city list once from city.xml on the classpath; a later start skips parsing
		// while the list is non-empty.
		if (application.provinces.get("provinces") == null || application.provinces.get("provinces").size() == 0) {
			InputStream is = getClass().getClassLoader().getResourceAsStream("city.xml");
			application.provinces.put("provinces", PullCitys.getAllCity(is));
		}

		CheckBDmapStatic();
		keepAcitive();
		if (MyApplication.outLog)
			LogFile.LogServer(this, "UIService: onStartCommand");
		// START_STICKY: the system recreates the service after killing it, calling
		// onStartCommand with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Must match the registerReceiver in onCreate, or the service leaks the receiver.
		this.unregisterReceiver(MsgReceiver);
		// 服务已停：停掉轮询和定位，AutoBoot/AutoBootSD/AutoWIFI 可再启动它
		if (keeptime != null)
			keeptime.cancel();
		if (mLocClient != null)
			mLocClient.stop();
		MyApplication.serverRun = false;
		MyApplication.serverRuning = false;
		if (MyApplication.outLog)
			LogFile.LogServer(this, "UIService: onDestroy");
		super.onDestroy();
	}

	private void CheckBDmapStatic() {
		if (mLocClient == null)
			locationChange();
		// Reconfigures an idle client with a 30000 ms scan span; the client from onCreate is
		// already started with 5000 ms, so this branch only runs once it has stopped.
		if (mLocClient != null && !mLocClient.isStarted()) {
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setScanSpan(30000);// 定时定位，每隔30秒钟定位一次
			option.setOpenGps(true);
			mLocClient.registerLocationListener(myListener);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	// 实现实位回调监听
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			MyApplication.lat = location.getLatitude();
			MyApplication.lng = location.getLongitude();
			application.derect = location.getDirection();
			application.radius = location.getRadius();
			MyApplication.address = location.getAddrStr();
			// Each fix starts a new thread, so the city lookup for these coordinates stays off the
			// callback thread.
			LocationThread locationThread = new LocationThread();
			locationThread.start();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Replaces mLocClient with a new started client polling every 5000 ms in bd09ll coordinates.
	 */
	private void locationChange() {
		mLocClient = new LocationClient(getApplicationContext()); // 声明LocationClient类

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setOpenGps(true);
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(option);
		mLocClient.start();
		if (MyApplication.outLog)
			LogFile.LogServer(this, "UIService: 百度地图定位已启动！");
	}
	
	class LocationThread extends Thread {
		public void run() {
			JsonData.getCity(application, MyApplication.lat, MyApplication.lng);
		}
	}
	
	public void reGetSysMsg() {
		if (MyApplication.outLog)
			LogFile.LogServer(this, "UIService: 立即读取推送信息");
		systemMessage();
	}
	// The timer's poll and the reload broadcast's poll take turns, as both use dataInfo.
	private synchronized void systemMessage() {
		if (!StringUnit.isEmpty(info.getUserId())) {
			String userID = info.getUserId();
			if (MyApplication.outLog)
				LogFile.LogServer(this, "UIService: 更新位置信息及未读消息");
			// Sent as alternating name/value pairs; null numbers or strings concatenate as "null".
			String[] values = {"userID", userID, "lng", MyApplication.lng + "", "lat", MyApplication.lat + "", "cityID", MyApplication.cityID + "",
					"province", MyApplication.province, "city", MyApplication.city, "district", MyApplication.district, "street", MyApplication.street,
					"address", MyApplication.address, "derect", application.derect + "", "radius",
					application.radius + ""};
			dataInfo = RequestUrl.common(UserUIService.this, "getmessagecount", values);
			// A failed reply whose message contains "超时" triggers one re-login with stored
			// credentials and one retry of the same request; no further retries.
			if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")) {
				dataInfo = RequestUrl.login(UserUIService.this, info.getUserAccount(), info.getPwd(), info.getFlag());
				if (dataInfo.getState() == 1) {
					dataInfo = RequestUrl.common(UserUIService.this, "getmessagecount", values);
				}
			}
			if (dataInfo.getState() == 1) {
				int allcount = 0;
				// data holds the system message count and message holds the interactive count;
				// each is stored only when numeric and their sum is used for logging.
				if (StringUnit.isNumeric(dataInfo.getData())) {
					allcount = Integer.parseInt(dataInfo.getData());
					SharedPreferUnit.setPrefer(UserUIService.this, "handler_message", "all_message", allcount);						
				}
				if (StringUnit.isNumeric(dataInfo.getMessage())) {
					int count = Integer.parseInt(dataInfo.getMessage());
					allcount += count;
					SharedPreferUnit.setPrefer(UserUIService.this, "handler_interactive", "all_message", count);
				}
				if (allcount > 0 ) {
					if (MyApplication.outLog)
						LogFile.LogServer(this, "UIService: systemMessage " + allcount + "条未读信息");
				}
			}else {
				if (MyApplication.outLog)
					LogFile.LogServer(this, "UIService: systemMessage 未读到信息");
			}
			
		}
	}
	
	/**
	 * 此线程保持App位置或其它信息
	 */
	private void keepAcitive() {
		// Cancels the previous timer so repeated start commands never leave two polling timers
		// running.
		if (keeptime != null)
			keeptime.cancel();
		keeptime = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				MyApplication.reReadCity = true;
				ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo net = conn.getActiveNetworkInfo();
				if (net != null && net.isConnected()) {
					systemMessage();
				} else {
					// With no active network the service stops itself; it only polls again after
					// another start command.
					keeptime.cancel();
					UserUIService.this.stopSelf();
					if (MyApplication.outLog)
						LogFile.LogServer(UserUIService.this, "isSucSocketLogin Service： 无网络关闭服务！");
				}
			}
		};
		// First run after one second, then every 300000 ms (5 minutes); the task runs on the Timer
		// thread, so systemMessage blocks no UI thread.
		keeptime.schedule(task, 1000, 300000);
	}
	
	/**
	 * A "com.cunionuser.reloadmsg" broadcast forces an immediate poll outside the five-minute
	 * schedule, on its own thread (onReceive runs on the main thread, where HTTP is refused).
	 */
	private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread() {
				public void run() {
					reGetSysMsg();
				}
			}.start();
		}
	};
}
