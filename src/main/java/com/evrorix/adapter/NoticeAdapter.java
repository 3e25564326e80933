/*
 * Shows NoticeInfo items as rows with a title, a time and an icon whose meaning depends on whether
 * a selection list was supplied. addNeedsInfoList replaces the notices and the selection flags
 * together and then redraws. When any flags are present, each row shows a checked or unchecked
 * box. With no flags, a row shows a closed icon for flag 1 and an open icon otherwise.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.bean.NoticeInfo;
import com.evrorix.ui.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class NoticeAdapter extends MyAdapter {
	static class NoticeHolder {
		TextView title, time;
		ImageView img;
	}
	private ArrayList<NoticeInfo> mList = new ArrayList<NoticeInfo>();
	/**
	 * Matches mList by position. When it is non-empty it must cover every displayed position, or
	 * the get in getView throws.
	 */
	private ArrayList<Boolean> selecteds = new ArrayList<Boolean>();
	
	public NoticeAdapter(Context context){
		super(context);
		mList.clear();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NoticeInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeInfo item = getItem(position);
		NoticeHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_list_item, null);
			holder = new NoticeHolder();
			holder.title = (TextView) convertView.findViewById(R.id.notice_list_title);
			holder.time = (TextView) convertView.findViewById(R.id.notice_list_time);
			holder.img = (ImageView) convertView.findViewById(R.id.notice_list_img);
			convertView.setTag(holder);
		}
		holder = (NoticeHolder)convertView.getTag();
		holder.title.setText(item.getTitle());
		holder.time.setText(item.getTime());
		// with a selection list show check boxes, otherwise the read state
		if(selecteds != null && selecteds.size() > 0){
			if(selecteds.get(position)){
				holder.img.setImageResource(R.drawable.check_select);
			} else {
				holder.img.setImageResource(R.drawable.check_normal);
			}
		} else {
			if(mList.get(position).getFlag() == 1){
				holder.img.setImageResource(R.drawable.message_close);
			} else {
				holder.img.setImageResource(R.drawable.message_open);
			}
		}
		return convertView;
	}

	/**
	 * Both lists are copied element by element into the adapter's own lists, so later changes to
	 * the caller's lists are not seen until the next call. Passing a null or empty selection list
	 * switches rows back to read-state icons.
	 */
	public void addNeedsInfoList(ArrayList<NoticeInfo> arraylist, ArrayList<Boolean> selectedList){
		mList.clear();
		if(arraylist != null && arraylist.size() > 0){
			Iterator<NoticeInfo> mIt = arraylist.iterator();
			NoticeInfo needsInfo;
			while (mIt.hasNext()) {// 判断是否有下一个
				needsInfo = mIt.next();
				mList.add(needsInfo);
			}
		}
		selecteds.clear();
		if (selectedList != null && selectedList.size() > 0) {
			for(int i = 0; i < selectedList.size(); i++){
				selecteds.add(selectedList.get(i));
			}
		}
		notifyDataSetChanged();
	}
}
