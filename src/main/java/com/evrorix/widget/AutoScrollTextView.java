package com.evrorix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 跑马灯文字：文字从右向左循环滚动。setText 之后要重新调用 init，再 startScroll。
 */
public class AutoScrollTextView extends TextView implements View.OnClickListener {

	/** 每帧移动的距离（dp） */
	private static final float SPEED_DP = 0.5f;

	private float textLength = 0f;// 文字宽度
	private float viewWidth = 0f;// 控件宽度
	private float step = 0f;// 已滚动的距离
	private float tempViewPlusTextLength = 0.0f;// 控件宽度 + 文字宽度
	private float tempViewPlusTwoTextLength = 0.0f;// 控件宽度 + 两倍文字宽度
	private boolean isStarting = false;// 是否在滚动
	private Paint paint = null;
	private String text = "";
	private float speed;

	public AutoScrollTextView(Context context) {
		super(context);
		speed = SPEED_DP * context.getResources().getDisplayMetrics().density;
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		speed = SPEED_DP * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 量出文字和屏幕（控件未布局时）的宽度，从右边重新开始。
	 */
	public void init(WindowManager windowManager) {
		paint = getPaint();
		CharSequence t = getText();
		text = t == null ? "" : t.toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0 && windowManager != null) {
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			viewWidth = dm.widthPixels;
		}
		step = textLength;
		tempViewPlusTextLength = viewWidth + textLength;
		tempViewPlusTwoTextLength = viewWidth + textLength * 2;
	}

	/** 开始滚动 */
	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	/** 停止滚动 */
	public void stopScroll() {
		isStarting = false;
		invalidate();
	}

	/** 点击文字时暂停/继续滚动 */
	public void OpenCliceListener() {
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (isStarting) {
			stopScroll();
		} else {
			startScroll();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 实际宽度出来后按它滚动，保持当前位置
		if (paint != null && w > 0 && w != viewWidth) {
			viewWidth = w;
			tempViewPlusTextLength = viewWidth + textLength;
			tempViewPlusTwoTextLength = viewWidth + textLength * 2;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (paint == null) {
			// init 还没调用：按普通 TextView 画
			super.onDraw(canvas);
			return;
		}
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float y = getPaddingTop() + (contentHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		canvas.drawText(text, tempViewPlusTextLength - step, y, paint);
		if (!isStarting) {
			return;
		}
		step += speed;
		if (step > tempViewPlusTwoTextLength) {
			step = textLength;
		}
		invalidate();
	}
}
