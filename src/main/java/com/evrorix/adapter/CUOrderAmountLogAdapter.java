/*
 * Shows a log of order amount changes: addInfoList merges entries into mList, skipping duplicates
 * by equality or by id, and refreshes the view. getView fills a recycled row with the entry's
 * text, its date, and its amount shown as a sign plus an absolute value. The amount is coloured by
 * its sign.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrorix.bean.CUOrderAmountLogModel;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;

import java.util.ArrayList;
import java.util.List;

public final class CUOrderAmountLogAdapter extends MyAdapter {

	private ArrayList<CUOrderAmountLogModel> mList = new ArrayList<CUOrderAmountLogModel>();
	/**
	 * Ids of the entries in mList, kept in the same order and cleared together with it, so an id
	 * already stored blocks a new entry.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private float pxdp;
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	

	public CUOrderAmountLogAdapter(Context context, float pxdp,
			OnMyClickListener clickListener, OnMyItemClickListeners itemListener) {
		super(context);
		this.pxdp = pxdp;
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		mList.clear();
		mListKey.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUOrderAmountLogModel getItem(int position) {
		// Returns null past the end; getView uses the result without a check, so only positions
		// below getCount are valid.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CUOrderAmountLogModel item = this.getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_amount_log_item, null);
			ListHolder holder = new ListHolder();
			holder.proj_name = (TextView) convertView.findViewById(R.id.proj_text);
			holder.proj_date = (TextView) convertView.findViewById(R.id.proj_date);
			holder.proj_price = (TextView) convertView.findViewById(R.id.proj_price);
			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		holder.proj_name.setText(item.getText());
		holder.proj_date.setText(DateUnit.toString(item.getAddDate()));
		// Example: an amount of -12.5 gives "- " plus FloatUnit's text for 12.5 in green, while 0
		// counts as positive, giving "+ " in red_make. The colour is set in both branches so a
		// recycled row never keeps the previous entry's colour.
		String t = "+ ";
		if(item.getAmount() < 0){
			t = "- ";
			holder.proj_price.setTextColor(Color.parseColor("#329e4e"));
		}else{
			holder.proj_price.setTextColor(context.getResources().getColor(R.color.red_make));
		}
		holder.proj_price.setText(t + FloatUnit.toString(Math.abs(item.getAmount())));

		return convertView;
	}

	public void addInfoList(List<CUOrderAmountLogModel> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		// An empty or null list still notifies, so clearing alone refreshes the view.
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}

		for (CUOrderAmountLogModel inviteInfo : list) {
			// Example: if a reload returns an entry whose id is already listed, the entry is
			// skipped even though it is a new object.
			if (!mList.contains(inviteInfo)
					&& !mListKey.contains(inviteInfo.getId())) {
				mList.add(inviteInfo);
				mListKey.add(inviteInfo.getId());
			}
		}
		notifyDataSetChanged();
	}

	static class ListHolder {
		TextView proj_name;
		TextView proj_date;
		TextView proj_price;
	}
}
