// Stand-in for the WeChat Open SDK interface com.tencent.mm.sdk.openapi.IWXAPIEventHandler (no registry
// serves the SDK).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what IWXAPI.handleIntent finds in an Intent from WeChat.
 */
public interface IWXAPIEventHandler {
	/** A request WeChat sends to the app. */
	void onReq(BaseReq req);

	/** WeChat's answer to a request the app sent. */
	void onResp(BaseResp resp);
}
