// Stand-in for the WeChat Open SDK's IWXAPI implementation (no registry serves the SDK): requests go to
// WXAppStandIn, which a test uses to answer them; answers come back through handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * IWXAPI that records requests in WXAppStandIn; nothing answers them unless a test calls WXAppStandIn.
 */
final class StandInWXAPI implements IWXAPI {
	/** API level reported for the "installed" WeChat: the first level that supports pay. */
	static final int SUPPORT_API = 0x22000001;

	private final Context context;
	private String appId;

	StandInWXAPI(Context context, String appId) {
		Context app = context == null ? null : context.getApplicationContext();
		this.context = app != null ? app : context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		if (appId != null && appId.length() > 0) {
			this.appId = appId;
		}
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// Always true here; the SDK checks whether WeChat is really installed.
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return SUPPORT_API;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || context == null) {
			return false;
		}
		WXAppStandIn.record(context, appId, req);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null) {
			return false;
		}
		Bundle extras = intent.getExtras();
		BaseResp resp;
		switch (BaseResp.typeOf(extras)) {
		case SendAuth.TYPE:
			resp = new SendAuth.Resp();
			break;
		case PayReq.TYPE:
			resp = new PayResp();
			break;
		default:
			return false;
		}
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}
