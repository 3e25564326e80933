/*
 * Lets the user search for a contact by keyword and add a chosen result to the local contact store
 * through the app's shared socket client. A search click builds the request into url and calls
 * loadData; run() restarts the client when needed and selectCotact() sends url, first sending a
 * login if the shared flag shows the last login got no empty reply. Replies reach handler through
 * a listener, and handler reads type to decide whether an empty reply completes an insert. Search
 * results come separately as a broadcast that fills arrayList and rebuilds the list; tapping a row
 * starts the insert.
 */
package com.evrorix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evrorix.bean.ContactInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.socket.ClientSendThread;
import com.evrorix.socket.MessageListener;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常用联系人 添加
 * 
 * 
 */
public class ContactActivity extends BaseActivity {

	private Button sureBtn;
	private TextView titleTxt;
	private EditText keyTxt;
	/**
	 * Holds the full request that selectCotact sends next; both the search and the insert
	 * overwrite it before loadData.
	 */
	private String url;
	private ListView listView;
	/**
	 * Parsed results of the latest broadcast; list positions index straight into it, so it must
	 * match what is on screen when a row is tapped.
	 */
	private ArrayList<ContactInfo> arrayList;

	private static final int SELECTCONTACT = 1;
	private static final int INSERTCONTACT = 2;

	/**
	 * Set from the tapped row and read by handler when the insert reply arrives; they stay set
	 * afterwards, which is why handler also checks type.
	 */
	private String name = "", id = "";
	/**
	 * SELECTCONTACT or INSERTCONTACT, set on the UI thread before each request so handler knows
	 * what an empty reply completes.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_layout);
		setView();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		keyTxt = (EditText) findViewById(R.id.contact_layout_key);
		sureBtn.setText(R.string.sure);
		sureBtn.setBackgroundResource(0);
		sureBtn.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.add_contact);
		listView = (ListView) findViewById(R.id.contact_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.contact_layout_sure:
			type = SELECTCONTACT;
			String key = keyTxt.getText().toString();
			if (StringUnit.isEmpty(key)) {
				showText(R.string.key_null);
				return;
			}
			// The template takes the user id, then the key; an empty key is rejected above, so no
			// request goes out for it.
			String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|2|BODY:|contactselect-%s<$>";
			url = String.format(msg, userInfo.getUserId(), key);
			loadData(R.string.progress_loading);
			break;
		}
	}

	@Override
	public void run() {
		// A client marked started is used directly; otherwise it is closed and restarted once and
		// the result is stored, so later requests skip the restart. A failed restart posts what=2,
		// which shows net_error.
		if (application.isClientStart()) {
			selectCotact();
		} else {
			application.getClient().close();
			boolean isStart = application.getClient().start();
			application.setClientStart(isStart);
			if (isStart) {
				selectCotact();
			} else {
				handler.sendEmptyMessage(2);
			}
		}
		
	}

	/*
	 * 弹出列表
	 */
	private void disListview() {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Only names go into the rows, so a tapped position is mapped back to arrayList to recover
		// the id.
		for (int i = 0; i < arrayList.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name", arrayList.get(i).getName());
			data.add(hashMap);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.contact_item, new String[] { "name" },
				new int[] { R.id.contact_name });

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				id = arrayList.get(position).getId();
				name = arrayList.get(position).getName();
				type = INSERTCONTACT;
				// A contact already in the database is refused locally and no request is sent;
				// handler checks again before saving.
				if (DBOperation.isContact(ContactActivity.this, id)) {
					showText(R.string.contact_exists);
				} else {
					String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|2|BODY:|contactInsdel-insert-%s<$>";
					url = String.format(msg, userInfo.getUserId(), id);
					// Sent by run() off the UI thread, like the search.
					loadData(R.string.progress_loading);
				}
			}
		});
		listView.setAdapter(adapter);
	}

	public void selectCotact() {
		// An empty reply to the login sets isSucSocketSend true and any text sets it false, so the
		// next request logs in again.
		if (!MyApplication.isSucSocketSend) {
			String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
			String login = String.format(msg, MyApplication.userId, MyApplication.account, MyApplication.pwdMD5);
			ClientSendThread out = application.getClient().getClientOutputThread();
			if (out != null) {
				out.setMessageListener(new MessageListener() {
					@Override
					public void Message(String msg) {
						if (StringUnit.isEmpty(msg)) {
							MyApplication.isSucSocketSend = true;
						}else {
							MyApplication.isSucSocketSend = false;
							if (MyApplication.outLog) {
								System.out.println("isSucSocketSend ContactActivity: selectCotact 关闭登陆！");
							}
						}
					}
				});
				out.setMsg(login, null);
			}
		}

		// This listener is set after the login's own and forwards an empty reply as what=1 and any
		// text as what=0 carrying that text.
		ClientSendThread out = application.getClient()
				.getClientOutputThread();
		if (out != null) {
			out.setMessageListener(new MessageListener() {
				@Override
				public void Message(String msg) {
					if (StringUnit.isEmpty(msg)) {
						handler.sendEmptyMessage(1);
					} else {
						Message message = new Message();
						message.what = 0;
						message.obj = msg;
						handler.sendMessage(message);
					}
				}
			});
			out.setMsg(url, null);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog that its search or insert showed.
			loading.dismiss();
			switch (msg.what) {
			case 1:
				// Only an insert with both name and id saves the contact, sets result 1 for the
				// caller and closes; an empty reply to a search just ends the loading dialog.
				if (type == INSERTCONTACT && !StringUnit.isEmpty(name)
				&& !StringUnit.isEmpty(id)) {
					boolean isContact = DBOperation.isContact(ContactActivity.this, id);
					if (!isContact) {
						DBOperation.saveContact(ContactActivity.this, name, id);
					}
					setResult(1);
					showText(R.string.add_contact_sccuees);
					finish();
				}
				break;
			case 0:
				showText((String) msg.obj);
				break;
			case 2:
				showText(R.string.net_error);
				break;
			}
		}
	};
	
	/**
	 * 广播接收 联系人
	 */
	private BroadcastReceiver MsgContacts = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A non-empty payload replaces arrayList; an empty list shows no_data but still
			// rebuilds the view so old rows vanish. An empty payload clears the existing rows.
			String msg = intent.getStringExtra("message");
			if (!StringUnit.isEmpty(msg)) {
				arrayList = JsonData.getSelectContact(ContactActivity.this, msg,
						userInfo.getUserId());
				if (arrayList == null || arrayList.size() == 0) {
					showText(R.string.no_data);
				}
				disListview();
			} else {
				if (arrayList != null) {
					arrayList.clear();
					disListview();
				}
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cunionuser.contacts");
		// From API 33 a receiver needs an export flag; RECEIVER_NOT_EXPORTED limits it to
		// broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(MsgContacts, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(MsgContacts, intentFilter);
		}
	}
}
