/*
 * Shows chat messages as bubbles: fromWhere 0 goes on the right, every other value on the left,
 * each as text or an image chosen by format. Right-side images are decoded from a local file path
 * and open ImageLocalDialog when tapped. Left-side images are loaded from a URL through
 * BitmapManager and open a zoom dialog when tapped. addChatMessageList swaps in the caller's list
 * and refreshes.
 */
package com.evrorix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.bean.ChatMessage;
import com.evrorix.ui.R;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.widget.ImageLocalDialog;

import java.util.ArrayList;

public class ChatListAdapter extends MyAdapter {
	private ArrayList<ChatMessage> mList = new ArrayList<ChatMessage>();
	private LayoutInflater mInflater;
	private BitmapManager bmpManager;
	/**
	 * Width in pixels; image bubbles are square at a quarter of it.
	 */
	private int w;

	public ChatListAdapter(Activity context, int w) {
		super(context);
		mList.clear();
		this.w = w;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		// There is no bounds check here, so an out-of-range position throws
		// IndexOutOfBoundsException from the list.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage item = getItem(position);
		if (convertView == null) {
			ChatHolder holder = new ChatHolder();
			convertView = mInflater.inflate(R.layout.chat_item, null);

			holder.left = (TextView) convertView
					.findViewById(R.id.chat_left_word);
			holder.leftImg = (ImageView) convertView
					.findViewById(R.id.chat_left_img);
			holder.right = (TextView) convertView
					.findViewById(R.id.chat_right_word);
			holder.rightImg = (ImageView) convertView
					.findViewById(R.id.chat_right_img);
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.chat_left);
			holder.rigthLayout = (LinearLayout) convertView
					.findViewById(R.id.chat_right);
			convertView.setTag(holder);
		}
		ChatHolder holder = (ChatHolder) convertView.getTag();
		// Both side layouts are toggled on every bind because a recycled row may have shown the
		// other side.
		if (item.getFromWhere() == 0) {
			holder.leftLayout.setVisibility(View.GONE);
			holder.rigthLayout.setVisibility(View.VISIBLE);
			// Only formats 0 and 1 change the views on this side.
			if (item.getFormat() == 0) {
				holder.right.setText(item.getContent());
				holder.right.setVisibility(View.VISIBLE);
				holder.rightImg.setVisibility(View.GONE);
			} else if (item.getFormat() == 1) {
				holder.right.setVisibility(View.GONE);
				holder.rightImg.setVisibility(View.VISIBLE);
				// Example: w 1080 gives a 270 by 270 image.
				holder.rightImg.setLayoutParams(new LinearLayout.LayoutParams(
						w / 4, w / 4));
				holder.rightImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Empty content shows a tap placeholder; any other content is decoded as a file
				// path on the calling thread.
				if (StringUnit.isEmpty(item.getContent())) {
					holder.rightImg.setImageResource(R.drawable.imgclick);
				} else {
					holder.rightImg
							.setImageBitmap(BitmapFactory.decodeFile(item
									.getContent()));
				}
				holder.rightImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageLocalDialog.class);
						// The raw content path is passed on unchanged.
						intent.putExtra("filePath", item.getContent());
						context.startActivity(intent);
					}
				});
			}
		} else {
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rigthLayout.setVisibility(View.GONE);
			// Format 1 is an image here; any other format is shown as text.
			if (item.getFormat() == 1) {
				holder.left.setVisibility(View.GONE);
				holder.leftImg.setVisibility(View.VISIBLE);
				holder.leftImg.setLayoutParams(new LinearLayout.LayoutParams(
						w / 4, w / 4));

				holder.leftImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

				String url = item.getContent();
				
				// relative paths are resolved against the image server; a missing one is left to the
				// emptiness check below
				if(url != null && !url.contains("http://") && !url.contains("https://")){
					url = "http://images.example" + item.getContent();
				}
				// Held in a final local so the click listener below captures the resolved URL.
				final String urlString = url;
				// The check uses the raw content, so empty or null content shows nopic, and any
				// other value is loaded through the bitmap manager.
				if (StringUnit.isEmpty(item.getContent())) {
					holder.leftImg.setImageResource(R.drawable.nopic);
				} else {
					bmpManager.loadCorPic(context, urlString,
							holder.leftImg);
				}
				holder.leftImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The zoom uses the same resolved URL that was loaded into the bubble.
						CommonUnit.showImageZoomDialog(context, urlString);
					}
				});
			} else {
				holder.leftImg.setVisibility(View.GONE);
				holder.left.setVisibility(View.VISIBLE);
				holder.left.setText(item.getContent());
			}
		}
		return convertView;
	}

	public void addChatMessageList(ArrayList<ChatMessage> list) {
		// Null or empty input is ignored, so this cannot clear the list. Otherwise the adapter
		// keeps the caller's list object itself, so later edits to it show on the next refresh.
		if (list != null && list.size() != 0) {
			this.mList = list;
			notifyDataSetChanged();
		}
	}

	class ChatHolder {
		TextView left;
		ImageView leftImg;
		TextView right;
		ImageView rightImg;
		LinearLayout leftLayout;
		LinearLayout rigthLayout;
	}
}
