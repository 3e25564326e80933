/*
 * Lists models by title, company phone and address, and a tap offers a two-choice dialog whose
 * pick goes to itemListener with the model id. addInfoList merges batches, keeping the ids in
 * mListKey in step with mList, and getView binds each row. The handler reports success to
 * clickListener when dataInfo shows a non-zero state and type is 0 or 1. RequestThread signals
 * that handler when it finishes running.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrorix.bean.CUhubModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.widget.MyDialogSelect;

import java.util.ArrayList;
import java.util.List;

public final class CUhubAdapter extends MyAdapter {
	private ArrayList<CUhubModel> mList = new ArrayList<CUhubModel>();
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;

	private DataInfo dataInfo = new DataInfo();
	private int type;
	private int mtype;
	private float pxdp;

	/**
	 * The type argument is kept as mtype; the separate type field read by the handler and
	 * RequestThread starts at 0.
	 */
	public CUhubAdapter(Context context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener, int type) {
		super(context);
		this.pxdp = pxdp;
		mtype = type;
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
		mListKey.clear();
	}

	public int getCount() {
		return mList.size();
	}

	public CUhubModel getItem(int i) {
		return i < mList.size() ? mList.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CUhubModel item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_hub_item, null);
			ListHolder holder = new ListHolder();
			holder.hubName = (TextView) convertView.findViewById(R.id.hubName);
			holder.hubTel = (TextView) convertView.findViewById(R.id.hubTel);
			holder.hubAddress = (TextView) convertView
					.findViewById(R.id.hubAddress);

			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		// Each bind overwrites all three texts, so recycled rows keep nothing from earlier models.
		holder.hubName.setText(item.getTitle());
		holder.hubTel.setText(item.getCompanyTel());
		holder.hubAddress.setText(item.getAddress());
		// The listener is replaced on every bind so it captures the current row's item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] areas = { "选择", "编辑" };
				new MyDialogSelect(context, "操作", areas,
						new OnMyItemClickListener() {

							@Override
							public void onMyItemClick(int id) {
								// Choice 0 sends a bundle with type 10 and isSelect true; choice 1
								// sends type 0 with modeID set to the model id. Both pass the
								// model id as the first argument.
								if(id == 0){
									Bundle bundle = new Bundle();
									bundle.putInt("type", 10);
									bundle.putBoolean("isSelect", true);
									itemListener.onMyItemClick(item.getId(), bundle);
								}else {
									Bundle bundle = new Bundle();
									bundle.putInt("type", 0);
									bundle.putInt("modeID", item.getId());
									itemListener.onMyItemClick(item.getId(), bundle);	
								}
							}
						}).show();
			}
		});
		return convertView;
	}

	/**
	 * Entries already present by equality or by id are skipped, and clear true empties both lists
	 * first. A null or empty batch still triggers a refresh.
	 */
	public void addInfoList(List<CUhubModel> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
		} else {
			for (CUhubModel inviteInfo : list) {
				if (!mList.contains(inviteInfo)
						&& !mListKey.contains(inviteInfo.getId())) {
					mList.add(inviteInfo);
					mListKey.add(inviteInfo.getId());
				}
			}
			notifyDataSetChanged();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// A zero state reports nothing, and types other than 0 and 1 also stay silent.
			if (dataInfo.getState() != 0) {
				switch (type) {
				case 0:
				case 1:
					clickListener.onMyClick("操作成功！");
					break;
				}
			}
		}
	};

	private class RequestThread extends Thread {
		int id, value;

		public RequestThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			switch (type) {
			case 1:
				String[] ss = new String[] { "id", id + "" };
				break;

			}
			handler.sendEmptyMessage(dataInfo.getState());
		}
	}

	static class ListHolder {
		TextView hubName;
		TextView hubTel;
		TextView hubAddress;
	}
}
