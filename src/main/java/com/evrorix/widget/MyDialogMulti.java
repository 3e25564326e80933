package com.evrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.adapter.MultiChoiceAdapter;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.ui.R;

import java.util.ArrayList;

/**
 * 多选框：点一行由调用方翻转共享的 multiChoice 列表，本框只重画勾选；确定/取消后关闭。
 */
public class MyDialogMulti extends Dialog implements OnClickListener {

	/** The caller's list, shared with the adapter, so the item listener and the rows agree. */
	private ArrayList<Boolean> multiChoice;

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
	private ListView listView;

	public MyDialogMulti(Context mContext, int title,// 多选框
			ArrayList<String> types, ArrayList<Boolean> multiChoice,
			OnMyItemClickListener onMyItemClickListener,
			OnMyMultiClickListener onMyClickListener) {
		this(mContext, mContext.getString(title), types, multiChoice,
				onMyItemClickListener, onMyClickListener);
	}

	public MyDialogMulti(Context mContext, String title,// 多选框
			ArrayList<String> types, ArrayList<Boolean> multiChoice,
			OnMyItemClickListener onMyItemClickListener,
			OnMyMultiClickListener onMyClickListener) {
		// 设置dialog的样式
		super(mContext, R.style.mydialog);
		this.context = mContext;
		this.title = title;
		this.types = types;
		this.multiChoice = multiChoice;
		this.onMyItemClickListener = onMyItemClickListener;
		this.onMyClickListener = onMyClickListener;

		this.setCanceledOnTouchOutside(false);
		// 返回键关闭时也算取消
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MyDialogMulti.this.onMyClickListener.onMyCancelClick();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_multichoice);

		setView();
	}

	// 设置业务
	public void setView() {
		titleTxt = (TextView) this.findViewById(R.id.dialog_multichoice_title);
		listView = (ListView) this.findViewById(R.id.dialog_multichoice_listview);
		okBtn = (TextView) this.findViewById(R.id.dialog_multichoice_ok);
		cancelBtn = (TextView) this.findViewById(R.id.dialog_multichoice_cancel);
		// 标题栏的全选勾选框只给 MyDialogMultiCustom 用
		this.findViewById(R.id.multi_spinner_layout_check).setVisibility(View.GONE);

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		titleTxt.setText(title);
		adapter = new MultiChoiceAdapter(context, types, multiChoice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onMyItemClickListener.onMyItemClick(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 定义事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_multichoice_cancel:
			onMyClickListener.onMyCancelClick();
			dismiss();
			break;
		case R.id.dialog_multichoice_ok:
			onMyClickListener.onMySureClick(null);
			dismiss();
			break;
		default:
			break;
		}
	}
}
