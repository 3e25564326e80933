/*
 * Shows the user registration agreement layout with a fixed title and the right-hand top button
 * hidden; the back view just finishes.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 注册协议文件说明类
 * 
 */
public class ProtocolActivity extends BaseActivity{
	
	private TextView titleTxt;
	private Button rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_layout);
		setView();
	}
	
	private void setView() {
		rightBtn = (Button)findViewById(R.id.top_layout_sure);
		// The shared top bar's confirm button has no action on this screen, since onClick handles
		// only the back view.
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		titleTxt.setText("用户注册协议");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void run() {
		
	}

}
