/*
 * A payment screen that either tops up the balance ("addprice" mode) or pays an order ("payorder"
 * mode), by Alipay, WeChat Pay or account balance. setView reads id, mode and price from the
 * intent and closes the screen if they are invalid. A click sets currType and calls loadData.
 * run() picks the endpoint by currType and mode, keeps the reply in data, and posts its state to
 * the handler. The handler passes the reply's data to Pay_alipay or Pay_weixin, or closes after a
 * balance payment. Every exit returns isResult, which becomes -1 (Activity.RESULT_OK) after
 * success.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.imp.CallBack;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.Pay_alipay;
import com.evrorix.unit.Pay_weixin;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;

/** 购买界面
 */

public class CUPaySelectActivity extends BaseActivity implements CallBack
{
	/**
	 * Besides selecting the branch, alipay (0) and wxpay (1) are sent as the "payType" request
	 * value.
	 */
	private static final int alipay = 0;
	private static final int wxpay = 1;
	private static final int amount = 2;
	
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private LinearLayout pay_amount,pay_wxpay;
	
	private DataInfo data = new DataInfo();
	private int currType = 0;
	private String mode = "addprice";
	private int id = 0;
	/**
	 * Used only when the intent carries no "price" extra.
	 */
	private float price = 9999;
	
	private Pay_alipay pay_alipay;
	private Pay_weixin pay_weixin;
	/**
	 * Only the Alipay button checks this flag. It is cleared after a failure or in completeAccess.
	 */
	private boolean isExec = false;
	private int isResult = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_payselect_layout);
		setView();
	}
	
	private void setView()
	{
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.home_title);
		pay_amount = (LinearLayout) findViewById(R.id.pay_amount);
		pay_wxpay = (LinearLayout) findViewById(R.id.pay_wxpay);
		
		id = getIntent().getIntExtra("id", id);
		String _mode = getIntent().getStringExtra("mode");
		price = getIntent().getFloatExtra("price", price);
		// A zero or negative price closes at once with result 0 (RESULT_CANCELED).
		if(price<=0)
		{
			setResult(isResult);
			finish();
		}
		else
		{
			if(!StringUnit.isNullOrEmpty(_mode))
			{
				mode = _mode;
			}
			
			if(mode.equals("payorder"))
			{
				if(id<=0)
				{
					setResult(isResult);
					finish();
				}
				else if(userAmount.getAmount()>=price)
				{
					pay_amount.setVisibility(View.VISIBLE);
				}
			}else if(mode.equals("addprice"))
			{
				pay_wxpay.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.pay_alipay:
			if(!isExec)
			{
		       	// When LOGINTYPE is false, the login flow starts instead of a payment.
		       	if(MyApplication.LOGINTYPE)
		    	{
		    		isExec = true;
			        currType = alipay;
					loadData(R.string.progress_submiting);
		    	}
		    	else
		      	{
		    		CommonUnit.loginAccount(this);
		      	}
			}
			break;
		case R.id.pay_wxpay:
			if(MyApplication.LOGINTYPE)
			{
				currType = wxpay;
				loadData(R.string.progress_submiting);
			}
			else
			{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.pay_amount:
			if(MyApplication.LOGINTYPE)
			{
				currType = amount;
				loadData(R.string.progress_submiting);
			}
			else
			{
				CommonUnit.loginAccount(this);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 更新结果
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// On success the Alipay and WeChat branches leave the progress dialog open;
			// completeAccess dismisses it.
			if(msg.what==0)
			{
				if(loading!=null)loading.dismiss();
			}
			if(currType==alipay)
			{
				if(msg.what==1)
				{
					pay_alipay = new Pay_alipay(CUPaySelectActivity.this, data.getData());
					pay_alipay.Pay();//支付
				}
				else
				{
					isExec = false;
					showText(data.getMessage(),false);
				}
			}else if(currType==wxpay)
			{
				if(msg.what==1)
				{
					pay_weixin= new Pay_weixin(CUPaySelectActivity.this, data.getData());
					pay_weixin.Pay();//支付
				}
				else
				{
					isExec = false;
					showText(data.getMessage(),false);
				}
			}else if(currType==amount)
			{
				if(msg.what==1)
				{
					if(loading!=null)loading.dismiss();
					showText(data.getMessage());
					// Only balance payment reports success here. The third-party payments report
					// it through completeAccess.
					isResult = -1;
					setResult(isResult);
					finish();
				}
				else
				{
					isExec = false;
					showText(data.getMessage(),false);
				}
			}
			else 
			{
				if(msg.what==1)
				{
					setResult(isResult);
					finish();
				}
				else
				{
					isExec = false;
					showText(data.getMessage(),false);
				}
			}
		}
	};
	
	@Override
	public void run()
	{
		if(currType==alipay)
		{
			String[] values;
			// The values array is built once, so the retry after relogin resends exactly the same
			// parameters.
			if(mode.equals("payorder"))
			{
				values = new String[]{"money",price+"","orderid",id+"","payType",currType+""};
				data = RequestUrl.common_user(this, "userpayorder", values);
			}
			else
			{
				 values = new String[]{"money",price+""};
				 data = RequestUrl.common(this, "addamount", values);
			}
			if(!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时"))
			{
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(),1);
				if(data.getState()==1)
				{
					if(mode.equals("payorder"))
					{
						data = RequestUrl.common_user(this, "userpayorder", values);
					}
					else
					{
						data = RequestUrl.common(this, "addamount", values);
					}
				}
			}
		}else if(currType==wxpay)
		{
			// WeChat always goes through the order-payment endpoint, whatever the mode.
			String[] values = new String[]{"money",price+"","orderid",id+"","payType",currType+""};
			data = RequestUrl.common_user(this, "userpayorder", values);
			if(!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时"))
			{
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(),1);
				if(data.getState()==1)
				{
					data = RequestUrl.common_user(this, "userpayorder", values);
				}
			}
		}
		else if(currType==amount)
		{
			// Balance payment sends the price as "param" with type "amountpay".
			String[] values = new String[]{"id",id+"","type","amountpay","param",price+""};
			
			data = RequestUrl.common(this, RequestUrl.headHssOrder,"UserSetOrderStatus", values, 0);
			 
			if(!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时"))
			{
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(),1);
				if(data.getState()==1)
				{
					data = RequestUrl.common(this, RequestUrl.headHssOrder,"UserSetOrderStatus", values, 0);
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	@Override
	public void completeAccess(Bundle bundle)
	{
		// A null bundle only re-enables the Alipay button. Type 0 shows the message and stays
		// open; any other type shows any message, sets -1 and closes.
		isExec = false;
		if(bundle!=null)
		{
			if(loading!=null)loading.dismiss();
			int type = bundle.getInt("type");
			String str = bundle.getString("message");
			if(type==0)
			{
				showText(str);
			}
			else
			{
				if(!StringUnit.isNullOrEmpty(str))
				{
					showText(str);
				}
				isResult = -1;
				setResult(isResult);
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back returns the current result, which is 0 unless a payment succeeded.
		setResult(isResult);
		super.onBackPressed();
	}
}
