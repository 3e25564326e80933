/*
 * Lists interaction records for orders in cu_interactive_item rows: a type label with the date, a
 * status label picked from the state code, and a sentence whose wording depends on whether
 * MyApplication.uid sent or received the record. For a received record still in state 0, tapping
 * the row opens a MyDialogSelect; the choice sets the shared type field and starts a
 * RequestThread, which calls RequestUrl.common with UserSetOrderStatus off the UI thread and
 * stores the result in dataInfo. The thread then posts to handler, which reads dataInfo and
 * reports either its message or a submit-success string through OnMyClickListener. addInfoList
 * feeds rows in, skipping those already held.
 */
package com.evrorix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.InteractiveModel;
import com.evrorix.imp.MyAdapterOperateListener;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动信息列表
 * 
 */
@SuppressLint("HandlerLeak")
public final class CUInteractiveAdapter extends MyAdapter {

	/**
	 * mList and mListKey are cleared and appended together, so mListKey holds each row's getId
	 * value in mList order.
	 */
	private ArrayList<InteractiveModel> mList = new ArrayList<InteractiveModel>();
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	/**
	 * Set only by the five-argument constructor; the four-argument one leaves it null.
	 */
	private MyAdapterOperateListener operate;
	private BitmapManager bmpManager;
	private DataInfo dataInfo = new DataInfo();

	private float pxdp = 0;
	private int size;

	public CUInteractiveAdapter(Activity context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		Bitmap def_bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.nopic);
		bmpManager = new BitmapManager(def_bmp);
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
	}

	public CUInteractiveAdapter(Activity context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener,
			MyAdapterOperateListener oper) {
		super(context);
		this.pxdp = pxdp;
		Bitmap def_bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.nopic);
		bmpManager = new BitmapManager(def_bmp);
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		operate = oper;
		mList.clear();
		mListKey.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public InteractiveModel getItem(int position) {
		// Gives null instead of throwing for a position at or past the end of mList.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final InteractiveModel item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_interactive_item, null);
			ListHolder viewHolder = new ListHolder();
			viewHolder.msgtext = (TextView) convertView
					.findViewById(R.id.msgtext);
			viewHolder.msgdate = (TextView) convertView
					.findViewById(R.id.msgdate);
			viewHolder.msgbtn = (TextView) convertView.findViewById(R.id.msgbtn);
			viewHolder.itembox = (LinearLayout) convertView
					.findViewById(R.id.itembox);
			convertView.setTag(viewHolder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		//类型
		String intertype = " 项目报价";
		// Any typeID other than 1 keeps the quote label.
		if(item.getTypeID()==1)
			intertype = " 申请解约";
		//状态
		String status = "";
		// Codes not listed here, such as 3, leave the status label empty.
		switch (item.getState()) {
		case 0:
			status = "待确认";
			break;
		case 1:
			status = "已确认";
			break;
		case 2:
			status = "已确认待支付";
			break;
		case 4:
			status = "被拒绝";
			break;
		case 10:
			status = "已支付";
			break;
		case 30:
			status = "已超时";
			break;
		case 48:
			status = "已关闭";
			break;
		default:
			break;
		}
		holder.msgdate.setText(intertype +DateUnit.toStringSmall(item.getAddDate()));
		holder.msgbtn.setText(status);

		//发号方向
		String text = "";
		String price = "";
		final int typeid = item.getTypeID();
		// Only typeID 0 gets a price part. A positive price reads as an increase; zero or negative
		// reads as a decrease by its absolute value, e.g. -12.5 becomes a decrease of 12.5 and 0 a
		// decrease of 0.
		if(typeid == 0){
			float _price = item.getPrice();
			if(_price > 0){
				price = "增加" + FloatUnit.toString(_price);
			}
			else{
				price = "减少" + FloatUnit.toString(Math.abs(_price));
			}		
		}
		// The sender branch runs first, so if the user is both sender and receiver the receiver
		// wording below replaces this text.
		if (item.getSendUserID() == MyApplication.uid) {		
			text = String.format("您向%s师傅提交 %s %s", item.getSendUserName().replace("师傅", ""),item.getStateName()+price,item.getText());
			holder.msgbtn.setTextColor(context.getResources().getColor(R.color.text_normal));
		}
		// Only pending rows the current user received get a click handler; a recycled row drops
		// the one it had.
		holder.itembox.setOnClickListener(null);
		if (item.getReceiveUserID() == MyApplication.uid) {
			text = String.format("%s师傅向您提交 %s %s", item.getSendUserName().replace("师傅", ""),item.getStateName()+price,item.getText());
			if (item.getState() == 0) {
				holder.msgbtn.setTextColor(context.getResources().getColor(R.color.red_make));
				holder.itembox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String[] list;
						// typeID 0 offers one option (agree to the new price); other types offer
						// agree or disagree to the cancellation.
						if(typeid == 0){
							list = new String[]{"同意改价"};
						}
						else{
							list = new String[]{"同意解约","不同意"};
						}
						// 弹出列表选择
						new MyDialogSelect(context, "选择", list, new OnMyItemClickListener() {					
							@Override
							public void onMyItemClick(int id) {
								// Index 0 means agree and maps to request type 1 (confirmintera);
								// any other index maps to type 2 (failintera). The field is set
								// before start because run reads it when it switches.
								if (id == 0) {
									type = 1;
									new RequestThread(item.getId(),item.getOrderID()).start();
								} else{
									type = 2;
									new RequestThread(item.getId(),item.getOrderID()).start();
								}
							}				
						}).show();
					}
				});
			}
		}
		holder.msgtext.setText(text);

		return convertView;
	}

	/**
	 * clear is a Boolean object, so null throws on unboxing. An entry is skipped when it equals a
	 * held one or its id is already in mListKey. The list is refreshed even for empty input, so a
	 * clear alone still shows.
	 */
	public void addInfoList(List<InteractiveModel> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list != null && !list.isEmpty()) {
			for (InteractiveModel inviteInfo : list) {
				if (!mList.contains(inviteInfo)
						&& !mListKey.contains(inviteInfo.getId())) {
					mList.add(inviteInfo);
					mListKey.add(inviteInfo.getId());
				}
			}
			notifyDataSetChanged();
		} else
			notifyDataSetChanged();
	}

	static class ListHolder {
		public TextView msgtext;
		public TextView msgdate;
		public TextView msgbtn;
		public LinearLayout itembox;
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		// Runs on the thread that built the adapter, since the Handler is created without a
		// Looper. A state of 0 shows the server's message; any other state shows the
		// submit_success string.
		public void handleMessage(Message msg) {
			if (MyApplication.outLog)
				System.out.println("Application :: Handler--->getId:"
						+ Thread.currentThread().getId());

			int state = dataInfo.getState();
			if (state == 0) {
				clickListener.onMyClick(dataInfo.getMessage());
			} else {
				switch (type) {
				case 1:
					break;
				}
				clickListener.onMyClick(context.getResources().getString(
						R.string.submit_success));
			}
		}
	};

	private int type;

	/**
	 * 发送线程
	 * 
	 */
	private class RequestThread extends Thread {
		int id;
		int orderID;
		String[] values;

		public RequestThread(int aid, int orderid) {
			this.id = aid;
			orderID = orderid;
		}

		public RequestThread(int aid, int orderid, String[] values) {
			this.id = aid;
			orderID = orderid;
			this.values = values;
		}

		@Override
		public void run() {
			// Builds alternating key/value pairs: the order id under "id", the action under "type"
			// and the record id under "param". Record 7 on order 42, agreed, gives
			// {"id","42","type","confirmintera","param","7"}.
			switch (type) {
			case 1:
				String[] arrValues = { "id", orderID + "", "type", "confirmintera",
						"param", id + "" };
				dataInfo = RequestUrl.common(context, RequestUrl.headHssOrder,
						"UserSetOrderStatus", arrValues, 0);
				break;
			case 2:
				String[] arrValues1 = { "id", orderID + "", "type", "failintera",
						"param", id + "" };
				dataInfo = RequestUrl.common(context, RequestUrl.headHssOrder,
						"UserSetOrderStatus", arrValues1, 0);
				break;
			}
			// When type is neither 1 nor 2, no request runs and dataInfo keeps whatever it held
			// before.
			handler.sendEmptyMessage(dataInfo.getState());
		}
	}

}
