/*
 * Shows a result screen whose title, body text and button label all come from Intent extras. The
 * title and body views are hidden when their extra is null or empty. The "type" extra picks what
 * the button does: reopen CUMain with tabID and orderid extras, open CUInput or
 * CUOrderDetailActivity, or just close this screen. The "int" extra is forwarded as the order id.
 * Setup and most button paths call the app manager's finishOtherAcitvity before moving on.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.StringUnit;

public class CUSucessActivity extends BaseActivity{
	private Button btn_submit;
	private TextView listnotdatatext,listnotdatatexttwo;
	private String type="";
	private int extendInt=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_sucess_layout);
		setView();
	}

	private void setView(){
		listnotdatatext=(TextView)findViewById(R.id.listnotdatatext);
		listnotdatatexttwo=(TextView)findViewById(R.id.listnotdatatexttwo);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		// extendInt starts at 0, so a missing "int" extra leaves the forwarded order id at 0.
		extendInt=getIntent().getIntExtra("int", extendInt);
		type=getIntent().getStringExtra("type");
		String title=getIntent().getStringExtra("title");
		String text=getIntent().getStringExtra("text");
		String btntext=getIntent().getStringExtra("btntext");
		// An empty title or body removes its view with GONE instead of leaving a blank line, while
		// an empty button label keeps the layout's own text.
		if(!StringUnit.isNullOrEmpty(title)){
			listnotdatatext.setText(title);
		}else{
			listnotdatatext.setVisibility(View.GONE);
		}
		if(!StringUnit.isNullOrEmpty(text)){
			listnotdatatexttwo.setText(text);
		}else{
			listnotdatatexttwo.setVisibility(View.GONE);
		}
		if(!StringUnit.isNullOrEmpty(btntext)){
			btn_submit.setText(btntext);
		}
		// Runs once during setup, before any button press, with CUMain and this class as
		// arguments.
		ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class,CUSucessActivity.class);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_layout_back:// 返回
			finish();
			break;
		case R.id.btn_submit:
			// "send" hands extendInt to CUMain under "orderid" and "save" hands it to CUInput.
			// "sendOrderAndDetail" forwards the "model" serializable extra unchanged to the detail
			// screen, and any other type only finishes.
			if(type.equals("send")){
				Intent intent = new Intent(this, CUMain.class);
				intent.putExtra("tabID", "订单");
				intent.putExtra("orderid", extendInt);
				ManagerActivity.getAppManager().finishOtherAcitvity();
				startActivity(intent);
			}else if(type.equals("save")){
				Intent intent = new Intent(this, CUInput.class);
				intent.putExtra("orderid", extendInt);
				ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class);
				startActivity(intent);
			}else if(type.equals("finishToMain")){
				ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class);
				finish();
			}else if(type.equals("sendOrderAndDetail")){
				Intent intent = new Intent(this, CUOrderDetailActivity.class);
				intent.putExtra("model", getIntent().getSerializableExtra("model"));
				ManagerActivity.getAppManager().finishOtherAcitvity(CUMain.class);
				startActivity(intent);
				finish();
				break;
			}else{
				finish();
				break;
			}
			break;
		}
	}
	/**
	 * Only dismisses the base class's loading dialog; the message itself is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
		}
	};

	@Override
	public void run() {

	}
	private void Save() {

	}

}
