// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelmsg.SendAuth (no registry serves the SDK):
// the sign-in request and its answer, holding only what the app and the stand-in use.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat sign-in (OAuth): Req asks the user to authorise the app, Resp returns the code that the app
 * exchanges for an access token.
 */
public final class SendAuth {
	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		/** Requested scope, e.g. "snsapi_userinfo". */
		public String scope;
		/** Caller's value, returned unchanged in Resp.state. */
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		private static final String KEY_CODE = "_wxapi_sendauth_resp_token";
		private static final String KEY_STATE = "_wxapi_sendauth_resp_state";

		/** Authorisation code (only when errCode is 0). */
		public String code;
		/** The state of the request. */
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(KEY_CODE, code);
			bundle.putString(KEY_STATE, state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString(KEY_CODE);
			state = bundle.getString(KEY_STATE);
		}
	}
}
