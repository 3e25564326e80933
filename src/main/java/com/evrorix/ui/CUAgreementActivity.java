/*
 * Shows the static user agreement screen. onCreate inflates the layout, and setView hides the
 * top-right button and sets the title. The top-bar back button finishes the activity, and run() is
 * empty because this screen loads nothing.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 用户协议（静态页，正文在 cu_agreement_layout 的 agreemen_* 文字中），只有返回。
 */
public class CUAgreementActivity extends BaseActivity {

	private TextView titleTxt;
	private Button rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_agreement_layout);
		setView();
	}

	private void setView() {
		rightBtn = (Button) findViewById(R.id.top_layout_sure);
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("用户协议");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		}
	}

	@Override
	public void run() {
		// 静态页，不访问服务器
	}
}
