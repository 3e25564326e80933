/*
 * Shows one message loaded by the id extra (0 if absent) and lets the user delete it after a
 * confirm dialog. Each way out here (the back view, a confirmed delete and the back key) sets
 * result 1 before finishing, so NoticeActivity reloads its list.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrorix.bean.NoticeInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.widget.MyDialogConfirm;

/**
 * 消息详情说明类
 * 
 */
public class NoticeDetailActivity extends BaseActivity{
	
	private TextView titleTxt,contentTxt,timeTxt;
	private Button rightBtn;
	private int id;
	private NoticeInfo noticeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_layout);
		setView();
	}
	
	private void setView() {
		id = getIntent().getIntExtra("id", 0);
		timeTxt = (TextView)findViewById(R.id.notice_detail_time);
		contentTxt = (TextView)findViewById(R.id.notice_detail_content);
		rightBtn = (Button)findViewById(R.id.top_layout_sure);
		rightBtn.setVisibility(View.GONE);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		// The lookup result is used directly, so the id must resolve to a stored message.
		noticeInfo = DBOperation.getMessageDetail(this, id);
		titleTxt.setText(noticeInfo.getTitle());
		timeTxt.setText(noticeInfo.getTime());
		contentTxt.setText(noticeInfo.getContent());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(1);
			finish();
			break;
		case R.id.notice_detail_delete:
			new MyDialogConfirm(this, getString(R.string.prompt), getString(R.string.delete_message_content),
			new OnMyMultiClickListener() {
				@Override
				public void onMySureClick(Bundle bundle) {
					// Deletes by the same id from the intent that was used to load the view.
					DBOperation.deleteSigleMessage(NoticeDetailActivity.this, id);
					setResult(1);
					finish();
				}
				
				@Override
				public void onMyCancelClick() {
				}
			}).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void run() {
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is handled here, and the event still reaches super
		// afterwards.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
