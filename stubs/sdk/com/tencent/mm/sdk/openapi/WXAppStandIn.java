// Stand-in for the WeChat app itself (part of the stand-in for the WeChat Open SDK, which no registry
// serves). Test-only entry point: nothing in the app calls it.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Plays the WeChat app for tests. IWXAPI.sendReq leaves the request here; it stays unanswered until a
 * test calls answerAuth or answerPay, which starts the app's {package}.wxapi.WXEntryActivity (auth) or
 * {package}.wxapi.WXPayEntryActivity (pay) with an Intent that IWXAPI.handleIntent turns back into the
 * answer. Each answer consumes the pending request.
 */
public final class WXAppStandIn {
	private static BaseReq pending;
	private static Context pendingContext;
	private static String pendingAppId;

	private WXAppStandIn() {
	}

	static synchronized void record(Context context, String appId, BaseReq req) {
		pending = req;
		pendingContext = context;
		pendingAppId = appId;
	}

	/** The request sent last and not yet answered, or null. */
	public static synchronized BaseReq lastRequest() {
		return pending;
	}

	/** App id that the pending request was sent with, or null. */
	public static synchronized String lastAppId() {
		return pending == null ? null : pendingAppId;
	}

	/** Forgets the pending request without answering it. */
	public static synchronized void reset() {
		pending = null;
		pendingContext = null;
		pendingAppId = null;
	}

	/**
	 * The user authorises the pending SendAuth.Req: answers errCode 0 with this code.
	 *
	 * @return the Intent that was started
	 * @throws IllegalStateException when no SendAuth.Req is pending
	 */
	public static Intent answerAuth(String code) {
		return answerAuth(BaseResp.ErrCode.ERR_OK, code);
	}

	/**
	 * The user refuses or cancels the pending SendAuth.Req: answers this errCode (e.g. -2 cancel,
	 * -4 denied) and no code.
	 */
	public static Intent answerAuth(int errCode) {
		return answerAuth(errCode, null);
	}

	private static synchronized Intent answerAuth(int errCode, String code) {
		if (!(pending instanceof SendAuth.Req)) {
			throw new IllegalStateException("no SendAuth.Req is pending");
		}
		SendAuth.Req req = (SendAuth.Req) pending;
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = errCode == BaseResp.ErrCode.ERR_OK ? code : null;
		resp.state = req.state;
		resp.transaction = req.transaction;
		return deliver(resp, ".wxapi.WXEntryActivity");
	}

	/**
	 * Answers the pending PayReq with this errCode: 0 = paid, -1 error, -2 cancelled by the user.
	 *
	 * @return the Intent that was started
	 * @throws IllegalStateException when no PayReq is pending
	 */
	public static synchronized Intent answerPay(int errCode) {
		if (!(pending instanceof PayReq)) {
			throw new IllegalStateException("no PayReq is pending");
		}
		PayReq req = (PayReq) pending;
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		resp.prepayId = req.prepayId;
		resp.extData = req.extData;
		resp.transaction = req.transaction;
		return deliver(resp, ".wxapi.WXPayEntryActivity");
	}

	private static Intent deliver(BaseResp resp, String activitySuffix) {
		Context context = pendingContext;
		pending = null;
		pendingContext = null;
		pendingAppId = null;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkg, pkg + activitySuffix));
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		return intent;
	}
}
