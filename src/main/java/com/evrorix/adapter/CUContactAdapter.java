/*
 * Binds ContactInfo entries to chat_contact_item rows, each showing the contact's name and an
 * avatar that BitmapManager loads from a user-image path built from the contact id, with the
 * headimg drawable as the shared default bitmap. Rows arrive through addInfoList, which can clear
 * first and skips entries already held, then refreshes the list. Tapping a row opens
 * ChatLsitActivity with the contact's name and id when MyApplication reports a socket login or
 * debug mode, and otherwise sends a login prompt to the OnMyClickListener. A Handler and a
 * RequestThread share the dataInfo and type fields; the thread posts dataInfo's state to the
 * handler.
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

import com.evrorix.bean.ContactInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.ChatLsitActivity;
import com.evrorix.ui.R;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 * 
 */
@SuppressLint("HandlerLeak")
public final class CUContactAdapter extends MyAdapter {

	/**
	 * mList and mListKey are kept in step: they are cleared together and appended together, so
	 * mListKey holds the StringUnit.toInt form of each row's id, in the same order as mList.
	 */
	private ArrayList<ContactInfo> mList = new ArrayList<ContactInfo>();
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	private BitmapManager bmpManager;
	private DataInfo dataInfo = new DataInfo();

	private int mtype;
	private float pxdp = 0;

	public CUContactAdapter(Context context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener, int type) {
		super(context);
		this.pxdp = pxdp;
		this.mtype = type;
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
		mListKey.clear();
		// Decoded once per adapter and handed to the single BitmapManager that every row's avatar
		// load goes through.
		Bitmap def_bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.headimg);
		bmpManager = new BitmapManager(def_bmp);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ContactInfo getItem(int position) {
		// Gives null instead of throwing for a position at or past the end of mList.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContactInfo item = getItem(position);
		// Only a fresh view is inflated and gets a new holder; a recycled view already carries its
		// holder as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_contact_item, null);
			ListHolder viewHolder = new ListHolder();
			viewHolder.chat_contact_name = (TextView) convertView
					.findViewById(R.id.chat_contact_name);
			viewHolder.chat_contact_img = (ImageView) convertView
					.findViewById(R.id.chat_contact_img);
			convertView.setTag(viewHolder);
		}
		final ListHolder holder = (ListHolder) convertView.getTag();
		// The cast applies to pxdp before the multiply, so pxdp is truncated first and the rest is
		// integer math: pxdp 160.5 gives 160 * 60 / 100 = 96, a 96 by 96 square.
		int wh = (int) pxdp * 60 / 100;
		bmpManager.loadCutPic(context, "/ServicesAdmin/UserImage.ashx?id=" + item.getId(),
				holder.chat_contact_img, wh, wh);
		holder.chat_contact_name.setText(item.getName());
		// A new listener is set on every bind, replacing the one a recycled view had, so a tap
		// always refers to the item now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The static login and debug flags are read when the row is tapped, not when it is
				// bound.
				if (!MyApplication.isSucSocketLogin && !MyApplication.isDebug) {
					clickListener.onMyClick("您尚未登陆聊天系统，请刷新登陆！");
				} else {
					Intent intent = new Intent(context, ChatLsitActivity.class);
					intent.putExtra("name", item.getName());
					intent.putExtra("account", item.getId());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * clear is a Boolean object, so passing null throws on unboxing. An entry is skipped if it
	 * equals one already held or its converted id is already in mListKey, e.g. two entries with id
	 * "5" keep only the first. The list is refreshed even for a null or empty input, so a clear
	 * alone still shows.
	 */
	public void addInfoList(List<ContactInfo> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list != null && !list.isEmpty()) {
			for (ContactInfo inviteInfo : list) {
				if (!mList.contains(inviteInfo)
						&& !mListKey.contains(StringUnit.toInt(inviteInfo.getId()))) {
					mList.add(inviteInfo);
					mListKey.add(StringUnit.toInt(inviteInfo.getId()));
				}
			}
			notifyDataSetChanged();
		} else
			notifyDataSetChanged();
	}

	static class ListHolder {
		public ImageView chat_contact_img;
		public TextView chat_contact_name;
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int state = dataInfo.getState();
			if (state != 0) {
				// 依据类型，调用不同方法
				switch (type) {
				case 0:
				case 1:
					clickListener.onMyClick("操作成功！");
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Shared by handler and RequestThread, which both switch on it.
	 */
	private int type;

	/**
	 * 发送线程
	 */
	private class RequestThread extends Thread {
		int id;
		int value;

		public RequestThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			switch (type) {
			case 1:
				String[] arrValuesM = { "id", id + "" };
				break;
			}
			// The state is sent only as the message's what value; the handler reads the shared
			// dataInfo itself.
			handler.sendEmptyMessage(dataInfo.getState());
		}
	}

}
