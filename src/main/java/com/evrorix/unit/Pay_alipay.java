package com.evrorix.unit;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.evrorix.imp.CallBack;

/**
 * 支付宝支付工具类
 * <p>
 * Pays the server's signed order string (data of userpayorder / addamount) with Alipay on a worker
 * thread and reports to the activity's CallBack on the UI thread: bundle{"type":1 paid / 0 not paid,
 * "message":text to show}.
 */
public class Pay_alipay
	{
		private Activity mContext;
		private String sign = "";
		private CallBack callBack;

		/**
		 * @param context 支付界面，须实现 CallBack
		 * @param sign 服务器返回的支付宝订单信息（已签名）
		 */
		public Pay_alipay(Activity context, String sign)
			{
				this.sign = sign;
				mContext = context;
				callBack = (CallBack) context;
			}

		public void Pay()
			{
				if (StringUnit.isNullOrEmpty(sign))
				{
					report(0, "支付宝支付参数错误，请使用其它平台支付或与管理联系！");
					return;
				}
				// PayTask.pay blocks until Alipay is done, so it must not run on the UI thread.
				new Thread(new Runnable()
					{
						@Override
						public void run()
							{
								String result;
								try
								{
									result = new PayTask(mContext).pay(sign, true);
								}
								catch (Exception e)
								{
									e.printStackTrace();
									result = null;
								}
								String status = getValue(result, "resultStatus");
								if ("9000".equals(status))
								{
									report(1, "支付成功！");
								}
								else
								{
									report(0, statusMessage(status, getValue(result, "memo")));
								}
							}
					}).start();
			}

		/** 支付结果码对应的提示 */
		private static String statusMessage(String status, String memo)
			{
				if ("8000".equals(status))
					return "支付结果确认中，请稍后刷新订单查看！";
				if ("6001".equals(status))
					return "支付已取消";
				if ("6002".equals(status))
					return "网络连接出错，支付失败！";
				if ("4000".equals(status))
					return "支付失败！";
				if (!StringUnit.isNullOrEmpty(memo))
					return "支付失败：" + memo;
				return "支付失败！";
			}

		/** Value of key in "key={value};key={value}", or null when absent. */
		private static String getValue(String result, String key)
			{
				if (result == null)
					return null;
				String head = key + "={";
				int start = result.indexOf(head);
				if (start < 0)
					return null;
				start += head.length();
				int end = result.indexOf("};", start);
				if (end < 0)
					end = result.lastIndexOf('}');
				return end < start ? null : result.substring(start, end);
			}

		/** 在UI线程回调支付结果 */
		private void report(final int type, final String message)
			{
				if (callBack == null)
					return;
				mContext.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
							{
								Bundle bundle = new Bundle();
								bundle.putInt("type", type);//传递数据到调用界面
								bundle.putString("message", message);
								callBack.completeAccess(bundle);//调用
							}
					});
			}
	}
