/*
 * An activity for proposing a price change on an order. It fetches the order's fee categories from
 * the server, lets the user pick one in a selection dialog, checks the amount and reason, and
 * submits the change. currType tells run() which request to send and tells the handler how to read
 * the reply. run() stores the reply in dataInfo and posts its state as the message code. On a
 * reply containing "超时", it logs in again and retries once.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUOrderUpPriceActivity extends BaseActivity
{
	private static final int GetClass = 0;
	private static final int SaveInfo = 1;
	
	/**
	 * Shared by run() and the handler, so it must be set before every loadData call.
	 */
	private int currType = 0;
	
	private DataInfo dataInfo;
	private OrderUserModel orderInfo;
	private String[] classList;
	private Button sendBtn;
	private TextView title;
	private EditText input_price,input_detail;
	private TextView input_class;
	/**
	 * Captured on submit and read later by run() to build the SaveInfo request.
	 */
	private String detail,className,price;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorder_upprice_layout);
		setView();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.input_class_layout:
			// If the category list has not arrived yet, the tap silently re-requests it (no
			// progress text), and the user must tap again to get the dialog.
			if(classList != null&&classList.length>0)
			{
			MyDialogSelect dialog = new MyDialogSelect(this, "费用类型", classList, new OnMyItemClickListener()
			{
				@Override
				public void onMyItemClick(int id)
				{
					input_class.setText(classList[id]);
					// Picking a category also fills the reason field with the category name, so
					// the later non-empty reason check passes unless the user clears it.
					input_detail.setText(classList[id]);
				}
			});
			dialog.show();
			}else {
				currType = GetClass;
				loadData(0);
			}
			break;
		case R.id.feedback_submit:
			price = input_price.getText().toString();
			className = input_class.getText().toString();
			detail = input_detail.getText().toString();
			// Checks run in this order, and only the first failure is shown.
			if(StringUnit.isEmpty(className))
			{
				showText("费用类型没有选择！");
			}
			else if(StringUnit.isEmpty(price))
			{
				showText("增减金额没有填写");
			}else if(!StringUnit.isNumeric(price))
			{
				showText("增减金额填写不正确");
			}else if(StringUnit.isEmpty(detail))
			{
				showText("增减原因没有填写");
			}
			else
			{
				currType = SaveInfo;
				loadData(R.string.progress_submiting);
			}
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (loading != null)
				loading.dismiss();
			// msg.what is dataInfo's state from run(); 0 means failure and only the server message
			// is shown.
			if (msg.what == 0)
			{// 读取服务器出错
				showText(dataInfo.getMessage());
			}
			else if (currType == SaveInfo)
			{
				showText(dataInfo.getMessage());
				// A successful save closes the screen.
				finish();
			}
			else if (currType == GetClass)
			{
				ArrayList<classNameMode> modelList = new ArrayList<classNameMode>();
				String result = dataInfo.getData();
				// The data is read as a JSON array of objects, each mapped into a classNameMode.
				if(!StringUnit.isNullOrEmpty(result))
				{
					try
					{
						JSONArray jsonobj = new JSONArray(result);
						for(int j = 0;j<jsonobj.length();j++)
						{
							classNameMode _mode = new classNameMode();
							JSONObject json = jsonobj.getJSONObject(j);
							JsonData.convertJsonToModel(_mode, json);
							modelList.add(_mode);
						}
					} catch (JSONException e)
					{
						// malformed list: keep what was parsed
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// A JSON error partway through keeps the entries parsed before it. If none were
				// parsed, classList stays unchanged, so the next tap on the category row requests
				// the list again.
				if(modelList.size()>0)
				{
					// Example: a two-element array gives a classList of length 2 holding each
					// entry's classCName, in order.
					classList = new String[modelList.size()];
					for(int i = 0;i<modelList.size();i++)
					{
						classList[i]=modelList.get(i).getClassCName();
					}
				}
			}
		}
	};
	
	private void setView()
	{
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		title.setText("协商改价");
		sendBtn.setVisibility(View.GONE);
		
		orderInfo = (OrderUserModel) getIntent().getSerializableExtra("OrderSingleInfo");
		// Without the "OrderSingleInfo" extra the screen closes before any request, so run() is
		// only reached with an order present.
		if(orderInfo == null)
		{
			finish();
		}
		else
		{
			input_detail = (EditText) findViewById(R.id.input_detail);
			input_price = (EditText) findViewById(R.id.input_price);
			input_class = (TextView) findViewById(R.id.input_class);
			// classList is null on a fresh create, so every start requests the category list.
			if(classList == null||classList.length<=0)
			{
				currType = GetClass;
				loadData(0);
			}
		}
	}
	
	@Override
	public void run()
	{
		if (currType == GetClass)
		{// 加载数据
			String[] values = new String[] { "orderclassid", orderInfo.getClassID()+"" };
			dataInfo = RequestUrl.common(this, RequestUrl.headServer, "orderclasslist", values, 0);
			// The relogin uses the stored credentials. If it fails, dataInfo keeps the login
			// reply, and that reply's state and message reach the handler.
			if (!StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时"))
			{// 重新登录
				dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if (dataInfo.getState() == 1)
				{
					dataInfo = RequestUrl.common(this, RequestUrl.headServer, "orderclasslist", values, 0);
				}
			}
		}
		else if (currType == SaveInfo)
		{
				// The order id is sent as both "id" and "aid", and amount is the raw text the user
				// typed.
				String[] values = new String[] { "id",orderInfo.getId()+"", "type", "updatePrice","aid",orderInfo.getId()+"",
						"data",detail,"className",className,"amount",price};
				dataInfo = RequestUrl.common(this, RequestUrl.headHssOrder, "UserSetOrderStatus", values, 0);
				// Unlike the category request, this retries only when the state is also 0.
				if(dataInfo.getState()== 0&&!StringUnit.isEmpty(dataInfo.getMessage()) && dataInfo.getMessage().contains("超时"))
				{// 重新登录
					dataInfo = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
					if(dataInfo.getState()==1)
					{
						dataInfo = RequestUrl.common(this, RequestUrl.headHssOrder, "UserSetOrderStatus", values, 0);
					}
				}
		}
		handler.sendEmptyMessage(dataInfo.getState());
	}
	
	/**
	 * One parsed category, filled by JsonData.convertJsonToModel; only classCName is read
	 * afterwards.
	 */
	private class classNameMode
	{
		private int id;
		private String classCName;
		public int getId()
		{
			return id;
		}
		public void setId(int id)
		{
			this.id = id;
		}
		public String getClassCName()
		{
			return classCName;
		}
		public void setClassCName(String classCName)
		{
			this.classCName = classCName;
		}
	}
}
