/*
 * Handles WeChat sign-in callbacks. onResp takes the code from a successful auth response and
 * starts run, which exchanges it at the access_token endpoint and stores openid, access_token and
 * unionid in MyApplication. currType moves from getCode to getOpenID to logined, and the
 * main-thread handler reads it to choose the next step. A successful exchange calls loadData,
 * which runs run again for RequestUrl.loginWX. A nonzero login state saves the account and opens
 * CUMain; state 0 opens CUAuthTelMali with the WeChat nickname and avatar URL.
 */
package com.evrorix.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.ui.CUAuthTelMali;
import com.evrorix.ui.CUMain;
import com.evrorix.ui.R;
import com.evrorix.unit.ManagerActivity;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.LoadingDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,Runnable{
	/**
	 * Non-final because onCreate overwrites both with debug values when MyApplication.isDebug, and
	 * the static change lasts for the process.
	 */
	public static  String APP_ID = "YOUR_WX_APP_ID";
	public static  String APP_Secret = "YOUR_WX_APP_SECRET";
	private    IWXAPI api;
	private LinearLayout mlayout;
	private DataInfo data=new DataInfo();
	private static final int getCode = 0;
	private static final int getOpenID = 1;
	private static final int logined = 2;
	/**
	 * Written by onResp and the handler and read on the worker thread in run, so the handler must
	 * set it before starting the next run.
	 */
	private int currType = getCode;
	private String wxCode = "";
	private String nickname,headimgurl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MyApplication.isDebug){
			APP_ID = "YOUR_DEBUG_WX_APP_ID";
			APP_Secret = "YOUR_DEBUG_WX_APP_SECRET";
		}
		setContentView(R.layout.empty_layout);
		// The api is created and registered before handleIntent, which dispatches the callback to
		// onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
		
		SetView();
	}
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // setIntent makes getIntent return this newer callback Intent before the SDK handles it.
	    setIntent(intent);
	    api.handleIntent(intent, this);
		
		SetView();
	}
	
	private void SetView(){
		mlayout=(LinearLayout)findViewById(R.id.mlayout);
		mlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WXEntryActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onReq(BaseReq req) {
		if(MyApplication.isDebug){
			Toast.makeText(this, "openid = " + req.openId,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("TAG", "onPayFinish, errCode = " + resp.errCode);
		Log.d("TAG", "onPayFinish, getType = " + resp.getType());
		// Only an ERR_OK response of type 1, cast to SendAuth.Resp, continues; its return keeps
		// the activity open, and every other response reaches finish.
		if(resp.errCode == BaseResp.ErrCode.ERR_OK){
			switch(resp.getType()){
				case 1:
					wxCode = ((SendAuth.Resp)resp).code;
					currType = getOpenID;
					Thread thread = new Thread(this);
					thread.start();
					return;
					
			}
		}
		finish();
	}

	@Override
	public void run() {
		// Stays 0 for an empty reply, a parse error, or a reply with neither access_token nor
		// unionid; either key sets it to 1.
		int state = 0;
		if(currType == getOpenID){
			String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",APP_ID,APP_Secret,wxCode);
			String jsonStr = NetWork.get(url);
			if(MyApplication.isDebug){
				System.out.println("WXEntryActivity--->getId:"+Thread.currentThread().getId());
			}
			if(StringUnit.isNullOrEmpty(jsonStr)){
				handler.sendEmptyMessage(state);
			}else{
				try {
					JSONObject jsonobj = new JSONObject(jsonStr);					
					if(jsonobj.has("openid"))
						MyApplication.wxOpenID = jsonobj.getString("openid");
					if(jsonobj.has("access_token")){
						MyApplication.wxTokenID = jsonobj.getString("access_token");
						state = 1;
					}
					if(jsonobj.has("unionid")){
						MyApplication.wxUnionid = jsonobj.getString("unionid");
						state =1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}	
				handler.sendEmptyMessage(state);
			}
		}else if(currType == logined){
			data = RequestUrl.loginWX(this, "",MyApplication.wxOpenID, MyApplication.wxTokenID, 0);
			// The user profile is fetched only when loginWX returns state 0, for the contact-entry
			// screen; nickname and headimgurl stay null if that request fails or lacks the fields.
			if(data.getState()==0){
				String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",MyApplication.wxTokenID,MyApplication.wxOpenID);
				String jsonStr = NetWork.get(url);			
				if(!StringUnit.isNullOrEmpty(jsonStr)){
					try {
						JSONObject jsonobj = new JSONObject(jsonStr);	
						if(jsonobj.has("nickname"))
							nickname=jsonobj.getString("nickname");
						if(jsonobj.has("headimgurl"))
							headimgurl=jsonobj.getString("headimgurl");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
			handler.sendEmptyMessage(data.getState());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(currType == logined){
				if(msg.what != 0){
					// An existing account row is updated; otherwise a new one is saved, both using
					// MyApplication.account and pwdMD5.
					if(DBOperation.isAccount(WXEntryActivity.this, MyApplication.account)){
						DBOperation.updateAccount(WXEntryActivity.this, MyApplication.account,"", 1, MyApplication.pwdMD5);
					}else{
						DBOperation.saveAccount(WXEntryActivity.this, MyApplication.account, "", 0, 1, MyApplication.pwdMD5);
					}
					Intent intent = new Intent(WXEntryActivity.this,CUMain.class);
					ManagerActivity.getAppManager().finishActivity();
					startActivity(intent);
					finish();
				}
				else{
					Toast.makeText(WXEntryActivity.this, "获取成功，请录入你的联系方式！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(WXEntryActivity.this,CUAuthTelMali.class);
					intent.putExtra("t", 2);
					intent.putExtra("input", 1);
					intent.putExtra("nickname",nickname);
					intent.putExtra("headimgurl",headimgurl);
					// This branch does not call finish, so WXEntryActivity stays beneath
					// CUAuthTelMali.
					startActivity(intent);
				}
			}else if(currType == getOpenID){
				if(msg.what == 1){
					// Switching before loadData makes the next run take the login branch.
					currType = logined;
					loadData("获取成功正在登陆，请稍候..");
				}
				else
					finish();
			}
		}
	};
	public  LoadingDialog loading;
	public void loadData(String str) {
		// Without a connection only the open_net Toast appears, and no thread starts.
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			// Any failure showing the dialog is swallowed so the login thread still starts.
			try {
				loading = new LoadingDialog(this);
				loading.setLoadText(str);
				loading.show();
			} catch (Exception e) {
			}
			Thread thread = new Thread(this);
			thread.start();
		} else {
			Toast.makeText(this, R.string.open_net, Toast.LENGTH_SHORT).show();
		}
	}
}
