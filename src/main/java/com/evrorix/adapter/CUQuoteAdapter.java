/*
 * Lists the quotes placed against an order and lets the order owner pick one. addInfoList merges
 * batches into mList, and mListKey keeps their ids in step. getView binds each row and shows
 * price, note and a dial action only to the logged-in quote author or order owner. Picking a quote
 * sets type to 1, asks for confirmation in a dialog and starts a RequestThread that posts the
 * choice and stores the reply in dataInfo. The handler then reads that shared dataInfo and type to
 * report failure or success, so type must be set before the thread starts.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorix.bean.CUQuoteInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListeners;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.ui.R;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogConfirm;

import java.util.ArrayList;
import java.util.List;

public final class CUQuoteAdapter extends MyAdapter {
	/**
	 * Rows in display order. mListKey holds the id of the entry at the same index, and every clear
	 * or add touches both lists together, so their lengths always match.
	 */
	private ArrayList<CUQuoteInfo> mList = new ArrayList<CUQuoteInfo>();
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private BitmapManager bmpManager;
	private OnMyClickListeners clickListener;
	private OnMyItemClickListeners itemListener;

	/**
	 * Last server reply. The worker thread replaces it and the handler reads it back once the
	 * thread posts its message.
	 */
	private DataInfo dataInfo = new DataInfo();
	/**
	 * type chooses both the request RequestThread sends and how the handler reports the result;
	 * the select button sets it to 1.
	 */
	private int type, size;
	/**
	 * Base size in pixels; head images are cut to 70 percent of it on each side.
	 */
	private float pxdp;

	public CUQuoteAdapter(Context context, float pxdp,
			OnMyClickListeners clickListener, OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		// The default head drawable is decoded once here and given to the bitmap manager that
		// loads every row's head image.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.headimg));
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
		mListKey.clear();
	}

	public int getCount() {
		return mList.size();
	}

	public CUQuoteInfo getItem(int i) {
		// An out-of-range position gives null rather than throwing. getView uses the item without
		// a null check, so it relies on position staying below getCount.
		return i < mList.size() ? mList.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CUQuoteInfo item = getItem(position);
		// View lookups happen only when a row is first inflated; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cuquote_item, null);
			ListHolder holder = new ListHolder();
			holder.quote_name = (TextView) convertView
					.findViewById(R.id.quote_name);
			holder.quote_msg = (TextView) convertView
					.findViewById(R.id.quote_msg);
			holder.quote_date = (TextView) convertView
					.findViewById(R.id.quote_date);
			holder.quote_tel = (TextView) convertView
					.findViewById(R.id.quote_tel);
			holder.quote_price = (TextView) convertView
					.findViewById(R.id.quote_price);
			holder.quote_memo = (TextView) convertView
					.findViewById(R.id.quote_memo);
			holder.quote_state = (TextView) convertView
					.findViewById(R.id.quote_state);

			holder.quote_suc = (ImageView) convertView
					.findViewById(R.id.quote_suc);
			holder.quote_head = (ImageView) convertView
					.findViewById(R.id.quote_head);
			holder.order_btnA = (TextView) convertView
					.findViewById(R.id.order_btnA);
			holder.order_btnB = (TextView) convertView
					.findViewById(R.id.order_btnB);
			holder.order_btnC = (TextView) convertView
					.findViewById(R.id.order_btnC);
			holder.split_btnB = (ImageView) convertView
					.findViewById(R.id.split_btnB);
			holder.split_btnC = (ImageView) convertView
					.findViewById(R.id.split_btnC);
			holder.btnc_img = (ImageView) convertView
					.findViewById(R.id.btnc_img);
			holder.imgbox = (RelativeLayout) convertView
					.findViewById(R.id.imgbox);
			holder.infobox = (LinearLayout) convertView
					.findViewById(R.id.infobox);
			holder.itembox = (LinearLayout) convertView
					.findViewById(R.id.itembox);
			holder.btnLayout = (LinearLayout) convertView
					.findViewById(R.id.btnLayout);
			holder.status_box = (LinearLayout) convertView
					.findViewById(R.id.status_box);
			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		// A recycled row may still show the badge of an earlier accepted quote, so the badge is
		// hidden first and shown again only for state 1.
		holder.quote_suc.setVisibility(View.GONE);
		holder.quote_name.setText(item.getUserName());
		holder.quote_date.setText(DateUnit.toString(item.getAddDate(),
				DateUnit.SmallForMat));
		// State 1 marks an accepted quote and gets the badge and its label; every other state gets
		// the quoted label.
		if(item.getState()==1){
			holder.quote_suc.setVisibility(View.VISIBLE);
			holder.quote_suc.setImageResource(R.drawable.quoteover);
			holder.quote_msg.setText("已接单");
		}else{
			holder.quote_msg.setText("已报价");
		}
		String alert ="";
		// Finished quotes drop any row click and the select button; status 2 reads as awaiting
		// confirmation, anything else as handled.
		if(item.getIsOver()>0){
			holder.itembox.setOnClickListener(null);
			holder.order_btnB.setText("");
			holder.order_btnB.setOnClickListener(null);
			if(item.getStatus() == 2){
				alert="待确认 ";
			}else{
				alert="已处理 ";
			}
		}else{
			alert="待选择 ";
			holder.order_btnB.setText("选择此师傅");
			holder.order_btnB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// type is written before the dialog opens so that RequestThread.run and the
					// handler both take the select-quote branch.
					type = 1;
					new MyDialogConfirm(context, "确认",
							"确定要采用此师傅的报价，并邀请师傅接单吗？",
							new OnMyMultiClickListener() {
								
								@Override
								public void onMySureClick(Bundle bundle) {
									// The network call runs off the UI thread, and its reply comes
									// back through handler.
									new RequestThread(item.getId(),
											item.getOrderID()).start();
								}
								
								@Override
								public void onMyCancelClick() {
								}
								
							}).show();
				}
			});
		}
		// The dial listener is cleared before rebinding so a recycled row does not keep the
		// previous row's call action.
		holder.status_box.setOnClickListener(null);
		// Price, status text and note show only when logged in and the user wrote the quote or
		// owns the order. For example, uid 12 sees the price on a quote whose author or order
		// owner is 12; any other logged-in user gets empty fields.
		if (MyApplication.LOGINTYPE) {
			if (item.getUserID() == MyApplication.uid
					|| item.getOrderUserID() == MyApplication.uid) {
				holder.quote_price.setVisibility(View.VISIBLE);
				holder.quote_price.setText("￥"
						+ FloatUnit.toString(item.getPrice()));
				holder.quote_tel.setText(alert);
				holder.quote_memo.setText(item.getText());
				// Only the order owner gets the call button, which dials the quote author's
				// number.
				if (item.getOrderUserID() == MyApplication.uid) {
					holder.order_btnC.setVisibility(View.VISIBLE);
					holder.btnc_img.setVisibility(View.VISIBLE);
					holder.status_box.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String telStr = item.getUserTel();
							// A number that fails the mobile check goes to clickListener with
							// false instead of opening the dialer. ACTION_DIAL only fills in the
							// dialer and places no call.
							if (StringUnit.isMobileNO(telStr)) {
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + telStr));
								context.startActivity(intent);
							} else {
								clickListener
										.onMyClick("电话号码不正确！", false);
							}
						}
					});
				} else {
					holder.order_btnC.setVisibility(View.GONE);
					holder.btnc_img.setVisibility(View.GONE);
				}
			} else {
				holder.quote_price.setVisibility(View.GONE);
				holder.quote_tel.setText("");
				holder.quote_memo.setText("");
			}
		} else {
			holder.quote_price.setVisibility(View.GONE);
		}
		String imgStr = item.getHeadImage();
		// An empty image string leaves the view as it is. Otherwise the small-image URL is loaded
		// and cut to pxdp * 0.7 per side, e.g. pxdp 100 gives 70 by 70.
		if (!StringUnit.isNullOrEmpty(imgStr)) {
			bmpManager.loadCutPic(context, StringUnit.getSmallImgUrl(imgStr),
					holder.quote_head, (int) (pxdp * 0.7),
					(int) (pxdp * 0.7));
		}
		return convertView;
	}

	/**
	 * Merges a batch, skipping entries already present by equality or by id; with clear true the
	 * old rows go first. Example: with ids 5 and 7 held and no clear, a batch of 7 and 9 adds only
	 * 9. A null or empty batch still notifies, so clearing alone refreshes the list.
	 */
	public void addInfoList(List<CUQuoteInfo> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
		} else {
			for (CUQuoteInfo inviteInfo : list) {
				if (!mList.contains(inviteInfo)
						&& !mListKey.contains(inviteInfo.getId())) {
					mList.add(inviteInfo);
					mListKey.add(inviteInfo.getId());
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs on the looper of the thread that built the adapter. It ignores the message code and
	 * reads dataInfo instead. State 0 passes the server message to clickListener with false.
	 * Otherwise type 1 sends a bundle with type 1 and a waiting message to itemListener at
	 * position 0, and any other type shows the submit-success string.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (dataInfo.getState() == 0) {
				clickListener.onMyClick(dataInfo.getMessage(),false);
			} else {
				switch (type) {
				case 1:
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putString("msg", "设置成功，请等待师傅确认！");
					itemListener.onMyItemClick(0, bundle);
					break;
				default:
					clickListener.onMyClick(context.getResources()
							.getString(R.string.submit_success),true);
					break;
				}
			}
		}
	};

	private class RequestThread extends Thread {
		/**
		 * orderID holds the order id and id the quote id; they are sent as "id" and "qid".
		 */
		int id,orderID;
		String[] values;

		public RequestThread(int aid,int orderid) {
			id = aid;
			orderID = orderid;
		}

		public RequestThread(int aid,int orderid, String[] values) {
			id = aid;
			orderID = orderid;
			this.values = values;
		}

		@Override
		public void run() {
			// Only type 1 sends a request. Names and values alternate in the array, so quote 42 on
			// order 7 sends id 7, type selectQuote, qid 42.
			switch (type) {
			case 1:
				String[] arrValues = { "id", orderID + "", "type",
						"selectQuote", "qid", id + "" };
				dataInfo = RequestUrl.common(context,
						RequestUrl.headHssOrder, "UserSetOrderStatus",
						arrValues, 0);
				break;

			}
			// The handler is signalled even when no request branch ran, and then dataInfo keeps
			// its previous value.
			handler.sendEmptyMessage(dataInfo.getState());
		}
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row.
	 */
	static class ListHolder {
		TextView quote_date;
		TextView quote_msg;
		TextView quote_tel;
		TextView quote_price;
		TextView quote_memo;
		TextView quote_name;
		TextView quote_state;
		ImageView quote_suc;
		ImageView quote_head;
		TextView order_btnA;
		TextView order_btnB;
		TextView order_btnC;
		ImageView split_btnB;
		ImageView split_btnC;
		ImageView btnc_img;

		RelativeLayout imgbox;
		LinearLayout infobox;
		LinearLayout itembox;
		LinearLayout btnLayout;
		LinearLayout status_box;
	}
}
