/*
 * Shows a list of strings as tappable text rows at a chosen size and reports the tapped position
 * to an OnMyItemClickListener. The adapter reads the strings straight from the list passed in, and
 * getView sets each row's text, size and click handler again on every bind.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.ui.R;

import java.util.ArrayList;

public class CUTextAdapter extends ArrayAdapter<String> {

	private LayoutInflater layoutInflater;
	private ArrayList<String> mArrayData;
	private ArrayList<Boolean> selected = null;
	private float textSize;
	private OnMyItemClickListener clickListener;
	private int type = 0;

	public CUTextAdapter(Context context, ArrayList<String> objects,
			float textSize, int type, OnMyItemClickListener clickListener) {
		super(context, R.string.no_data, objects);
		this.mArrayData = objects;
		this.textSize = textSize;
		this.clickListener = clickListener;
		this.type = type;
		layoutInflater = LayoutInflater.from(context);
	}

	public CUTextAdapter(Context context, ArrayList<String> objects,
			float textSize, ArrayList<Boolean> selected,
			OnMyItemClickListener clickListener) {
		super(context, R.string.no_data, objects);
		this.mArrayData = objects;
		this.textSize = textSize;
		this.selected = selected;
		this.clickListener = clickListener;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TxtHolder holder;
		if (convertView == null) {
			holder = new TxtHolder();

			// Inflating with parent and false applies the parent's layout params without attaching
			// the row yet.
			convertView = layoutInflater.inflate(R.layout.cuchoose_menu_item,
					parent, false);
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.choose_menu_item_txt);
			convertView.setTag(holder);
		} else {
			holder = (TxtHolder) convertView.getTag();
		}
		holder.nameTxt.setText(mArrayData.get(position));
		// Size is set in sp on every bind, so it follows the user's font scale.
		holder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// A new listener is set on each bind so a recycled row reports its current position, not
		// the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onMyItemClick(position);
			}
		});
		return convertView;
	}

	static class TxtHolder {
		TextView nameTxt;
	}

}
