/*
 * Passes the launching Intent, and any later one from onNewIntent, to the WeChat SDK and reacts to
 * payment results in onResp. A successful type-5 response shows a long Toast asking the user to
 * refresh the order list by hand. A failure builds the error code followed by a reason, shown only
 * in debug builds. Every response ends with finish.
 */
package com.evrorix.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evrorix.unit.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private    IWXAPI api;
	
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String APP_Secret = "YOUR_WX_APP_SECRET";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    api = WXAPIFactory.createWXAPI(this, APP_ID);	    
	    api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    setIntent(intent);
	    api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		if(MyApplication.isDebug){
			Toast.makeText(this, "openid = " + req.openId,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		Log.d(TAG, "onPayFinish, getType = " + resp.getType());
		// Starts as the numeric code; the three listed errors append their reason text, and other
		// codes keep just the number.
		String msg = "" + resp.errCode;
		if(resp.errCode == BaseResp.ErrCode.ERR_OK){
			switch(resp.getType()){
				case 5:
					msg = "支付已成功，请手动刷新订单列表！";
					Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
					break;
				
			}
		}else{
			switch(resp.errCode){
			case BaseResp.ErrCode.ERR_COMM:
				msg += "支付数据错误";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				msg += "支付取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				msg += "微信拒绝支付";
				break;
			}
			if(MyApplication.isDebug){
				Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
			}
		}
		//"onPayFinish, errCode = 0"说明支付成功
		finish();
	}
}
