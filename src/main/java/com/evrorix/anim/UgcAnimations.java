/*
 * Animates a floating menu inside a RelativeLayout that also holds the backdrop image and the menu
 * button. Opening fades the backdrop in and turns the button to 45 degrees. Each other child then
 * moves out from the button centre with an overshoot, each starting a little later than the one
 * before. Closing reverses these steps and hides each item through HideAtEnd when its set ends.
 * Open and close must get the same bg and menuBtn, because those two are recognised by identity
 * and skipped.
 */
package com.evrorix.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 订单详情页浮动菜单的动画：打开时背景淡入、按钮旋转、菜单项从按钮处展开；关闭时反过来。
 */
public final class UgcAnimations {

	/** 打开后按钮转过的角度 */
	private static final float OPEN_DEGREES = 45f;

	private UgcAnimations() {
	}

	/**
	 * 打开菜单：显示背景（淡入），按钮转 45 度，menuLayout 的其他子视图从按钮处移到自己的位置。
	 */
	public static void startOpenAnimation(RelativeLayout menuLayout, ImageView bg,
			ImageView menuBtn, long durationMs) {
		// The container has to be visible before its children are animated, or nothing started
		// below would be drawn.
		menuLayout.setVisibility(View.VISIBLE);
		if (bg != null) {
			// Cleared before VISIBLE is set, so the backdrop ends up shown even if ending an
			// unfinished close fade runs its HideAtEnd.
			bg.clearAnimation();
			bg.setVisibility(View.VISIBLE);
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(durationMs);
			bg.startAnimation(fadeIn);
		}
		if (menuBtn != null) {
			menuBtn.startAnimation(rotate(0f, OPEN_DEGREES, durationMs));
		}
		// index counts only menu items, so the stagger follows item order. With durationMs 300 and
		// children [bg, A, menuBtn, B], A starts at 0 ms and B at 300 / 10 = 30 ms.
		int count = menuLayout.getChildCount();
		int index = 0;
		for (int i = 0; i < count; i++) {
			final View child = menuLayout.getChildAt(i);
			// A null bg or menuBtn matches no child, so then every child is treated as a menu
			// item.
			if (child == bg || child == menuBtn) {
				continue;
			}
			child.clearAnimation();
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			// false lets each animation keep its own interpolator, so the overshoot bends only the
			// move and the fade stays on the default curve.
			AnimationSet set = new AnimationSet(false);
			FanAnimation move = new FanAnimation(child, menuBtn, true);
			move.setInterpolator(new OvershootInterpolator(1.5f));
			set.addAnimation(move);
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			set.addAnimation(alpha);
			set.setDuration(durationMs);
			// 依次错开一点，像扇子一样展开
			set.setStartOffset(index * durationMs / 10);
			child.startAnimation(set);
			index++;
		}
	}

	/**
	 * 关闭菜单：背景淡出，按钮转回，菜单项收回按钮处；结束时隐藏背景和菜单项。
	 */
	public static void startCloseAnimation(RelativeLayout menuLayout, final ImageView bg,
			ImageView menuBtn, long durationMs) {
		// A backdrop that is not VISIBLE is left alone, so a second close does not flash it.
		if (bg != null && bg.getVisibility() == View.VISIBLE) {
			AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setDuration(durationMs);
			fadeOut.setAnimationListener(new HideAtEnd(bg));
			bg.startAnimation(fadeOut);
		}
		if (menuBtn != null) {
			menuBtn.startAnimation(rotate(OPEN_DEGREES, 0f, durationMs));
		}
		int count = menuLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = menuLayout.getChildAt(i);
			if (child == bg || child == menuBtn) {
				continue;
			}
			// Items already hidden by an earlier close are not animated again.
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			// 收起途中不再响应点击
			child.setClickable(false);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(new FanAnimation(child, menuBtn, false));
			set.addAnimation(new AlphaAnimation(1f, 0f));
			set.setDuration(durationMs);
			// INVISIBLE rather than GONE keeps the item's layout slot, so the next open measures
			// it in the same place.
			set.setAnimationListener(new HideAtEnd(child));
			child.startAnimation(set);
		}
	}

	/**
	 * 点击效果：放大并淡出。调用方自己设置监听并启动。
	 */
	public static Animation clickAnimation(long durationMs) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(durationMs);
		return set;
	}

	/**
	 * 平移动画（像素），结束后停在终点。
	 */
	public static Animation getTranslateAnimation(float fromX, float toX,
			float fromY, float toY, long durationMs) {
		// fillAfter keeps the view drawn at the end point, but its layout bounds and touch area
		// stay where they were, as with any view animation.
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setDuration(durationMs);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Rotates about the view's own centre, and fillAfter holds the end angle, so the button stays
	 * at 45 degrees after opening.
	 */
	private static Animation rotate(float from, float to, long durationMs) {
		RotateAnimation r = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		r.setDuration(durationMs);
		r.setFillAfter(true);
		return r;
	}

	/** 动画结束时把视图设为 INVISIBLE */
	private static class HideAtEnd implements Animation.AnimationListener {
		private final View view;

		HideAtEnd(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			view.clearAnimation();
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Moves a view between the centre of the menu button and its own laid-out place. The offset
	 * is measured when the animation starts, after layout, so views just made visible work too.
	 */
	private static class FanAnimation extends Animation {
		private final View view;
		private final View anchor;
		private final boolean open;
		private float dx, dy;

		FanAnimation(View view, View anchor, boolean open) {
			this.view = view;
			this.anchor = anchor;
			this.open = open;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// Reset on every initialize, so a null anchor gives a zero offset and the item only
			// fades.
			dx = 0;
			dy = 0;
			if (anchor != null) {
				int[] a = new int[2];
				int[] v = new int[2];
				anchor.getLocationInWindow(a);
				view.getLocationInWindow(v);
				// Centre-to-centre distance in window coordinates. An anchor at left 500 with
				// width 100 has its centre at 550, and an item at left 300 with width 60 has its
				// centre at 330, so dx = 220.
				dx = (a[0] + anchor.getWidth() / 2f) - (v[0] + view.getWidth() / 2f);
				dy = (a[1] + anchor.getHeight() / 2f) - (v[1] + view.getHeight() / 2f);
			}
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// open: from the button (offset) to 0; close: from 0 to the button
			float f = open ? 1f - interpolatedTime : interpolatedTime;
			// On open, f runs from 1 to 0, so the item starts at the button and ends in its own
			// place. The overshoot can push interpolatedTime past 1: at 1.1, f = -0.1, and with dx
			// 220 the item sits 22 px past its place, away from the button, before it settles.
			t.getMatrix().setTranslate(dx * f, dy * f);
		}
	}
}
