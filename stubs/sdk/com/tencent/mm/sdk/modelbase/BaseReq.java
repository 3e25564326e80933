// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelbase.BaseReq (no registry serves the SDK);
// holds only what the app and the stand-in use.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
	/** Caller's own id for the request; the answer carries it back. */
	public String transaction;
	/** WeChat user's openid, for requests WeChat sends to the app. */
	public String openId;

	/** Command type: 1 = auth (SendAuth), 5 = pay (PayReq). */
	public abstract int getType();
}
