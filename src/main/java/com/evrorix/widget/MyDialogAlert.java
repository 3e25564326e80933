package com.evrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrorix.imp.OnMyClickListener;
import com.evrorix.ui.R;

/**
 * 提示框：标题、内容和一个确定按钮。确定时把内容文字交给监听器，然后关闭。
 */
public class MyDialogAlert extends Dialog implements View.OnClickListener {

	private String title;
	private String message;
	private OnMyClickListener onMyClickListener;

	// UI
	private TextView titleTxt;
	private TextView contentTxt;
	private TextView okBtn;

	public MyDialogAlert(Context mContext, String title, String message,
			OnMyClickListener onMyClickListener) {
		// 设置dialog的样式
		super(mContext, R.style.mydialog);
		this.title = title;
		this.message = message;
		this.onMyClickListener = onMyClickListener;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);

		setView();
	}

	public void setView() {
		titleTxt = (TextView) this.findViewById(R.id.dialog_title);
		contentTxt = (TextView) this.findViewById(R.id.dialog_content);
		okBtn = (TextView) this.findViewById(R.id.dialog_ok);

		titleTxt.setText(title);
		contentTxt.setText(message);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_ok) {
			if (onMyClickListener != null) {
				onMyClickListener.onMyClick(message);
			}
			dismiss();
		}
	}
}
