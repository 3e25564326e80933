/*
 * Sets up a loading dialog entirely in its constructor. It inflates the start_loading_dialog
 * layout, starts the loading_anim animation on its icon and centres the window without dimming
 * what lies behind it. The cast requires loading_anim to load as an AnimationSet.
 */
package com.evrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evrorix.ui.R;

// 工程等待dialog
public class StartLoadingDialog extends Dialog {

	private WindowManager.LayoutParams lp;// 窗体的属性
	private Context mContext;
	private LayoutInflater inflater;
	
	
	public StartLoadingDialog(Context context) {
		// The start_loadDialog style sets the dialog's window theme.
		super(context, R.style.start_loadDialog);
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the dialog window sizes the view instead of a parent
		// layout.
		View view = inflater.inflate(R.layout.start_loading_dialog, null);
		setContentView(view);
		
		// 加载动画
		ImageView circleBar = (ImageView) view
				.findViewById(R.id.start_loading_icon);
		// 1.加载将要使用的动画，并转化为AnimationSet类型变量
		AnimationSet circleAnimation = (AnimationSet) AnimationUtils
				.loadAnimation(context, R.anim.loading_anim);

		// 2.将动画添加到图片上
		circleBar.setAnimation(circleAnimation);

		// 3.开始执行动画
		circleAnimation.start();
		
		// 设置dialog的一些属性，如背景透明度等
		this.lp = this.getWindow().getAttributes();
		this.lp.gravity = Gravity.CENTER;
		// A dimAmount of 0 turns off the dimming behind the dialog, and an alpha of 1.0 keeps the
		// window fully opaque.
		this.lp.dimAmount = 0;
		lp.alpha = 1.0f;
		// The edited params only take effect once they are written back with setAttributes.
		this.getWindow().setAttributes(lp);
	}
}
