/*
 * Lets the user enter or edit the customer details of an order (name, phone, floor, lift
 * availability, address with coordinates, memo) and submits them to the server as order step 2.
 * The order arrives as a serialized OrderUserModel under the "model" extra; setView binds the
 * views and then loadViewData fills them, using the logged-in user and app location as fallbacks
 * for blank fields. Saving validates the fields and starts the background run(), which posts the
 * server state to the handler on the main thread. On success the handler either finishes the
 * screen (edit mode, step 0) or rebuilds the model from the reply and opens CUInputHub.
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
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.map.MapActivity;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.unit.projectCommon;
import com.evrorix.widget.MyDialogSelect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUInputUser extends BaseActivity {
	private ImageButton backBtn;
	private Button sureBtn, btnSave;
	private TextView titleTxt, input_lift, input_address, step1, step2, step3;
	private EditText input_name, input_tel, input_clientFloor, input_memo;
	private OrderUserModel orderModel;
	private String name, tel, floorID, liftID, address, memo, lng, lat, cityID;
	/**
	 * step defaults to 2 and is replaced by the order's progress value in loadViewData; it decides
	 * which step links are active and what happens after a save.
	 */
	private int currType = SaveStep, step = 2;
	private DataInfo data;
	private static final int SaveStep = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuinput_user_layout);
		setView();
		loadViewData();
	}

	private void setView() {
		// Without a model there is nothing to edit, so the activity finishes; loadViewData checks
		// orderModel again and does nothing in that case.
		orderModel = (OrderUserModel) getIntent().getSerializableExtra("model");
		if (orderModel == null) {
			finish();
		} else {
			backBtn = (ImageButton) this.findViewById(R.id.top_layout_back);
			sureBtn = (Button) this.findViewById(R.id.top_layout_sure);
			titleTxt = (TextView) this.findViewById(R.id.top_layout_title);
			titleTxt.setText("发布订单");
			step1 = (TextView) this.findViewById(R.id.step1);
			step2 = (TextView) this.findViewById(R.id.step2);
			step3 = (TextView) this.findViewById(R.id.step3);
			input_lift = (TextView) this.findViewById(R.id.input_lift);
			input_address = (TextView) this.findViewById(R.id.input_address);

			input_name = (EditText) this.findViewById(R.id.input_name);
			input_tel = (EditText) this.findViewById(R.id.input_tel);
			input_clientFloor = (EditText) this.findViewById(R.id.input_clientFloor);
			input_memo = (EditText) this.findViewById(R.id.input_memo);

			btnSave = (Button) this.findViewById(R.id.input_save_btn);

		}
	}
	private void loadViewData() {
		if(orderModel!=null) {
			// Element 4 of the split status string holds the order's progress; a missing or
			// non-numeric value keeps the default of 2. For example "…,…,…,…,0" gives step 0,
			// which puts the screen in edit mode.
			String[] valArr = projectCommon.StringArr(orderModel.getStatusArr(), 10); 
			if(valArr.length>4&&StringUnit.isNumeric(valArr[4])){
				step=Integer.parseInt(valArr[4]);
			}
			ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class,CUInputUser.class);
			step1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CUInputUser.this, CUInput.class);
					intent.putExtra("model", orderModel);
					startActivity(intent);
				}
			});
			// The step-3 link is clickable and green only for steps 0, 2 and 3; for any other
			// value (e.g. 1) it stays inactive.
			if(step==0||step==3){
				step3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CUInputUser.this, CUInputHub.class);
						intent.putExtra("model", orderModel);
						startActivity(intent);
					}
				});
				step3.setTextColor(this.getResources().getColor(R.color.green));
			}else if(step==2){
				step3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CUInputUser.this, CUInputHub.class);
						intent.putExtra("model", orderModel);
						startActivity(intent);
					}
				});
				step3.setTextColor(this.getResources().getColor(R.color.green));
			}
			if(step==0){
				btnSave.setText("提交修改");
			}
			name=orderModel.getcName();
			tel=orderModel.getCtel();
			floorID=orderModel.getClientFloor();
			memo=orderModel.getBizMemo();
			liftID=orderModel.getClientInfo();
			address=orderModel.getAddress();
			lng=orderModel.getLng();
			lat=orderModel.getLat();
			// A city ID of 0 or below becomes "", so the fallback below replaces it with
			// MyApplication.city.
			cityID=orderModel.getCityID()>0?orderModel.getCityID()+"":"";
			// Blank order fields are prefilled from the logged-in user (name, falling back to
			// nickname, and phone) and from the app's stored location (work address, lng, lat,
			// city).
			if(StringUnit.isNullOrEmpty(name)) {
				String username = userInfo.getName();
				if(StringUnit.isNullOrEmpty(username)) {
					username = userInfo.getNickname();
				}
				name = username;
			}
			if(StringUnit.isNullOrEmpty(tel)) {
				tel = userInfo.getTel();
			}
			if(StringUnit.isNullOrEmpty(address)) {
				address = userLocation.getWorkAddress();
			}
			if(StringUnit.isNullOrEmpty(lng)) {
				lng = MyApplication.lng + "";
			}
			if(StringUnit.isNullOrEmpty(lat)) {
				lat = MyApplication.lat + "";
			}
			if(StringUnit.isNullOrEmpty(cityID)) {
				cityID = MyApplication.city;
			}
			
			input_address.setText(address);
			input_memo.setText(memo);
			input_name.setText(name);
			input_tel.setText(tel);
			input_clientFloor.setText(floorID);
			// liftID uses the dialog's index encoding, where "1" is available and anything else is
			// shown as unavailable.
			if(liftID.equals("1")) {
				input_lift.setText("可用");
			}else {
				input_lift.setText("不可用");
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.top_layout_back: // 返回
			finish();
			break;
		case R.id.top_layout_sure:	// 完成按钮
		case R.id.input_save_btn: // 保存
			if(MyApplication.LOGINTYPE) {
				save();
			}else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_address_layout:
			intent = new Intent(CUInputUser.this, MapActivity.class);
            intent.putExtra("title", "客户地址");
            intent.putExtra("type", "lnglat");
            intent.putExtra("lng", lng);
            intent.putExtra("lat", lat);
            // Request code 10 is matched in onActivityResult to read back the chosen address and
            // coordinates.
            startActivityForResult(intent, 10);
			break;
		case R.id.input_lift_layout:
			final String[] services = { "不可用", "可用" };
			new MyDialogSelect(CUInputUser.this, "可用电梯", services, new OnMyItemClickListener() {
				@Override
				public void onMyItemClick(int id) {
					// The chosen index is stored directly as liftID: 0 for unavailable, 1 for
					// available, matching the "1" check in loadViewData.
					liftID=id+"";
					input_lift.setText(services[id]);
				}
			}).show();
			break;
		}
	}

	@Override
	public void run() {
		if (currType == SaveStep) {
			// The request parameters are a flat array of alternating key and value entries.
			String[] values = new String[] { "id", orderModel.getId() + "", "name", name, "tel", tel, "floorID",
					floorID, "liftID", liftID, "address", address, "lng", lng, "lat", lat, "cityID", cityID, "memo",
					memo };
			data = RequestUrl.common_user(CUInputUser.this, "addOrderStep2",values);
			// If the reply message contains 超时, the session is renewed by logging in again with
			// the stored account and password, and the save is retried once only if that login
			// returns state 1.
			if(!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时")) {
				data=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if(data.getState()==1) {
					data = RequestUrl.common_user(CUInputUser.this, "addOrderStep2",values);
				}
			}
		}
		// The message's what is the server state: 0 means failure and its text is shown; any other
		// value is handled as success.
		handler.sendEmptyMessage(data.getState());
	}

	private void save() {
		// Field values are read from the views here because the view texts can differ from the
		// values loaded in loadViewData.
		currType = SaveStep;
		name = input_name.getText().toString();
		tel = input_tel.getText().toString();
		floorID = input_clientFloor.getText().toString();
		address = input_address.getText().toString();
		memo = input_memo.getText().toString();

		// Checks run in a fixed order and stop at the first empty field, so only one prompt is
		// shown at a time.
		if (StringUnit.isEmpty(name)) {
			showText("请输入客户姓名！", false);
		} else if (StringUnit.isEmpty(tel)) {
			showText("请输入客户手机号码！", false);
		} else if (StringUnit.isEmpty(liftID)) {
			showText("可用电梯没有选择！", false);
		} else if (StringUnit.isEmpty(address)) {
			showText("客户地址没有选择！", false);
		} else if (StringUnit.isEmpty(floorID)) {
			showText("请输入客户楼层！", false);
		} else {
			// The memo is converted only after all checks pass, just before the background
			// submission starts.
			memo = StringUnit.ConvertToText(memo);
			loadData(R.string.progress_submiting);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// Only result code 1 is applied; a missing coordinate extra becomes "0.0". The address
			// goes into the view and is picked up by save().
			if (resultCode == 1) {
				input_address.setText(data.getStringExtra("address"));
				lat = data.getDoubleExtra("lat", 0) + "";
				lng = data.getDoubleExtra("lng", 0) + "";
			}
			break;
		}
	}
	// 线程通信
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				if (msg.what == 0) {
					showText(data.getMessage(), false);
				} else {
					if (currType == SaveStep) {
						// 保存订单1、2步成功
						if(step == 0) {
							showText("修改成功");
							finish();
						}else {
							try {
								OrderUserModel model= new OrderUserModel();
								// The reply data is expected to be a JSON array; its first object
								// is loaded into a fresh model that replaces orderModel and
								// refreshes the views. If parsing fails, the old model is kept and
								// is still passed on below.
								JSONArray jsonobj = new JSONArray(data.getData());
								if (jsonobj.length() > 0) {
									JSONObject json = jsonobj.getJSONObject(0);
									JsonData.convertJsonToModel(model, json);
									orderModel=model;
									loadViewData();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(CUInputUser.this, CUInputHub.class);
							intent.putExtra("model", orderModel);
							startActivity(intent);
						}
					}
				}
			}
	};
}
