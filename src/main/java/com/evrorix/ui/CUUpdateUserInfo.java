/*
 * Lets the user edit profile details (name, sex, address and service area), prefilled from the
 * base class's userInfo, userLocation and userAmount objects. Picker dialogs and the map screen
 * update these fields and clear saveed, which the back paths check before leaving without saving.
 * save() validates the form and hands off to loadData. run() sends an editInfo request through
 * RequestUrl.common, re-logging in and retrying once on a reply containing 超时, then reloads the
 * user records from DBOperation. The handler reports the result and reruns loadViewData so the
 * form shows the reloaded data.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.map.MapActivity;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogConfirm;
import com.evrorix.widget.MyDialogMulti;
import com.evrorix.widget.MyDialogSelect;

import java.util.ArrayList;
import java.util.Date;

public class CUUpdateUserInfo extends BaseActivity {

	/**
	 * SaveInfo is the only request type. currType is set to it before save, and both run and the
	 * handler act only when currType equals it.
	 */
	private static final int SaveInfo = 1;
	private ImageButton backBtn;
	private Button sureBtn, btnSave;
	private TextView titleTxt, userupname, useruptel, userupemail;
	private String username, usersex, phone, address,
			areaIds, areaStr, lat, lng;
	private TextView input_sex, input_age, input_tel, input_email, input_address,
			input_area;
	private EditText input_userName;
	private LinearLayout layout_address, input_sex_layout, layout_area,
			input_master_layout, input_cels_layout;
	private DataInfo data = new DataInfo();
	private int usersexid = 0, cityID = 0;
	/**
	 * True means there is no unsaved change. It starts true, is cleared by the sex, area and
	 * address pickers, and is set back to true when a request returns.
	 */
	private boolean saveed = true;
	private int currType = SaveInfo;
	private ArrayList<String> areas = new ArrayList<String>();
	private ArrayList<Integer> areasId = new ArrayList<Integer>();
	/**
	 * _areaIds is the baseline that each area selection is compared with to decide whether
	 * anything changed.
	 */
	private String _areaIds, _areaStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuupdateuserinfo_layout);
		setView();
		loadViewData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:// 返回
			// Leaving with unsaved changes goes through promptDialog: its confirm button finishes,
			// and its cancel button keeps the user on this screen.
			if (saveed) {
				finish();
			} else {
				promptDialog();
			}
			break;
		case R.id.input_address_layout:
			Intent intent = new Intent(CUUpdateUserInfo.this,
					MapActivity.class);
			intent.putExtra("title", getString(R.string.service_address));
			// The map screen is told "this" when no longitude text is held and "user" otherwise.
			// Its reply comes back in onActivityResult under request code 10.
			if (StringUnit.isNullOrEmpty(lng)) {
				intent.putExtra("type", "this");
			} else {
				intent.putExtra("type", "user");
			}
			startActivityForResult(intent, 10);
			break;
		case R.id.input_sex_layout:
			String[] items = getResources().getStringArray(R.array.sex);
			new MyDialogSelect(this, "性别", items, new OnMyItemClickListener() {
				@Override
				public void onMyItemClick(int id) {
					// Picking a different index marks the form unsaved, while picking the same
					// entry leaves saveed alone. Index 0 gives 男, 1 gives 女, and any other index
					// falls back to 男.
					if (usersexid != id) {
						saveed = false;
					}
					usersexid = id;
					usersex = "男";
					if (id == 0) {
						usersex = "男";
					} else if (id == 1) {
						usersex = "女";
					}
					input_sex.setText(usersex);
				}
			}).show();
			break;
		case R.id.input_area_layout:
			areaDialog();
			break;
		case R.id.setting_layout_change_pwd:// 修改密码
			// The password screen opens only when MyApplication.LOGINTYPE is set; otherwise
			// CommonUnit.loginAccount handles the tap.
			if (MyApplication.LOGINTYPE) {
				intent = new Intent(this, ChangePwdActivity.class);
				startActivity(intent);
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_master_layout:
			intent = new Intent(this, CUMasterData.class);
			startActivity(intent);
			break;
		case R.id.input_cels_layout:
			// Seeds the date dialog with the stored birthday, which is parsed by DateUnit.toDate.
			Date date = DateUnit.toDate(userInfo.getBirthday());
			DateUnit.setDateDialog(this, input_age, date);
			break;
		case R.id.info_save_btn:
			currType = SaveInfo;
			save();
			break;
		}
	}

	private void promptDialog() {
		if (saveed) {
			finish();
		} else {
			new MyDialogConfirm(this, getString(R.string.prompt),
					getString(R.string.issaved_info),
					new OnMyMultiClickListener() {
						@Override
						public void onMySureClick(Bundle data) {
							finish();
						}

						@Override
						public void onMyCancelClick() {
						}
					}).show();
		}
	}

	/**
	 * Mirrors the top back button, so the hardware back key also asks before dropping unsaved
	 * changes.
	 */
	@Override
	public void onBackPressed() {
		if (saveed) {
			super.onBackPressed();
		} else {
			promptDialog();
		}
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn.setBackgroundResource(R.drawable.setting);
		sureBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		titleTxt.setText("修改资料");
		sureBtn.setOnClickListener(this);

		input_age = (TextView) findViewById(R.id.input_cels);
		input_address = (TextView) findViewById(R.id.input_address);
		input_sex = (TextView) findViewById(R.id.input_sex);
		input_userName = (EditText) findViewById(R.id.input_userName);
		input_tel = (TextView) findViewById(R.id.input_tel);
		input_email = (TextView) findViewById(R.id.input_email);

		userupemail = (TextView) findViewById(R.id.userupemail);
		useruptel = (TextView) findViewById(R.id.useruptel);
		userupname = (TextView) findViewById(R.id.userupname);

		input_area = (TextView) findViewById(R.id.input_area);
		btnSave = (Button) findViewById(R.id.info_save_btn);
		btnSave.setOnClickListener(this);
		input_cels_layout = (LinearLayout) findViewById(R.id.input_cels_layout);
		input_cels_layout.setOnClickListener(this);
		layout_address = (LinearLayout) findViewById(R.id.input_address_layout);
		layout_address.setOnClickListener(this);
		input_sex_layout = (LinearLayout) findViewById(R.id.input_sex_layout);
		input_sex_layout.setOnClickListener(this);
		layout_area = (LinearLayout) findViewById(R.id.input_area_layout);
		layout_area.setOnClickListener(this);
		// The area, master-data and age rows start hidden, although the area and age rows still
		// have click listeners set.
		layout_area.setVisibility(View.GONE);
		input_master_layout = (LinearLayout) findViewById(R.id.input_master_layout);
		input_master_layout.setVisibility(View.GONE);
		input_cels_layout.setVisibility(View.GONE);
	}

	private void loadViewData() {
		// Falls back to the nickname when the real name is empty. The result is what run sends as
		// "nickname".
		username = userInfo.getName();
		if (StringUnit.isNullOrEmpty(username)) {
			username = userInfo.getNickname();
		}

		// Defaults to "男"; a numeric stored sex becomes the id, and only id 2 maps to "女", so 1
		// keeps the raw digit text. 女 takes the picker's id 1, so picking 男 counts as a change.
		usersex = "男";
		if (!StringUnit.isNullOrEmpty(userInfo.getSex())) {
			usersex = userInfo.getSex();
			if (StringUnit.isNumeric(usersex)) {
				usersexid = Integer.parseInt(usersex);
			}
		}
		if(usersexid==2 || usersex.equals("女")){
			usersex="女";
			usersexid=1;
		}
		phone = userInfo.getTel();
		address = userLocation.getWorkAddress();
		areaIds = userLocation.getArea();
		// Concatenation turns the stored coordinates into text, which run sends as-is in the lng
		// and lat params.
		lat = userLocation.getWorkLat() + "";
		lng = userLocation.getWorkLng() + "";
		cityID = MyApplication.cityID;
		input_userName.setText(username);
		input_tel.setText(phone);
		input_address.setText(address);
		input_sex.setText(usersex);

		// Each verification flag equal to 1 shows the 已认证 badge, and any other value hides it. A
		// verified real name also locks the name field.
		if (userAmount.getIsTelValid() == 1) {
			useruptel.setText("已认证");
		} else {
			useruptel.setVisibility(View.GONE);
		}
		if (userAmount.getIsEmailValid() == 1) {
			userupemail.setText("已认证");
		} else {
			userupemail.setVisibility(View.GONE);
		}
		if (userAmount.getIsRName() == 1) {
			userupname.setText("已认证");
			input_userName.setEnabled(false);
		} else {
			userupname.setVisibility(View.GONE);
		}
	}

	private void areaDialog() {
		final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();

		// Wrapping both the stored id list and each candidate id in commas makes the match exact.
		// With areaIds "3,12", id 1 becomes ",1," and is not found in ",3,12,", while id 12 is
		// found.
		String oIds = "," + areaIds + ",";
		for (int i = 0; i < areas.size(); i++) {
			int tid = areasId.get(i);
			String itid = "," + tid + ",";
			if (oIds.indexOf(itid) != -1) {
				multiChoice.add(i, true);
			} else {
				multiChoice.add(i, false);
			}
		}
		new MyDialogMulti(this, R.string.select_area, areas, multiChoice,
				new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						// Each tap toggles one entry, then both the id list and the name list are
						// rebuilt from scratch. For example, selecting ids 3 and 7 builds "3,7,",
						// and the trailing comma is then cut to give "3,7".
						if (multiChoice.get(id)) {
							multiChoice.set(id, false);
						} else {
							multiChoice.set(id, true);
						}
						String resultId = "";
						String result = "";
						for (int i = 0; i < multiChoice.size(); i++) {
							if (multiChoice.get(i)) {
								resultId += areasId.get(i) + ",";
								result += areas.get(i) + ",";
							}
						}
						// With nothing selected, both strings become empty rather than null, so
						// the equals check below runs on a non-null areaIds.
						if (!StringUnit.isEmpty(result)) {
							areaIds = resultId.substring(0,
									resultId.length() - 1);
							areaStr = result.substring(0, result.length() - 1);
						} else {
							areaIds = "";
							areaStr = "";
						}
						if (!areaIds.equals(_areaIds)) {
							saveed = false;
						}
					}
				}, new OnMyMultiClickListener() {
					@Override
					public void onMySureClick(Bundle data) {
						input_area.setText(areaStr);
					}

					@Override
					public void onMyCancelClick() {

					}
				}).show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			// what carries the reply state: 0 shows the server message, and any other value is
			// treated as success and redraws the form from the reloaded records.
			if (msg.what == 0) {
				showText(data.getMessage(), false);
				saveed = true;
			} else {
				if (currType == SaveInfo) {
					showText("修改已成功！", false);
					saveed = true;
					loadViewData();
				}
			}
		}
	};

	@Override
	public void run() {
		if (currType == SaveInfo) {
			// Params alternate key and value. Sex is sent as the displayed text, not as usersexid.
			String[] params = { "nickname", username, "address", address, "lng",
					lng, "lat", lat, "serviceArea", areaIds, "sex", usersex };
			data = RequestUrl.common(this, "editInfo", params);
			// When the reply mentions 超时, logs in again with the stored account and password.
			// editInfo is retried once, and only if that login returns state 1.
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "editInfo", params);
				}
			}
			// After a successful save, logs in again and reloads userInfo, userLocation and
			// userAmount from DBOperation before posting, so loadViewData in the handler sees the
			// new values.
			if (data.getState() == 1) {
				RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				userInfo = DBOperation.getUserInfo(CUUpdateUserInfo.this);
				userLocation = DBOperation
						.getUserLocation(CUUpdateUserInfo.this);
				userAmount = DBOperation.getUserAmount(CUUpdateUserInfo.this);
			}
		}
		// Posted on every outcome, so the handler dismisses the loading dialog and reports the
		// result.
		handler.sendEmptyMessage(data.getState());
	}

	private void save() {
		// Reads the current view text, so the values sent are what is displayed rather than what
		// was loaded. Address is checked before name, so only the first missing field is reported.
		username = input_userName.getText().toString();
		address = input_address.getText().toString();
		usersex = input_sex.getText().toString();
		if (StringUnit.isEmpty(address)) {
			showText("请选择您的地址！", false);
		} else if (StringUnit.isEmpty(username)) {
			showText("请填写您的姓名！", false);
		} else {
			loadData(R.string.progress_submiting);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		case 10:
			// Result code 1 carries the chosen address and coordinates, and missing lat or lng
			// extras become "0.0". The current MyApplication.cityID is also copied into
			// userCityID.
			if (resultCode == 1) {
				String _addString = data.getStringExtra("address");
				if (!address.equals(_addString)) {
					saveed = false;
				}
				address = _addString;
				input_address.setText(address);
				lat = data.getDoubleExtra("lat", 0) + "";
				lng = data.getDoubleExtra("lng", 0) + "";
				cityID = MyApplication.cityID;
				MyApplication.userCityID = cityID;
			}
			break;
		case 12:
			if (resultCode == 1) {
				data.getStringExtra("value");
			}
			break;
		}
	}
}
