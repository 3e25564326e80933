/*
 * Sends a feedback note for the order passed in the OrderSingleInfo extra. Submitting non-empty
 * text stores it and calls loadData; run posts UserSetOrderStatus with type addlog, the order id
 * as both id and aid, and the note as data, logging in and retrying once when a failed reply
 * mentions 超时. handler dismisses the loading dialog, shows the server message, and closes the
 * screen only on a nonzero state.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;

/**
 * 填写反馈信息
 */
public class CUOrderSubmitActivity extends BaseActivity {
	private TextView title;
	private Button sendBtn;
	private EditText feedbackText;
	/**
	 * Note captured on submit and read by run; set before loadData is called.
	 */
	private String feedbackContent;
	private DataInfo dataInfo;
	private OrderUserModel orderInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorder_submit_layout);
		setView();
	}
	//设置界面
	private void setView(){
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		feedbackText = (EditText) findViewById(R.id.feedback_edit);
		title.setText("问题反馈");
		sendBtn.setVisibility(View.GONE);
		orderInfo=(OrderUserModel)getIntent().getSerializableExtra("OrderSingleInfo");
		// finish() only schedules closing; the rest of onCreate still runs with orderInfo null.
		if(orderInfo==null){
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.feedback_submit:
			// Empty input shows the feedback_content_null prompt and sends nothing.
			if(StringUnit.isEmpty(feedbackText.getText().toString())){
				showText(R.string.feedback_content_null);
			}else{
				feedbackContent=feedbackText.getText().toString();
				loadData(R.string.progress_submiting);
			}
		break;
		}
	}
	@Override
	public void run() {
		String [] valuesName={"id",orderInfo.getId()+"","type","addlog","aid",orderInfo.getId()+"","data",feedbackContent};
		dataInfo=RequestUrl.common(this, RequestUrl.headHssOrder, "UserSetOrderStatus",valuesName,0);
		if(dataInfo.getState()==0 && !StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时")){
			dataInfo=RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
			if(dataInfo.getState()==1){
				dataInfo=RequestUrl.common(this, RequestUrl.headHssOrder, "UserSetOrderStatus", valuesName, 0);
			}
		}
		// The state of the last attempt (request, login or retry) is posted, with its message left
		// in dataInfo.
		handler.sendEmptyMessage(dataInfo.getState());
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loading!=null)loading.dismiss();
			// Both outcomes show the server message; on failure the screen stays open with the
			// note kept for another submit.
			if(msg.what==0){
				showText(dataInfo.getMessage());				
			}else{
				showText(dataInfo.getMessage());	
				finish();	
			}
		}
	};
}
