/*
 * Displays NeedsInfo records as rows with a title, a formatted address, content, publish time and
 * a square thumbnail. addInfoList grows or replaces the list, and getView maps each record's
 * fields onto a recycled row holder. The thumbnail side is an eighth of the height given to the
 * constructor. The same size is used both for the layout and for the decode size requested from
 * BitmapManager.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorix.bean.NeedsInfo;
import com.evrorix.ui.R;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NeedsAdapter extends MyAdapter {
	static class ListHolder {
		ImageView img;
		TextView title, adrress, content, time;
	}
	private ArrayList<NeedsInfo> mList = new ArrayList<NeedsInfo>();
	private String publish;
	private BitmapManager bmpManager;
	private int size,mode;
	
	public NeedsAdapter(Context context,int mNeedsMode,int height){
		super(context);
		this.mode = mNeedsMode;
		this.publish = context.getString(R.string.publish);
		// A height of 1280 gives 160-pixel thumbnails; integer division drops any remainder.
		size = height / 8;
		Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic);
		bmpManager = new BitmapManager(mBitmap);
		mList.clear();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NeedsInfo getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		if(position < mList.size()){
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NeedsInfo item = getItem(position);
		ListHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.needs_item, null);
			holder = new ListHolder();
			holder.title = (TextView) convertView.findViewById(R.id.needs_item_title);
			holder.adrress = (TextView) convertView.findViewById(R.id.needs_item_address);
			holder.content = (TextView) convertView.findViewById(R.id.needs_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.needs_item_time);
			holder.img = (ImageView) convertView.findViewById(R.id.needs_item_img);
			convertView.setTag(holder);
		}
		holder = (ListHolder)convertView.getTag();
		holder.title.setText(item.getTitle());
		holder.adrress.setText(StringUnit.getAddress(item.getAdrress()));
		holder.content.setText(item.getContent());
		// The localized publish string is appended directly after the time text.
		holder.time.setText(item.getTime() + publish);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		holder.img.setLayoutParams(params);
		holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
		// Records without a small image URL show the bundled placeholder directly and skip
		// BitmapManager.
		if(StringUnit.isEmpty(item.getSmallImgUrl())){
			holder.img.setImageResource(R.drawable.nopic);
		} else {
			bmpManager.loadCutPic(context,item.getSmallImgUrl(), holder.img ,
					size, size);
		}
		return convertView;
	}
	
	public void addInfoList(List<NeedsInfo> list , int update){
		// When update is 1 the current rows are cleared first; any other value appends.
		// Notification happens in both branches, so a cleared list is redrawn even when nothing is
		// added.
		if(update == 1){
			mList.clear();
		}
		if (list != null && !list.isEmpty()) {
			Iterator<NeedsInfo> mIt = list.iterator();
			NeedsInfo needsInfo;
			while (mIt.hasNext()) {// 判断是否有下一个
				needsInfo = mIt.next();
				mList.add(needsInfo);
			}
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
	}
}
