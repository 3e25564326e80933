package com.evrorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorix.ui.R;

/**
 * 下拉刷新布局。子视图（XML 中）：0 = 头部（pull_refresh_head），1 = 实现 Pullable 的内容视图，
 * 2 = 可选的底部视图（pull_load_more，放在内容下方，不上拉）。
 * 内容在顶部时下拉，拉过头部高度松手即调用 onRefresh；结束后调用 refreshFinish。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public static final int SUCCEED = 0;// 刷新成功
	public static final int FAIL = 1;// 刷新失败

	// 状态
	private static final int INIT = 0;// 初始：下拉刷新
	private static final int RELEASE_TO_REFRESH = 1;// 释放刷新
	private static final int REFRESHING = 2;// 正在刷新
	private static final int DONE = 3;// 刷新完毕，等待收起

	/** 刷新结果显示多久后收起（毫秒） */
	private static final int RESULT_SHOW_TIME = 1000;

	public interface OnPullRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	private int state = INIT;
	private OnPullRefreshListener mListener;

	private float lastY;
	/** 头部露出的高度（像素） */
	private float pullDownY = 0;
	/** 松手即刷新的距离 = 头部高度 */
	private float refreshDist = 0;
	/** 手指移动与下拉距离之比，拉得越多越大（阻尼） */
	private float radio = 2;
	/** -1 after a pointer went down or up, so the next move (a jump in y) is ignored */
	private int mEvents;
	private boolean isTouch = false;
	private boolean isLayout = false;
	private float density;

	// 视图
	private View refreshView;
	private View pullView;
	private View refreshingView;
	private ImageView refreshStateImageView;
	private TextView refreshStateTextView;
	private View pullableView;
	private View loadmoreView;

	private Animation rotateAnimation;// 箭头转向
	private Animation refreshingAnimation;// 转圈

	/** 逐步把头部收回到目标位置 */
	private final Runnable backStep = new Runnable() {
		@Override
		public void run() {
			if (isTouch) {
				return;
			}
			float target = (state == REFRESHING) ? refreshDist : 0;
			float diff = pullDownY - target;
			if (Math.abs(diff) <= 1) {
				pullDownY = target;
			} else {
				float step = Math.max(Math.abs(diff) / 5, 2 * density);
				pullDownY -= Math.signum(diff) * Math.min(step, Math.abs(diff));
			}
			requestLayout();
			if (pullDownY == target) {
				if (target == 0 && state != REFRESHING && state != INIT) {
					changeState(INIT);
				}
			} else {
				postDelayed(this, 10);
			}
		}
	};

	/** 刷新结果显示一会后收起 */
	private final Runnable finishHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refreshingAnimation.setInterpolator(lir);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 结束刷新，显示结果（SUCCEED 或 FAIL）一秒后收起头部。
	 */
	public void refreshFinish(int refreshResult) {
		if (refreshingView != null) {
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			pullView.clearAnimation();
			pullView.setVisibility(View.GONE);
			refreshStateImageView.setVisibility(View.VISIBLE);
			if (refreshResult == SUCCEED) {
				refreshStateTextView.setText(R.string.refresh_succeed);
				refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
			} else {
				refreshStateTextView.setText(R.string.refresh_fail);
				refreshStateImageView.setImageResource(R.drawable.refresh_failed);
			}
		}
		changeState(DONE);
		removeCallbacks(finishHide);
		if (pullDownY > 0) {
			postDelayed(finishHide, RESULT_SHOW_TIME);
		} else {
			changeState(INIT);
		}
	}

	private void changeState(int to) {
		state = to;
		if (refreshView == null) {
			return;
		}
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		default:
			break;
		}
	}

	private void hide() {
		removeCallbacks(backStep);
		post(backStep);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (refreshView == null || !(pullableView instanceof Pullable)) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isTouch = true;
			removeCallbacks(backStep);
			mEvents = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				if (pullDownY > 0 || ((Pullable) pullableView).canPullDown()) {
					pullDownY = pullDownY + (ev.getY() - lastY) / radio;
					if (pullDownY < 0) {
						pullDownY = 0;
					}
					if (pullDownY > getMeasuredHeight() - 1) {
						pullDownY = getMeasuredHeight() - 1;
					}
				}
			} else {
				mEvents = 0;
			}
			lastY = ev.getY();
			// 拉得越多越难拉
			radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(getMeasuredHeight(), 1) * pullDownY));
			if (pullDownY > 0) {
				requestLayout();
			}
			if (state == INIT && refreshDist > 0 && pullDownY >= refreshDist) {
				changeState(RELEASE_TO_REFRESH);
			} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
				changeState(INIT);
			}
			// 正在下拉：内容视图不再滚动，也不响应点击
			if (pullDownY > 8 * density) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			}
			hide();
			break;
		default:
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void initViews() {
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildCount() > 2 ? getChildAt(2) : null;
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		changeState(state);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() < 2) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		if (!isLayout) {
			initViews();
			isLayout = true;
		}
		refreshDist = refreshView.getMeasuredHeight();
		int top = (int) pullDownY;
		refreshView.layout(0, top - refreshView.getMeasuredHeight(),
				refreshView.getMeasuredWidth(), top);
		pullableView.layout(0, top, pullableView.getMeasuredWidth(),
				top + pullableView.getMeasuredHeight());
		if (loadmoreView != null) {
			int bottom = top + pullableView.getMeasuredHeight();
			loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(),
					bottom + loadmoreView.getMeasuredHeight());
		}
	}
}
