package com.evrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.ui.R;

/**
 * 加载等待dialog：转圈图标加一行提示文字。
 * The content view is set in the constructor, so setLoadText works both before and after show().
 */
public class LoadingDialog extends Dialog {

	private WindowManager.LayoutParams lp;// 窗体的属性
	private Context mContext;
	private LayoutInflater inflater;
	private TextView loadText;// 提示文字

	public LoadingDialog(Context context) {
		super(context, R.style.loadDialog);
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loading_dialog, null);
		setContentView(view);

		loadText = (TextView) view.findViewById(R.id.loading_text);

		// 加载动画
		ImageView circleBar = (ImageView) view.findViewById(R.id.loading_icon);
		Animation circleAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading_anim);
		circleBar.setAnimation(circleAnimation);
		circleAnimation.start();

		// 等待时不能点外面关闭，返回键仍可关闭
		setCanceledOnTouchOutside(false);

		// 设置dialog的一些属性
		this.lp = this.getWindow().getAttributes();
		this.lp.gravity = Gravity.CENTER;
		this.lp.dimAmount = 0.2f;
		lp.alpha = 1.0f;
		this.getWindow().setAttributes(lp);
	}

	/** 设置提示文字（字符串资源） */
	public void setLoadText(int resId) {
		loadText.setText(resId);
		loadText.setVisibility(View.VISIBLE);
	}

	/** 设置提示文字；空文字时只显示转圈图标 */
	public void setLoadText(String text) {
		loadText.setText(text);
		loadText.setVisibility(text == null || text.length() == 0 ? View.GONE
				: View.VISIBLE);
	}
}
