package com.evrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.imp.VersionListener;
import com.evrorix.ui.R;

/**
 * 下载进度框：标题、横向进度条（0-100）和取消按钮。
 * 取消（按钮或返回键）时调用 onCancel.notUpdate() 再关闭。
 */
public class MyProgress extends Dialog implements View.OnClickListener {

	private VersionListener onCancel;
	private ProgressBar progressBar;
	private TextView cancelBtn;

	public MyProgress(Context context, VersionListener onCancel) {
		super(context, R.style.mydialog);
		this.onCancel = onCancel;
		// The content view is set here, so getProgressBar() works as soon as the dialog exists.
		View view = LayoutInflater.from(context).inflate(R.layout.my_progress, null);
		setContentView(view);
		progressBar = (ProgressBar) view.findViewById(R.id.my_progress_update);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		cancelBtn = (TextView) view.findViewById(R.id.my_progress_cancel);
		cancelBtn.setOnClickListener(this);

		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (MyProgress.this.onCancel != null) {
					MyProgress.this.onCancel.notUpdate();
				}
			}
		});
	}

	/** 横向进度条，最大值100 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_progress_cancel) {
			if (onCancel != null) {
				onCancel.notUpdate();
			}
			dismiss();
		}
	}
}
