// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelbase.BaseResp (no registry serves the SDK);
// holds only what the app and the stand-in use.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * WeChat's answer to a request, delivered to IWXAPIEventHandler.onResp by IWXAPI.handleIntent.
 */
public abstract class BaseResp {
	/** Values of errCode. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	private static final String KEY_TYPE = "_wxapi_command_type";
	private static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
	private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String KEY_OPENID = "_wxapi_baseresp_openId";

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/** Command type of the request answered: 1 = auth, 5 = pay. */
	public abstract int getType();

	/** Writes this answer into the extras of the Intent that carries it to the app. */
	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putInt(KEY_ERRCODE, errCode);
		bundle.putString(KEY_ERRSTR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
		bundle.putString(KEY_OPENID, openId);
	}

	/** Reads an answer written by toBundle. */
	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERRCODE);
		errStr = bundle.getString(KEY_ERRSTR);
		transaction = bundle.getString(KEY_TRANSACTION);
		openId = bundle.getString(KEY_OPENID);
	}

	/** Command type stored in an Intent's extras, or 0 when the extras hold no answer. */
	public static int typeOf(Bundle bundle) {
		return bundle == null ? 0 : bundle.getInt(KEY_TYPE, 0);
	}
}
