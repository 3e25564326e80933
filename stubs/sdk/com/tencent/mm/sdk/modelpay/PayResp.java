// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelpay.PayResp (no registry serves the SDK):
// the answer to a PayReq that the stand-in delivers to the app's WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's answer to a PayReq; errCode 0 means paid.
 */
public class PayResp extends BaseResp {
	private static final String KEY_PREPAYID = "_wxapi_payresp_prepayid";
	private static final String KEY_EXTDATA = "_wxapi_payresp_extdata";

	/** prepayId of the request answered. */
	public String prepayId;
	/** extData of the request answered. */
	public String extData;

	@Override
	public int getType() {
		return PayReq.TYPE;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString(KEY_PREPAYID, prepayId);
		bundle.putString(KEY_EXTDATA, extData);
	}

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		prepayId = bundle.getString(KEY_PREPAYID);
		extData = bundle.getString(KEY_EXTDATA);
	}
}
