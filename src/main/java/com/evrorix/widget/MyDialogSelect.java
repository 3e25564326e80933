/*
 * Shows a styled single-choice dialog: a title and a list of strings rendered by ChoiceAdapter.
 * Tapping a row reports its position to the caller and closes the dialog straight away. An outside
 * tap does not close it, so a row tap is the only way out that the shown code offers.
 */
package com.evrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.adapter.ChoiceAdapter;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.ui.R;

public class MyDialogSelect extends Dialog {

	private TextView titleTxt;

	private ChoiceAdapter adapter;
	private Context context;
	private String title;
	private String types[];
	private ListView listView;
	private OnMyItemClickListener onMyItemClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_single);

		// Must come after setContentView so the title and list views can be found.
		setView();
	}

	public MyDialogSelect(Context mContext, String title,
			String[] types, OnMyItemClickListener onMyItemClickListener) {

		// 设置dialog的样式
		super(mContext, R.style.mydialog);
		this.context = mContext;
		this.title = title;
		this.types = types;

		this.onMyItemClickListener = onMyItemClickListener;
		// An outside tap is ignored, so the user has to pick a row.
		this.setCanceledOnTouchOutside(false);
	}

	public void setView() {

		titleTxt = (TextView) this.findViewById(R.id.activity_dialog_single_title);
		listView = (ListView) this.findViewById(R.id.activity_dialog_single_listview);


		titleTxt.setText(title);
		adapter = new ChoiceAdapter(context, types);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener runs before dismiss, so the caller gets the position while the
				// dialog is still showing.
				onMyItemClickListener.onMyItemClick(position);
				adapter.notifyDataSetChanged();
				// 点击后马上销毁
				dismiss();
			}
		});
	}
}
