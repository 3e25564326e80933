/*
 * Backs a list of messages: addInfoList merges incoming MessageModel items into mList, skipping
 * any already present by equality or by id, then refreshes the view. getView binds each entry to a
 * row that is inflated once and recycled. Rows whose message has a positive join id and a type id
 * of 0 or 1 show a labelled button, and the whole row becomes clickable. A click forwards the
 * message id and a Bundle carrying that type to the item listener. mList is changed only by
 * addInfoList, so getCount and getItem always reflect the last merge.
 */
package com.evrorix.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.MessageModel;
import com.evrorix.imp.MyAdapterOperateListener;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public final class CUMessageAdapter extends MyAdapter {

	private ArrayList<MessageModel> mList = new ArrayList<MessageModel>();
	/**
	 * Ids of the entries in mList, in the same order, so an item whose id is already stored is
	 * rejected even when it is not equal to the stored object.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private DataInfo dataInfo = new DataInfo();
	private int size;
	private BitmapManager bmpManager;
	private int type;
	private float pxdp;
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	private MyAdapterOperateListener operate;

	/**
	 * operate stays null with this constructor. The nopic drawable is decoded once here and handed
	 * to a new BitmapManager.
	 */
	public CUMessageAdapter(Activity context, float pxdp,
			OnMyClickListener clickListener, OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
	}

	public CUMessageAdapter(Activity context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener, MyAdapterOperateListener oper) {
		super(context);
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		this.operate = oper;
		mList.clear();
		mListKey.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MessageModel getItem(int position) {
		// Positions past the end return null instead of throwing, but getView dereferences the
		// result, so it must only be asked for positions below getCount.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageModel item = this.getItem(position);
		// A row is inflated only on first use; a recycled row brings its holder back through the
		// tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_message_item, null);
			ListHolder holder = new ListHolder();
			holder.msgtext = (TextView) convertView.findViewById(R.id.msgtext);
			holder.msgdate = (TextView) convertView.findViewById(R.id.msgdate);
			holder.msgbtn = (TextView) convertView.findViewById(R.id.msgbtn);
			holder.itembox = (LinearLayout) convertView
					.findViewById(R.id.itembox);
			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		holder.msgtext.setText(item.getMessage());
		holder.msgdate.setText(DateUnit.toStringSmall(item.getAddDate()));
		// Reset before binding, because a recycled row may still carry a visible button and click
		// listener from another message; rows with join id 0 or another type id must end up with
		// neither.
		holder.msgbtn.setVisibility(View.GONE);
		holder.itembox.setOnClickListener(null);
		int joinid = item.getJoinID();
		int typeid = item.getTypeID();
		// Example: join id 5 and type id 1 show the 确认 label, and a click sends type=1 and modeID
		// set to the message id.
		if (joinid > 0) {
			if (typeid == 0) {
				holder.msgbtn.setVisibility(View.VISIBLE);
				holder.msgbtn.setText("订单");
				holder.itembox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putInt("modeID", item.getId());
						// Both the first argument and modeID carry the message id, not the join
						// id.
						itemListener.onMyItemClick(item.getId(), bundle);
					}
				});
			} else if (typeid == 1) {
				holder.msgbtn.setVisibility(View.VISIBLE);
				holder.msgbtn.setText("确认");
				holder.itembox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						bundle.putInt("modeID", item.getId());
						itemListener.onMyItemClick(item.getId(), bundle);
					}
				});
			}
		}

		return convertView;
	}

	public void addInfoList(List<MessageModel> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		// A null or empty list still triggers notifyDataSetChanged, so a call with clear set to
		// true still empties the visible list.
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}

		for (MessageModel inviteInfo : list) {
			// Example: if two loaded pages both contain message id 7, the second copy fails the id
			// check and is skipped.
			if (!mList.contains(inviteInfo)
					&& !mListKey.contains(inviteInfo.getId())) {
				mList.add(inviteInfo);
				mListKey.add(inviteInfo.getId());
			}
		}
		notifyDataSetChanged();
	}

	static class ListHolder {
		TextView msgtext;
		TextView msgdate;
		TextView msgbtn;
		LinearLayout itembox;
	}
}
