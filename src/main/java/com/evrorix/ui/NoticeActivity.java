/*
 * Shows the stored system messages from DBOperation in a list and handles deleting them. A tap
 * opens NoticeDetailActivity with request code 0, and a result code of 1 from it reloads the list
 * through resumeView. The delete button toggles a selection mode in which booleans holds one flag
 * per listed message. While booleans is non-empty, taps toggle flags instead of opening details.
 * The bottom bar deletes all messages or only the flagged ones after a confirm dialog, and
 * resumeView then clears the flags and reloads from the database.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.adapter.NoticeAdapter;
import com.evrorix.bean.NoticeInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.widget.MyDialogConfirm;

import java.util.ArrayList;

/**
 * 消息通知说明类
 * 
 */
public class NoticeActivity extends BaseActivity{
	
	private ListView listView;
	private TextView titleTxt;
	private Button sureBtn;
	private LinearLayout bottomLayout;
	private NoticeAdapter noticeAdapter;
	private ArrayList<NoticeInfo> noticeInfos=new ArrayList<NoticeInfo>();
	/**
	 * Selection flags parallel to noticeInfos by index. An empty list means normal browsing mode,
	 * and the item click handler checks this list rather than isSelected.
	 */
	private ArrayList<Boolean> booleans=new ArrayList<Boolean>();
	private ArrayList<Integer> ids=new ArrayList<Integer>();
	private boolean isSelected = false;
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_layout);
		reLoadInfo();
		setView();
	}

	/**通知重新加载消息*/
	private void reLoadInfo() {
		Intent broadCast = new Intent();
		broadCast.setAction("com.cunionuser.reloadmsg");
		sendBroadcast(broadCast);
	}

	private void setView() {
		type = getIntent().getIntExtra("type", 0);
		sureBtn = (Button)findViewById(R.id.top_layout_sure);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		sureBtn.setText(R.string.delete);
		titleTxt.setText(R.string.sysmessage);
		listView = (ListView)findViewById(R.id.notice_listview);
		bottomLayout = (LinearLayout)findViewById(R.id.notice_list_bottom);
		noticeInfos = DBOperation.getMessage(this);
		noticeAdapter = new NoticeAdapter(this);
		noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
		listView.setAdapter(noticeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Non-empty flags mean selection mode: the tap flips the flag at that position and
				// the adapter is refreshed with both lists.
				if (booleans.size() > 0) {
					if (booleans.get(position)) {
						booleans.set(position, false);
					} else {
						booleans.set(position, true);
					}
					noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
				}else {
					// Calls updateMessage for the tapped id before opening its detail; request
					// code 0 is what onActivityResult matches.
					DBOperation.updateMessage(NoticeActivity.this, noticeInfos.get(position).getId());
					Intent intent=new Intent(NoticeActivity.this, NoticeDetailActivity.class);
					intent.putExtra("id", noticeInfos.get(position).getId());
					startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_sure:
			// Reloads the messages so the flags added below match the current row count, e.g. 5
			// messages give 5 false flags.
			noticeInfos = DBOperation.getMessage(this);
			if (!isSelected) {
				isSelected = true;
				bottomLayout.setVisibility(View.VISIBLE);
				sureBtn.setText(R.string.cancel);
				for (int i = 0; i < noticeInfos.size(); i++) {
					booleans.add(i, false);
				}
				noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
			}else {
				// A second press cancels selection mode and restores the delete label.
				resumeView();
			}
			break;
		case R.id.top_layout_back:
			Intent intent = new Intent(this, CUMain.class);
			startActivity(intent);
			break;
		case R.id.notice_list_all:
			noticeInfos = DBOperation.getMessage(this);
			for (int i = 0; i < noticeInfos.size(); i++) {
					// Marks every row so the list shows all rows selected while the confirm dialog
					// is open; cancelling the dialog leaves them marked.
					booleans.set(i, true);
			}
			noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
			new MyDialogConfirm(this, getString(R.string.prompt), getString(R.string.delete_allmessage_content),
			new OnMyMultiClickListener() {
				
				@Override
				public void onMySureClick(Bundle bundle) {
					DBOperation.deleteAllMessage(NoticeActivity.this);
					resumeView();
				}
				
				@Override
				public void onMyCancelClick() {
				}
			}).show();
			break;
		case R.id.notice_list_select:
			noticeInfos = DBOperation.getMessage(this);
			new MyDialogConfirm(this, getString(R.string.prompt), getString(R.string.delete_selectmessage_content),
			new OnMyMultiClickListener() {
				@Override
				public void onMySureClick(Bundle bundle) {
					// Maps each true flag to the message at the same index in the list reloaded
					// just above, so it relies on the database returning the same order as when
					// the flags were set.
					for (int i = 0; i < booleans.size(); i++) {
						 if (booleans.get(i)) {
								int id = noticeInfos.get(i).getId();
								ids.add(id);
						}
					}
					if (ids != null &&ids.size() > 0) {
						DBOperation.deleteMessage(NoticeActivity.this, ids);
					}
					noticeAdapter.clear();
					resumeView();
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

	private void resumeView() {
		isSelected = false;
		bottomLayout.setVisibility(View.GONE);
		sureBtn.setText(R.string.delete);
		// Clearing booleans is what ends selection mode for the item click handler.
		noticeInfos.clear();
		booleans.clear();
		noticeInfos = DBOperation.getMessage(this);
		noticeAdapter.addNeedsInfoList(noticeInfos, booleans);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NoticeDetailActivity sets result code 1 on its back view, back key and confirmed delete
		// paths, so returning from a detail that way reloads the list.
		if (requestCode == 0 && resultCode == 1) {
			resumeView();
		}
	}

	@Override
	public void run() {
		
	}
}
