// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask (no registry serves the SDK); only the
// members the app calls. No Alipay client exists here, so every payment ends unpaid unless a test calls
// answerNextPaid().
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Hands an order to Alipay and returns Alipay's result string
 * "resultStatus={code};memo={text};result={...}": 9000 paid, 6001 cancelled by the user.
 */
public class PayTask {
	private static boolean nextPaid = false;
	private static String lastOrderInfo;

	/** @param activity the paying screen (the stand-in shows no view of its own over it) */
	public PayTask(Activity activity) {
	}

	/**
	 * Pays the order. Answers "6001" (the user left the payment) unless answerNextPaid() was called
	 * since the last payment, in which case it answers "9000" (paid). Call it off the main thread, as
	 * the real client blocks until the user is done.
	 *
	 * @param orderInfo the signed order string from the server
	 * @param showLoading whether Alipay would show its loading view (the stand-in shows nothing)
	 */
	public String pay(String orderInfo, boolean showLoading) {
		boolean paid;
		synchronized (PayTask.class) {
			paid = nextPaid;
			nextPaid = false;
			lastOrderInfo = orderInfo;
		}
		if (paid) {
			return "resultStatus={9000};memo={};result={" + (orderInfo == null ? "" : orderInfo)
					+ "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Test only: the next pay() answers paid ("9000"). */
	public static synchronized void answerNextPaid() {
		nextPaid = true;
	}

	/** Test only: the order string of the last pay(), or null. */
	public static synchronized String lastOrderInfo() {
		return lastOrderInfo;
	}
}
