package com.evrorix.unit;

import android.app.Activity;
import android.os.Bundle;

import com.evrorix.imp.CallBack;
import com.evrorix.ui.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录工具类
 * <p>
 * Sends the WeChat sign-in request; WeChat answers through ui/wxapi/WXEntryActivity, which finishes the
 * login. Failures before the request leaves are reported to the activity's CallBack as
 * bundle{"type":"wxlogin","step":0,"msg":text}.
 */
public class LoginWX
	{
		private IWXAPI api;
		private Activity mContext;
		private CallBack callBack;

		/**
		 * @param context 登录界面，须实现 CallBack
		 */
		public LoginWX(Activity context)
			{
				mContext = context;
				// Throws ClassCastException if the activity does not implement CallBack.
				callBack = (CallBack) context;
			}

		/** 创建微信接口并注册应用 */
		public void init_WX()
			{
				api = WXAPIFactory.createWXAPI(mContext, WXEntryActivity.APP_ID, false);
				api.registerApp(WXEntryActivity.APP_ID);// 将该应用注册到微信
			}

		/** 请求微信授权登录（snsapi_userinfo） */
		public void LoginWX()
			{
				// The API is created lazily, so calling init_WX first is optional.
				if (api == null)
				{
					init_WX();
				}
				if (!api.isWXAppInstalled())
				{
					fail("您还未安装微信客户端，请先安装微信！");
					return;
				}
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// Sent as the OAuth state value, which WeChat returns unchanged in its response.
				req.state = "evrorix_wx_login";
				// A false result means the request never left. Only this and a missing client are
				// reported here; everything later arrives through WXEntryActivity.
				if (!api.sendReq(req))
				{
					fail("无法打开微信，请稍后再试！");
				}
			}

		/**
		 * Reports the failure as step 0 of type "wxlogin". Without a CallBack, nothing is
		 * reported.
		 */
		private void fail(String msg)
			{
				if (callBack != null)
				{
					Bundle bundle = new Bundle();
					bundle.putString("type", "wxlogin");
					bundle.putInt("step", 0);
					bundle.putString("msg", msg);
					callBack.completeAccess(bundle);
				}
			}
	}
