/*
 * Sends the user's feedback text to the server and closes the screen once it is accepted. A submit
 * click stores the non-empty text in feedbackContent and starts run() on a new thread; run()
 * leaves the result in dataInfo and posts its state to handler, which shows the server message on
 * the UI thread.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;

/**
 * 意见反馈
 * 
 * 
 */
public class FeedBackActivity extends BaseActivity {

	private TextView title;
	private Button sendBtn;
	private EditText feedbackText;
	private String feedbackContent;
	private DataInfo dataInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		setView();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);

		feedbackText = (EditText) findViewById(R.id.feedback_edit);

		title.setText(R.string.feedback);
		sendBtn.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.feedback_submit:
			if (StringUnit.isEmpty(feedbackText.getText().toString())) {
				showText(R.string.feedback_content_null);
				return;
			}
			feedbackContent = feedbackText.getText().toString();
			Thread thread = new Thread(this);
			thread.start();
			break;
		}
	}

	@Override
	public void run() {
		String[] values = { "userTel", userInfo.getUserAccount(),
				"subContent", feedbackContent };
		dataInfo = RequestUrl.common(this, "addbug",
				values);
		// A state of 0 whose message contains 超时 (timeout) triggers one new login with the stored
		// account, password and flag, then one retry; if that login fails, dataInfo holds the
		// login result, so its message is what the user sees.
		if (dataInfo.getState() == 0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")) {
			dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if (dataInfo.getState() == 1) {
				dataInfo = RequestUrl.common(this, "addbug",
						values);
			}
		}
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// State 0 keeps the screen open with the text intact so it can be sent again; any
			// other state shows the message and closes.
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				showText(dataInfo.getMessage());
				finish();
			}
		}
	};
}
