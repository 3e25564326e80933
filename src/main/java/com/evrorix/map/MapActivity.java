/*
 * Lets the user confirm an address and a coordinate pair, then hands both back to the caller.
 * onCreate binds the views. initLocation then picks a starting coordinate based on the intent's
 * type, falling back to the location kept in MyApplication. showLocation renders whatever lat and
 * lng currently hold. A coordinate of exactly (0, 0) is treated everywhere as "no location". Only
 * the confirm button returns data, and only when the address box is not blank. The coordinates are
 * returned as they are, which may be 0.
 */
package com.evrorix.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorix.ui.BaseActivity;
import com.evrorix.ui.R;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

/**
 * 地址与坐标选择。地图本身不在本端实现：坐标取自定位（MyApplication.lat/lng，由 UserUIService 写入）
 * 或调用方传入的值，地址由用户填写或取定位得到的地址。
 * extras："title"；"type" = "this"（当前位置）/ "user"（用户的服务地址）/ "lnglat"（传入的 "lng"、"lat"，String）。
 * 确定后 setResult(1, data)：String "address"，double "lat"、"lng"。
 */
public class MapActivity extends BaseActivity {

	/** 返回码：调用方都按 1 判断成功 */
	public static final int RESULT_ADDRESS = 1;

	private TextView titleTxt;
	private Button sureBtn;
	private EditText addressEdt;
	private TextView lnglatTxt;

	/**
	 * The current coordinate. (0, 0) means none, and that case is checked in initLocation,
	 * useCurrentLocation and showLocation.
	 */
	private double lat = 0, lng = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		setView();
		initLocation();
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		sureBtn.setText(R.string.sure);
		sureBtn.setVisibility(View.VISIBLE);
		String title = getIntent().getStringExtra("title");
		titleTxt.setText(StringUnit.isNullOrEmpty(title) ? getString(R.string.service_address)
				: title);
		addressEdt = (EditText) findViewById(R.id.map_layout_address);
		lnglatTxt = (TextView) findViewById(R.id.txt_info);
	}

	/**
	 * 按 "type" 取初始坐标和地址；没有可用坐标时退回当前位置。
	 */
	private void initLocation() {
		String type = getIntent().getStringExtra("type");
		String address = null;
		boolean ok = false;
		if ("user".equals(type)) {
			Double wLat = userLocation.getWorkLat();
			Double wLng = userLocation.getWorkLng();
			// The boxed Double values may be null. A pair of zeros also counts as unset, so the
			// "user" type then falls back to the current position.
			if (wLat != null && wLng != null && (wLat != 0 || wLng != 0)) {
				lat = wLat;
				lng = wLng;
				address = userLocation.getWorkAddress();
				ok = true;
			}
		} else if ("lnglat".equals(type)) {
			// The intent supplies these as strings, and missing or unparseable values become 0.
			// Example: lat "31.2" with no lng gives (31.2, 0), which is still accepted because
			// only a pair that is both zero is rejected.
			double pLat = toDouble(getIntent().getStringExtra("lat"));
			double pLng = toDouble(getIntent().getStringExtra("lng"));
			if (pLat != 0 || pLng != 0) {
				lat = pLat;
				lng = pLng;
				ok = true;
			}
		}
		if (ok) {
			showLocation(address);
		} else {
			// No prompt here, so on first open a missing location only shows the "not located"
			// text.
			useCurrentLocation(false);
		}
	}

	/**
	 * Trims before parsing so padded strings such as " 31.2 " work. Returns 0 for empty or
	 * non-numeric input instead of throwing.
	 */
	private static double toDouble(String s) {
		if (StringUnit.isEmpty(s)) {
			return 0;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 取定位得到的当前位置；还没有定位结果时只在手动点击时提示。
	 */
	private void useCurrentLocation(boolean prompt) {
		if (MyApplication.lat == 0 && MyApplication.lng == 0) {
			if (prompt) {
				showText("暂未取得当前位置，请稍后再试或直接填写地址");
			}
			showLocation(null);
			return;
		}
		lat = MyApplication.lat;
		lng = MyApplication.lng;
		showLocation(getCurrentAddress());
	}

	/** 定位地址；没有详细地址时用省市区街道拼出 */
	private static String getCurrentAddress() {
		// Example: with no full address, a province and a city set, and the other parts empty, the
		// result is province then city joined with no separator. If every part is empty the result
		// is an empty string, which showLocation does not put into the box.
		if (!StringUnit.isEmpty(MyApplication.address)) {
			return MyApplication.address;
		}
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { MyApplication.province,
				MyApplication.city, MyApplication.district, MyApplication.street }) {
			if (!StringUnit.isEmpty(part)) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * 显示坐标；address 非空时填入地址框。
	 */
	private void showLocation(String address) {
		if (!StringUnit.isEmpty(address)) {
			addressEdt.setText(address);
			// Moves the cursor to the end so the user's typing appends to the filled-in address.
			addressEdt.setSelection(addressEdt.getText().length());
		}
		if (lat == 0 && lng == 0) {
			lnglatTxt.setText("坐标：未定位");
		} else {
			// Shown with longitude first and latitude second.
			lnglatTxt.setText("坐标：" + lng + ", " + lat);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.map_layout_location_btn:// 使用当前位置
			useCurrentLocation(true);
			break;
		case R.id.top_layout_sure:
			// The trimmed text is what gets returned, so leading and trailing spaces never reach
			// the caller.
			String address = addressEdt.getText().toString().trim();
			if (StringUnit.isEmpty(address)) {
				showText(R.string.address_null);
				return;
			}
			Intent data = new Intent();
			data.putExtra("address", address);
			// Stored as double extras, unlike the string "lat" and "lng" this screen reads, so
			// callers must read them with getDoubleExtra.
			data.putExtra("lat", lat);
			data.putExtra("lng", lng);
			setResult(RESULT_ADDRESS, data);
			finish();
			break;
		}
	}

	@Override
	public void run() {
		// 不访问服务器：坐标来自定位服务
	}
}
