// Stand-in for the WeChat Open SDK interface com.tencent.mm.sdk.openapi.IWXAPI (no registry serves the SDK);
// only the members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {
	/** Registers the app id with WeChat; true on success. */
	boolean registerApp(String appId);

	/** True when the WeChat app is on the device. */
	boolean isWXAppInstalled();

	/** API level of the installed WeChat; pay needs at least 0x22000001. */
	int getWXAppSupportAPI();

	/** Hands a request to WeChat; true when it was sent. The answer comes later through handleIntent. */
	boolean sendReq(BaseReq req);

	/**
	 * Turns an Intent that WeChat started the app's wxapi activity with back into the answer and passes
	 * it to handler.onResp; false when the Intent holds no answer.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
