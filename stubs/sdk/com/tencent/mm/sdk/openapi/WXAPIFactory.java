// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (no registry serves the
// SDK). The IWXAPI it makes talks to WXAppStandIn instead of the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes IWXAPI instances.
 */
public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * @param checkSignature ignored: the stand-in has no WeChat app whose signature could be checked
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context, appId);
	}
}
