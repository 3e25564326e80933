/*
 * Shows a styled dialog with a title, a list of text rows backed by MultiChoiceAdapter with one
 * Boolean flag per row, a header check image and two buttons. Views are looked up and wired in
 * setView, which onCreate runs right after setContentView. A row tap passes its position to the
 * caller's OnMyItemClickListener and then redraws the list. The two buttons report through
 * OnMyMultiClickListener and close the dialog. MulChoiceType is static, so every instance shares
 * one check state, and the constructor called last decides it.
 */
package com.evrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.adapter.MultiChoiceAdapter;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.ui.R;

import java.util.ArrayList;

public class MyDialogMultiCustom extends Dialog implements OnClickListener {
	// 勾选框状态：0 不可切换；1 和 2 之间点击切换（1 未勾选，2 已勾选）
	public static int MulChoiceType=0;

	/**
	 * Both constructors replace this empty list with the caller's list, which then goes to the
	 * adapter.
	 */
	private ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
	

	private MultiChoiceAdapter adapter;
	private Context context;
	private String title;
	private ArrayList<String> types;
	private OnMyItemClickListener onMyItemClickListener;
	private OnMyMultiClickListener onMyClickListener;
	
	// UI
	private TextView titleTxt;
	private TextView okBtn;
	private TextView cancelBtn;
	private ImageView multi_spinner_layout_check;
	private ListView listView;

	public MyDialogMultiCustom(Context mContext, int title,// 多选框
			ArrayList<String> types,ArrayList<Boolean> multiChoice,OnMyItemClickListener onMyItemClickListener,OnMyMultiClickListener onMyClickListener) {

		// 设置dialog的样式
		super(mContext, R.style.mydialog);
		this.context = mContext;
		// The title resource is resolved once, here, with the caller's context.
		this.title = mContext.getString(title);

		this.onMyItemClickListener = onMyItemClickListener;
		this.onMyClickListener = onMyClickListener;
		this.types = types;

		this.multiChoice=multiChoice;
		
		// With an int title the dialog closes on an outside tap, and the header check is fixed in
		// state 0.
		this.setCanceledOnTouchOutside(true);
		MulChoiceType=0;
	}

	public MyDialogMultiCustom(Context mContext, String title,// 多选框
			ArrayList<String> types,ArrayList<Boolean> multiChoice,OnMyItemClickListener onMyItemClickListener,OnMyMultiClickListener onMyClickListener) {
		// 设置dialog的样式
		super(mContext, R.style.mydialog);
		this.context = mContext;
		this.title = title;

		this.onMyItemClickListener = onMyItemClickListener;
		this.onMyClickListener = onMyClickListener;
		this.types = types;

		this.multiChoice=multiChoice;
		
		// With a String title an outside tap does not close the dialog, and the header check
		// starts unchecked (state 1).
		this.setCanceledOnTouchOutside(false);
		MulChoiceType=1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_multichoice);

		// Must run after setContentView; before that, findViewById has no layout to search and
		// returns null.
		setView();
	}

	// 设置业务
	public void setView() {
		
		titleTxt = (TextView) this.findViewById(R.id.dialog_multichoice_title);
		listView = (ListView) this.findViewById(R.id.dialog_multichoice_listview);
		okBtn = (TextView) this.findViewById(R.id.dialog_multichoice_ok);
		cancelBtn = (TextView) this.findViewById(R.id.dialog_multichoice_cancel);
		multi_spinner_layout_check = (ImageView) this.findViewById(R.id.multi_spinner_layout_check);

		okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        multi_spinner_layout_check.setOnClickListener(this);
        
		titleTxt.setText(title);
		// The adapter gets the same types and multiChoice lists the constructor stored.
		adapter = new MultiChoiceAdapter(context, types,multiChoice);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position goes to the caller first, then notifyDataSetChanged redraws the
				// rows so any flag the caller changed shows up.
				onMyItemClickListener.onMyItemClick(position);
				adapter.notifyDataSetChanged();
			}
		});
		// These labels replace whatever text the layout gave the two buttons.
		okBtn.setText("删除选中");
		cancelBtn.setText("修改选中");
	}

	// 定义事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.multi_spinner_layout_check:
			// In state 0 a tap only resets the image to the normal check and leaves the state
			// alone.
			if(MulChoiceType==0){
				multi_spinner_layout_check.setImageResource(R.drawable.check_normal);
			}else if(MulChoiceType==1){
				// Taps alternate between 1 and 2: from 1 a tap gives 2 and the selected image; a
				// second tap gives 1 and the normal image.
				MulChoiceType=2;
				multi_spinner_layout_check.setImageResource(R.drawable.check_select);
			}else if(MulChoiceType==2){
				MulChoiceType=1;
				multi_spinner_layout_check.setImageResource(R.drawable.check_normal);
				// Only the switch back to unchecked redraws the list.
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.dialog_multichoice_cancel:
			onMyClickListener.onMyCancelClick();
			dismiss();
			break;
		case R.id.dialog_multichoice_ok:
			// The sure callback always gets null, then the dialog closes.
			onMyClickListener.onMySureClick(null);
			dismiss();
			break;
		default:
			break;
		}

	}
}
