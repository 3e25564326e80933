/*
 * Fills cu_master_item rows from CUMasterInfo entries: accepted-order count, a score percentage, a
 * person or company name, a province.city line, the service text, a verification icon and a head
 * image loaded through BitmapManager with the headimg drawable as default. Tapping a row starts
 * CUMasterDetailActivity with the whole CUMasterInfo under the "CUMasterInfo" extra, so that type
 * must be Serializable or Parcelable for putExtra to accept it. addInfoList appends rows without a
 * duplicate check and clears first only when its type argument is 1. The handler and RequestThread
 * share dataInfo, and the handler passes its message to OnMyClickListener.
 */
package com.evrorix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.bean.CUMasterInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.CUMasterDetailActivity;
import com.evrorix.ui.R;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 * 
 */
@SuppressLint("HandlerLeak")
public final class CUMasterAdapter extends MyAdapter {

	/**
	 * The only store of rows; with no key list, the same master can appear more than once.
	 */
	private ArrayList<CUMasterInfo> mList = new ArrayList<CUMasterInfo>();
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	private BitmapManager bmpManager;
	private DataInfo dataInfo = new DataInfo();

	private float pxdp = 0;

	public CUMasterAdapter(Context context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		Bitmap def_bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.headimg);
		bmpManager = new BitmapManager(def_bmp);
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUMasterInfo getItem(int position) {
		// Gives null instead of throwing for a position at or past the end of mList.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CUMasterInfo item = getItem(position);
		// Only a fresh view is inflated and gets a holder; a recycled view reuses the holder in
		// its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_master_item, null);
			ListHolder viewHolder = new ListHolder();
			viewHolder.master_comment = (TextView) convertView
					.findViewById(R.id.master_comment);
			viewHolder.master_name = (TextView) convertView
					.findViewById(R.id.master_name);
			viewHolder.master_addr = (TextView) convertView
					.findViewById(R.id.master_addr);
			viewHolder.master_class = (TextView) convertView
					.findViewById(R.id.master_class);
			viewHolder.master_acceptnum = (TextView) convertView
					.findViewById(R.id.master_acceptnum);
			viewHolder.master_head = (ImageView) convertView
					.findViewById(R.id.master_head);
			viewHolder.master_suc = (ImageView) convertView
					.findViewById(R.id.master_suc);
			convertView.setTag(viewHolder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		holder.master_acceptnum.setText(item.getSuccess_orders_num() + "");
		// A score of zero or below shows 100%; otherwise it is rounded, e.g. 87.6 shows 88%.
		if(item.getScore()<=0)
			holder.master_comment.setText("100%");
		else
			holder.master_comment.setText(Math.round(item.getScore())+"%");
		holder.master_name.setText(item.getUsername());
		// Printed when either part exists, one empty part still with the dot; with both empty the
		// address is left blank.
		if(!StringUnit.isNullOrEmpty(item.getProvince())
				|| !StringUnit.isNullOrEmpty(item.getCity()))
			holder.master_addr.setText(item.getProvince() + "." + item.getCity());
		else
			holder.master_addr.setText("");
		holder.master_class.setText(item.getService());
		//是否实名认证
		if (item.getIs_real() == 1) {
			holder.master_suc.setImageResource(R.drawable.stateover);
			holder.master_comment.setTextColor(context.getResources().getColor(
					R.color.corange));
		}
		else {
			holder.master_suc.setImageResource(R.drawable.statenormal);
			holder.master_comment.setTextColor(context.getResources().getColor(
					R.color.text_normal));
		}
		//如果是公司认证的用户，显示公司名字
		if (item.getIs_company() == 1) {
			holder.master_name.setText(item.getCompany_name());
		}

		// pxdp is truncated before scaling, so 160.5 gives 160 * 80 / 100 = 128 for both sides of
		// the head image.
		int wh = (int) pxdp * 80 / 100;
		// The stored head image path is passed through StringUnit.getSmallImgUrl before loading.
		bmpManager.loadCutPic(context,
				StringUnit.getSmallImgUrl(item.getHead_img()),
				holder.master_head, wh, wh);
		// A new listener on every bind replaces the one a recycled view had, so the tap always
		// opens the item now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, CUMasterDetailActivity.class);  
				intent.putExtra("CUMasterInfo", item);
				context.startActivity(intent);  	
			}
		});
		return convertView;
	}

	/**
	 * 添加数据，type 为 1 时先清空列表
	 */
	public void addInfoList(List<CUMasterInfo> list, int type) {
		if (type == 1) {
			mList.clear();
		}
		if (list != null && !list.isEmpty()) {
			for (CUMasterInfo inviteInfo : list) {
				mList.add(inviteInfo);
			}
			notifyDataSetChanged();
		} else
			notifyDataSetChanged();
	}

	static class ListHolder {
		public ImageView master_head;
		public ImageView master_suc;
		public TextView master_comment;
		public TextView master_name;
		public TextView master_addr;
		public TextView master_class;
		public TextView master_acceptnum;
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		// Created without a Looper, so it runs on the thread that built the adapter; it forwards
		// dataInfo's message whatever the state is.
		public void handleMessage(Message msg) {
			clickListener.onMyClick(dataInfo.getMessage());
			dataInfo.getState();
		}
	};

	/**
	 * 发送线程
	 * 
	 */
	private class RequestThread extends Thread {
		String id;

		public RequestThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
		}
	}

}
