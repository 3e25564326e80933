package com.evrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrorix.imp.OnMyMultiClickListener;
import com.evrorix.ui.R;

/**
 * 确认框：标题、内容、确定和取消按钮。
 * 确定调用 onMySureClick(null)，取消（按钮或返回键）调用 onMyCancelClick()，然后关闭。
 */
public class MyDialogConfirm extends Dialog implements View.OnClickListener {

	private String title;
	private String message;
	private OnMyMultiClickListener onMyClickListener;
	/**
	 * true: only the two buttons close the dialog (no back key, no outside touch) and the content
	 * is left-aligned, for long multi-line text such as an update log.
	 */
	private boolean modal;

	// UI
	private TextView titleTxt;
	private TextView contentTxt;
	private TextView okBtn;
	private TextView cancelBtn;

	public MyDialogConfirm(Context mContext, String title, String message,
			OnMyMultiClickListener onMyClickListener) {
		this(mContext, title, message, onMyClickListener, false);
	}

	public MyDialogConfirm(Context mContext, String title, String message,
			OnMyMultiClickListener onMyClickListener, boolean modal) {
		// 设置dialog的样式
		super(mContext, R.style.mydialog);
		this.title = title;
		this.message = message;
		this.onMyClickListener = onMyClickListener;
		this.modal = modal;

		this.setCanceledOnTouchOutside(false);
		this.setCancelable(!modal);
		// 返回键关闭时也算取消
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (MyDialogConfirm.this.onMyClickListener != null) {
					MyDialogConfirm.this.onMyClickListener.onMyCancelClick();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);

		setView();
	}

	public void setView() {
		titleTxt = (TextView) this.findViewById(R.id.dialog_title);
		contentTxt = (TextView) this.findViewById(R.id.dialog_content);
		okBtn = (TextView) this.findViewById(R.id.dialog_ok);
		cancelBtn = (TextView) this.findViewById(R.id.dialog_cancel);

		titleTxt.setText(title);
		contentTxt.setText(message);
		if (modal) {
			contentTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok:
			if (onMyClickListener != null) {
				onMyClickListener.onMySureClick(null);
			}
			dismiss();
			break;
		case R.id.dialog_cancel:
			if (onMyClickListener != null) {
				onMyClickListener.onMyCancelClick();
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
