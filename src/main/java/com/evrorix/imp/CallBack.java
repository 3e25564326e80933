/*
 * A single method hands over the completion result packed in a Bundle.
 */
package com.evrorix.imp;

import android.os.Bundle;

/**
 * 支付/第三方登录完成后的回调。
 */
public interface CallBack {
	void completeAccess(Bundle bundle);
}
