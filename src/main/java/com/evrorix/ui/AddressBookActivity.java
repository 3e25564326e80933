/*
 * Lists the phone's contacts so the user can pick a number. loadData (from BaseActivity) shows a
 * loading dialog and starts a thread that runs run, then getAddressDate. That method reads the
 * contacts provider, appends rows to listItem and posts 1 or 0 to the handler. The handler runs on
 * the main thread, dismisses the dialog and either binds the list or shows a no-data toast.
 * Tapping a row returns its number to the caller through setResult and closes the screen.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressBookActivity extends BaseActivity {
	private Button sureBtn;
	private TextView titleTxt;
	private ListView listView;
	private SimpleAdapter adapter;
	
	/**
	 * Holds one map per phone number, with keys "name" and "ItemPhone". A contact with two numbers
	 * therefore gives two rows with the same name.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before setView because setView starts the loading thread, which appends to this
		// list.
		listItem=new ArrayList<HashMap<String,String>>();
		setContentView(R.layout.address_book_list);
		
		setView();
	}
	
	
	
	@SuppressLint("HandlerLeak")
	
	private void setView(){
		listView=(ListView)findViewById(R.id.address_book_list_listview);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt= (TextView)findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.select_phone);
		sureBtn.setVisibility(View.GONE);
		// Starts the contacts query only when a network connection is present; otherwise only a
		// toast is shown and the list stays empty.
		loadData(R.string.progress_loading);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				// The position indexes listItem directly, which works because the adapter was
				// built on this same list in the same order.
				intent.putExtra("phone", String.valueOf(listItem.get(position).get("ItemPhone")));
				// Result code 1, with the number in the "phone" extra, is what the calling
				// activity receives.
				AddressBookActivity.this.setResult(1, intent);
				AddressBookActivity.this.finish();
			}
			
		});
		
	}

	/**
	 * Created as a field, so it is bound to the thread constructing the activity; messages from
	 * the worker thread are therefore handled there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			
			// Relies on loadData having created the dialog, which happens only when a positive
			// resource ID is passed and the network check passes.
			loading.dismiss();
			// A value of 1 means the contacts cursor had rows, even if none had a phone number; in
			// that case the adapter shows an empty list rather than the no-data toast.
			if(msg.what==1){
				adapter=new SimpleAdapter(AddressBookActivity.this, listItem, R.layout.address_book_list_item, new String[]{"name","ItemPhone"}, new int[]{R.id.address_book_list_item_name,R.id.address_book_list_item_number});
				listView.setAdapter(adapter);
			}else{
				showText(R.string.no_data);
			}
		};
	
	};
	
	@Override
	public void run() {
		getAddressDate();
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
	 * Runs on the background thread; it performs one extra query per contact that reports a phone
	 * number.
	 */
	private void getAddressDate(){
		Cursor cur=getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if(cur.moveToFirst()){
			int iUId=cur.getColumnIndex(ContactsContract.Contacts._ID);
			int iUName=cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				String sUID = cur.getString(iUId);
				String sUname = cur.getString(iUName);
				
				// HAS_PHONE_NUMBER gates the second query, so contacts without numbers cost no
				// extra lookup.
				int iPhoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if(iPhoneCount>0){
					// Selects only the phone rows whose CONTACT_ID equals this contact's _ID.
					Cursor curPhone=getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+sUID, null,null);
					if(curPhone.moveToFirst()){
						do {
							String sPhone= curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							HashMap<String, String> map;
							map=new HashMap<String, String>();
							map.put("name", sUname);
							map.put("ItemPhone", sPhone);
							listItem.add(map);
						}while (curPhone.moveToNext());
					}
					curPhone.close();
				}
			}while (cur.moveToNext());
			// Posted while the outer cursor is still open; the cursor is closed just after,
			// whichever branch ran.
			handler.sendEmptyMessage(1);
		}else{
			handler.sendEmptyMessage(0);
		}
		cur.close();
	}

}
