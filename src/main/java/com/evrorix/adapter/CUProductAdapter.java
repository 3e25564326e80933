/*
 * Lists products with a logo, name, type name and class name. In selection mode (mtype 1), tapping
 * a row passes the product id and isSelect=true to the item listener. Otherwise the tap opens a
 * two-option dialog. The chosen index is stored in the shared field type, and a RequestThread is
 * started that posts dataInfo's state to the handler. When that state is non-zero, the handler
 * passes a result message to clickListener.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.bean.CUProductModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.widget.MyDialogSelect;

import java.util.ArrayList;
import java.util.List;

public final class CUProductAdapter extends MyAdapter {

	private ArrayList<CUProductModel> mList = new ArrayList<CUProductModel>();
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	private DataInfo dataInfo = new DataInfo();
	private float pxdp;
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	private BitmapManager bmpManager;
	/**
	 * Written on the UI thread by the dialog before each RequestThread starts, then read by that
	 * thread and by the handler; whatever was chosen last is what both see.
	 */
	private int type;
	/**
	 * Fixed at construction: 1 means selection mode, and any other value means management mode.
	 */
	private int mtype;
	private String[] areas;

	public CUProductAdapter(Context context, float pxdp,
			OnMyClickListener clickListener,
			OnMyItemClickListeners itemListener, int type) {
		super(context);
		this.pxdp = pxdp;
		this.mtype = type;
		this.clickListener = clickListener;
		this.itemListener = itemListener;
		// The headimg drawable is decoded once and handed to this adapter's BitmapManager.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.headimg));
		mList.clear();
		mListKey.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CUProductModel getItem(int position) {
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CUProductModel item = this.getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cu_product_item, null);
			ListHolder holder = new ListHolder();
			holder.productName = (TextView) convertView
					.findViewById(R.id.productName);
			holder.productType = (TextView) convertView
					.findViewById(R.id.productType);
			holder.productClass = (TextView) convertView
					.findViewById(R.id.productClass);
			holder.product_img = (ImageView) convertView
					.findViewById(R.id.product_img);
			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		if (!StringUnit.isNullOrEmpty(item.getProductLogo())) {
			// The cast applies to pxdp before the arithmetic, so the result is truncated: pxdp
			// 300.6 gives 300*40/100 = 120 pixels, while pxdp 2.75 gives 2*40/100 = 0.
			int wh = (int) pxdp * 40 / 100;
			bmpManager.loadCutPic(context, item.getProductLogo(),
					holder.product_img, wh, wh);
		}

		holder.productName.setText(item.getProductName());
		holder.productType.setText(item.getcName());
		holder.productClass.setText(item.getClassNameIndex());
		// A new listener is set on every bind, replacing the old one, so a recycled row always
		// acts on its current item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mtype == 1) {// 选择
					Bundle bundle = new Bundle();
					bundle.putBoolean("isSelect", true);
					itemListener.onMyItemClick(item.getId(), bundle);
				} else {// 管理（编辑&删除）
					String[] areas = new String[] { "编辑", "删除" };
					new MyDialogSelect(context, "操作", areas,
							new OnMyItemClickListener() {

								@Override
								public void onMyItemClick(int id) {
									// Index 0 is the first option (编辑); any other index is treated
									// as the second option and sets type to 1.
									if (id == 0) {
										type = 0;
										new RequestThread(item.getId()).start();
									} else {
										type = 1;
										new RequestThread(item.getId()).start();
									}
								}
							}).show();
				}

			}
		});
		return convertView;
	}

	public void addInfoList(List<CUProductModel> list, Boolean clear) {
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		if (list == null || list.isEmpty()) {
			notifyDataSetChanged();
			return;
		}

		for (CUProductModel inviteInfo : list) {
			if (!mList.contains(inviteInfo)
					&& !mListKey.contains(inviteInfo.getId())) {
				mList.add(inviteInfo);
				mListKey.add(inviteInfo.getId());
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the adapter, and the callbacks run there. The message contents are ignored; dataInfo
	 * is read again, and a state of 0 reports nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dataInfo.getState() != 0) {
				switch (type) {
				case 0:
					clickListener.onMyClick("操作成功！");
					break;
				case 1:
					clickListener.onMyClick("操作成功！");
					break;
				}
			}
		}
	};

	/**
	 * Runs off the UI thread and passes its result back only through handler, so the listener is
	 * never called from this thread.
	 */
	private class RequestThread extends Thread {
		int id, value;

		public RequestThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			String dataSet[];
			switch (type) {
			case 0:
				dataSet = new String[] { "bankID", id + "" };
				break;
			case 1:
				dataSet = new String[] { "bankID", id + "" };
				break;
			}
			// The state is sent as the message's what code, but handleMessage reads dataInfo
			// directly rather than using this code.
			handler.sendEmptyMessage(dataInfo.getState());
		}
	}

	/**
	 * Caches a row's views in the row's tag, so getView looks them up once per inflated row.
	 */
	static class ListHolder {
		TextView productName;
		TextView productType;
		TextView productClass;
		ImageView product_img;
	}
}
