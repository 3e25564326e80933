/*
 * Shows the contacts stored in the local database and keeps the header in step with the socket
 * login flag. A timer polls that flag every 3 seconds through _handler, which redraws the online
 * or offline state on the UI thread and drives the re-login countdown. Re-login restarts
 * UserUIService and starts a 15-second timer that reports failure if the flag is still false.
 * run() fetches contacts from the server, and handler stores them before redrawing the list from
 * the database.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.adapter.CUContactAdapter;
import com.evrorix.bean.ContactInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.service.UserUIService;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity {
	private LinearLayout btn_layout;
	
	/**
	 * Repeating poll started by checkAcitive; cancelled in onDestroy so it stops posting to
	 * _handler.
	 */
	private Timer checkLoginTimer = null;
	/**
	 * One-shot 15-second timeout for a re-login; cancelled on success, on timeout and in
	 * onDestroy.
	 */
	private Timer showTimer = null;
	
	private TextView titleTxt;
	private TextView listnotdatatext;
	private Button sureBtn;
	private ListView  listView;
	private ArrayList<ContactInfo> modelList=new ArrayList<ContactInfo>();
	private ContactInfo _ContactInfo = new ContactInfo();      
	private CUContactAdapter  orderAdapter;
	private int type;
	private int pageSize=10, loadState;
	private int pageIndex=1,totalPage=0,dataID,listType;
	private LinearLayout listnotdata, listnotdatabox;
	
	private DataInfo dataInfo;
	/**
	 * True only while a re-login started by reLogin is waiting, so the success toast is shown
	 * once.
	 */
	private boolean confirm=false;
	/**
	 * Seconds shown in the loading text; reset to 15 by each reLogin.
	 */
	private int confirmInt=15;
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		app=(MyApplication)getApplication();
		setView();
		getContact();
		checkAcitive();
	}
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;
	
	private void setView(){	
		type=getIntent().getIntExtra("type", 0);
		
		sureBtn=(Button)findViewById(R.id.top_layout_sure);
		titleTxt=(TextView) findViewById(R.id.top_layout_title);

		sureBtn.setText(R.string.add_contact);
		sureBtn.setVisibility(View.VISIBLE);
		sureBtn.setBackgroundResource(0);
		titleTxt.setText(R.string.chat_message);
		
		listView=(ListView)findViewById(R.id.chat_contact);
		btn_layout=(LinearLayout)findViewById(R.id.btn_layout);
		
		// setLogin draws the login state at once rather than after the first poll; initListView
		// must run before disListView, which uses orderAdapter.
		setLogin();
		initListView();
		disListView();
		titleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLogin();
			}
		});
		listnotdata = (LinearLayout)findViewById(R.id.listnotdata);
		listnotdatabox = (LinearLayout)findViewById(R.id.listnotdatabox);
		listnotdatatext = (TextView)findViewById(R.id.listnotdatatext);
    }	 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
			Intent intent=new Intent(ChatActivity.this,ContactActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_layout:
		case R.id.quote_btn:
			reLogin();
			break;
		default:
			break;
		}
	}
	private void reLogin(){

		loading=new LoadingDialog(this);
		loading.setLoadText("正在刷新中，请耐心等待(15)...");
		loading.show();
		confirm=true;
		confirmInt=15;
		// The old server link is torn down before the service is started again to build a new one.
		app.DestroyServer();
		Intent service = new Intent(this, UserUIService.class);
		startService(service);
		if(showTimer!=null)showTimer.cancel();
		showTimer= new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				_handler.sendEmptyMessage(1);
			}
		};
		// Sends message 1 after 15 s; _handler treats it as failure only if the login flag is
		// still false.
		showTimer.schedule(task, 15000);
	}
	private void checkAcitive(){
		if(checkLoginTimer!=null)checkLoginTimer.cancel();

		checkLoginTimer= new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				setLogin();
			}
		};
		// First check after 1 s, then every 3 s.
		checkLoginTimer.schedule(task, 1000, 3000);
	}
	protected void onDestroy() {
		if(checkLoginTimer!=null)checkLoginTimer.cancel();
		if(showTimer!=null)showTimer.cancel();
		super.onDestroy(); 
	}
	/**
	 * Timer tasks run off the main thread, so this only posts message 0 and all view changes
	 * happen in _handler.
	 */
	private void setLogin(){
		_handler.sendEmptyMessage(0);
	}
	private Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
	    	if(MyApplication.isSucSocketLogin){
	    		btn_layout.setVisibility(View.GONE);
	    		titleTxt.setText(getResources().getString(R.string.chat_message));
	    		if(confirm){
	    			if(loading!=null)loading.dismiss();
	    			if(showTimer!=null)showTimer.cancel();
	    			showText("您已重登陆成功！");
	    			confirm=false;
	    		}
			}else{
				
				btn_layout.setVisibility(View.VISIBLE);
	    		titleTxt.setText(getResources().getString(R.string.chat_message)+"(离线)");
	    		if(loading!=null){
	    			// Decrements on each offline poll while a dialog exists: 15, 12, 9, 6, 3, 0,
	    			// clamped so the text never shows a negative number.
	    			confirmInt-=3;
	    			if(confirmInt<0)confirmInt=0;
	    			loading.setLoadText("正在刷新中，请耐心等待("+confirmInt+")...");
	    		}
	    		// Only showTimer sends what 1. On success the other branch has already cancelled
	    		// that timer.
	    		if(msg.what==1){
	    			if(loading!=null)loading.dismiss();
	    			if(showTimer!=null)showTimer.cancel();
	    			showText("抱歉！ 登陆失败，请稍候重试！");
	    			confirm=false;
	    		}
			}
		}
	};
	/**
	 * Reloads every contact from the database into the adapter, so it reflects whatever
	 * JsonData.getContact last stored.
	 */
	private void disListView(){
		ArrayList<ContactInfo> arrayList=DBOperation.getContact(this);
		orderAdapter.addInfoList(arrayList,true);
	}
	private void initListView() {
		float width=getResources().getDimension(R.dimen.space_size80);
		orderAdapter = new CUContactAdapter(this,width, new OnMyClickListener() {
			@Override
			public Boolean onMyClick(String message) {
				// Returns true only when a non-empty message was shown as a toast.
				Boolean b=false;
				if(!StringUnit.isEmpty(message)){
					showText(message);
					b=true;
				}
				return b;
			}
		}, new OnMyItemClickListeners() {
			@Override
			public void onMyItemClick(int eventType, Bundle extras) {
					extras.getInt("type");
					// Keeps the event type of the last tapped item in dataID.
					dataID=eventType;
			}
		},type);

		listView.setAdapter(orderAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
   }
	/**
	 * Makes the network request and passes the response state to handler as the message code.
	 */
	public void run() {
		dataInfo=RequestUrl.getContactList(this);
		handler.sendEmptyMessage(dataInfo.getState());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from either request code reloads the contacts.
		if(requestCode==0){
			if (resultCode == 1) {
				getContact();
			}
		}else if(requestCode==1){
			if (resultCode == 1) {
				getContact();
			}
		}
	}
	private void getContact(){
		loadData(R.string.progress_loading);
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// State 0 shows the server message. Any other state passes the data to
			// JsonData.getContact for storage. Either way the list is redrawn from the database.
			loading.dismiss();
			if(msg.what==0){
				showText(dataInfo.getMessage());
			}else{
				JsonData.getContact(ChatActivity.this, dataInfo.getData());
			}
			disListView();
		}
	};
}
