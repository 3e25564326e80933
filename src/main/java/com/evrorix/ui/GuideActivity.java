/*
 * Shows the static guide layout under the guide_center title, with the right-hand top button
 * hidden; back closes the screen.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 使用指南
 * 
 * 
 */
public class GuideActivity extends BaseActivity {

	private Button rightBtn;
	private TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		setView();
	}

	private void setView() {
		rightBtn = (Button) findViewById(R.id.top_layout_sure);
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.guide_center);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		}
	}

	/**
	 * Left empty because nothing on this screen starts a thread or loads data.
	 */
	@Override
	public void run() {
	}

}
