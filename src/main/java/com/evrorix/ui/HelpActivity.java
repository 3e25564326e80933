/*
 * Shows a help screen whose layout and title come from the launching Intent: the int extra
 * layoutID picks the content, falling back to help_layout when absent, and the string extra title
 * fills the header. The top confirm button is hidden, back closes the screen and run() does
 * nothing.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 帮助页面，布局和标题由 Intent 传入
 * 
 * 
 */
public class HelpActivity extends BaseActivity {

	private Button sureBtn;
	private TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = getIntent().getIntExtra("layoutID", R.layout.help_layout);
		// Any layout passed in must contain top_layout_sure and top_layout_title, because setView
		// looks both up and uses them with no null check.
		setContentView(layoutID);
		setView();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn.setVisibility(View.GONE);
		String title = getIntent().getStringExtra("title");

		titleTxt.setText(title);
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
	}

}
