// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelpay.PayReq (no registry serves the SDK);
// holds only what the app and the stand-in use.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * WeChat pay request built from the server's prepay data.
 */
public class PayReq extends BaseReq {
	public static final int TYPE = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}
}
