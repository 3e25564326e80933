/*
 * Wraps the WeChat SDK to launch an app payment from an Activity and report the outcome back to
 * that same Activity through its CallBack interface. The constructor creates and registers the
 * IWXAPI handle. Pay() then fills a PayReq from the string given at construction, sends it, and
 * passes the shared Bundle with type 1 when the request is dispatched or type 0 with a message on
 * failure. payDemo() instead fetches every request field from a remote server and reports only
 * through toasts and the log, never through the callback.
 */
package com.evrorix.unit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evrorix.imp.CallBack;
import com.evrorix.unit.net.NetWork;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 微信支付工具类
 * 
 */
public class Pay_weixin 
	{
		private IWXAPI api;
		private Activity mContext;
		private String sign="";
		/**
		 * Created once per instance and reused, so every completeAccess call receives the same
		 * Bundle object with its type and message keys overwritten.
		 */
		private Bundle bundle = new Bundle();
		private CallBack callBack;
		public Pay_weixin(Activity context,String sign)
			{
				this.sign = sign;
				mContext = context;
				// The Activity must implement CallBack; otherwise this cast throws
				// ClassCastException and the constructor fails.
				callBack = (CallBack) context;
				api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
				api.registerApp("YOUR_WX_APP_ID");// 将该应用注册到微信
			}

		public void Pay() 
			{
			// The installed WeChat app must report a supported API level at or above this
			// constant; below it no request is built and the caller gets type 0 with the upgrade
			// message.
			boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
			if (!isPaySupported) 
				{
					if (callBack!=null)
					{
						bundle.putInt("type", 0);
						bundle.putString("message", "失败！您的微信版本太低，请升级！");
						callBack.completeAccess(bundle);
					}
				} 
			else 
				{
					PayReq req = new PayReq();
					req.appId = "YOUR_WX_APP_ID";
					req.partnerId = "YOUR_WX_PARTNER_ID";

					req.prepayId = "";
					req.packageValue = "Sign=WXPay";
					req.nonceStr = "";
					// Default timestamp from the local clock, replaced below when the JSON carries
					// a timestamp key.
					req.timeStamp = DateUnit.getCurrtentTimeMillis()+""; // 当前时间戳
					req.sign = "";
					boolean isXML = false;
				    boolean error = false;
					try 
						{
							if (isXML)
							{
								InputStream ins = new ByteArrayInputStream(sign.getBytes());
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); // 工厂
								DocumentBuilder db = dbf.newDocumentBuilder();// 生成
								Document dt = db.parse(ins);
								Element root = dt.getDocumentElement();
								NodeList  ns = root.getElementsByTagName("sign");
								if (ns.getLength()>0)
								{
									Node sn = ns.item(0);
									req.sign = sn.getChildNodes().item(0).getNodeValue();
								}
								ns = root.getElementsByTagName("nonce_str");
								if (ns.getLength()>0)
								{
									Node sn = ns.item(0);
									req.nonceStr = sn.getChildNodes().item(0).getNodeValue();
								}
								ns = root.getElementsByTagName("prepay_id");
								if (ns.getLength()>0)
								{
									Node sn = ns.item(0);
									req.prepayId = sn.getChildNodes().item(0).getNodeValue();
								}
							}
							else//使用JSONObject
							{
								// Each of prepayid, sign, noncestr and timestamp is copied only
								// when present, so an absent key keeps the default set above.
								if (!StringUnit.isNullOrEmpty(sign))
								{
										 // Exceptions in this block are caught and only logged
										 // here, so they never reach the outer handlers and never
										 // set error; the request is then sent with whatever
										 // fields were filled.
										 try 
										 	{
										 		JSONObject jsonobj = new JSONObject(sign);
										 		if (jsonobj.has("prepayid"))
										 		{
										 			req.prepayId = jsonobj.getString("prepayid");	
										 		}
										 		if (jsonobj.has("sign"))
										 		{
											 		req.sign = jsonobj.getString("sign");
										 		}
										 		if (jsonobj.has("noncestr"))
										 		{
											 		req.nonceStr = jsonobj.getString("noncestr");
										 		}
										 		if (jsonobj.has("timestamp"))
										 		{
											 		req.timeStamp = jsonobj.getString("timestamp");
										 		}
										    } 
										 	catch (JSONException e) 
										 	{
										 		e.printStackTrace();
											}
										 	catch (Exception e) 
											{
												e.printStackTrace();
											}
									}
							}
						} catch (ParserConfigurationException e) 
						{
							// Any exception reaching these outer handlers marks the request as
							// failed, so it is not sent and the caller receives type 0.
							error = true;
							e.printStackTrace();
						} 
					catch (SAXException e)
						{
							error = true;
							e.printStackTrace();
						} catch (IOException e)
						{
							error = true;
							e.printStackTrace();
						} catch (Exception e)
						{
							error = true;
							e.printStackTrace();
						}
					if (!error)
					{
						// Type 1 is reported right after sendReq returns, so it only means the
						// request was handed over, not that payment succeeded.
						api.sendReq(req);
						if (callBack!=null)
						{
							bundle.putInt("type", 1);//传递数据到调用界面
							bundle.putString("message", "");
							callBack.completeAccess(bundle);//调用
						}
					}
					else
					{
						if (callBack!=null)
						{
							bundle.putInt("type", 0);
							bundle.putString("message", "微信支付参数错误，请使用其它平台支付或与管理联系！");
							callBack.completeAccess(bundle);
						}
					}
				}
			}
		
		public void payDemo()
		{
				String url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
				Toast.makeText(mContext, "获取订单中。..", Toast.LENGTH_SHORT).show();
				try
				{
					// A failure here, or a missing key in any getString call below, jumps to the
					// catch, which logs and toasts the exception message.
					String content = NetWork.get(url);
					Log.e("get server pay params:",content);
					JSONObject json = new JSONObject(content);
					// A retcode key marks an error reply; its retmsg is shown instead of sending a
					// request, and a missing retmsg throws into the catch.
					if (null != json && !json.has("retcode") )
					{
						PayReq req = new PayReq();
						req.appId			= json.getString("appid");
						req.partnerId		= json.getString("partnerid");
						req.prepayId		= json.getString("prepayid");
						req.nonceStr		= json.getString("noncestr");
						req.timeStamp		= json.getString("timestamp");
						req.packageValue	= json.getString("package");
						req.sign			= json.getString("sign");
						req.extData			= "app data"; // optional
						Toast.makeText(mContext, "正常调起支付", Toast.LENGTH_SHORT).show();
						api.sendReq(req);
					}
					else
					{
						Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
						Toast.makeText(mContext, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					Log.e("PAY_GET", "异常："+e.getMessage());
					Toast.makeText(mContext, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
			
		}
	}
