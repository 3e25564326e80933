/*
 * Drives an ImageView's image matrix from touch input. The displayed matrix is baseMatrix, which
 * fits the drawable centered into the padded view area, followed by suppMatrix, which holds the
 * user's zoom and pan. update rebuilds the base matrix and clears the user's changes whenever the
 * layout bounds change. checkAndDisplayMatrix clamps suppMatrix after every gesture and pushes the
 * combined matrix to the view. The edge flags it computes decide when a horizontal drag is
 * released to the parent. Zoom stays between 1x and 3x, and a double tap cycles through 1x, 2x and
 * 3x.
 */
package com.evrorix.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给 ImageView 加上双指缩放、双击缩放和拖动。图片先按比例居中放进控件，用户的缩放和平移叠加在上面，
 * 并保证图片不离开控件的边。单击时调用 ImageView.performClick()，所以 setOnClickListener 仍然有效。
 * 一个 ImageView 只保留最后一次创建的 attacher。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView imageView;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	/** 图片居中放入控件的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户的缩放和平移 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch matrix holding base times supp. It is reused on every frame to avoid allocating.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];

	/** 横向已顶到左边或右边：此时让父视图（如 ViewPager）接管横向滑动 */
	private boolean atLeftEdge = true, atRightEdge = true;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// The tag is taken only when it is empty or already holds an attacher, so a tag set by
		// other code is never overwritten. Removing the old attacher's layout listener stops it
		// from resetting the matrix; its touch listener is replaced just below.
		Object old = imageView.getTag();
		if (old instanceof PhotoViewAttacher) {
			imageView.removeOnLayoutChangeListener((PhotoViewAttacher) old);
		}
		if (old == null || old instanceof PhotoViewAttacher) {
			imageView.setTag(this);
		}
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		// MATRIX scale type is required for setImageMatrix to have any effect.
		imageView.setScaleType(ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						float scale = getScale();
						// 限制在 MIN_SCALE 到 MAX_SCALE 之间
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						factor = target / scale;
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});

		gestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						// Scroll is ignored while pinching so that two-finger movement is not also
						// applied as a pan.
						if (scaleDetector.isInProgress()) {
							return false;
						}
						// distanceX and distanceY are the previous position minus the current one,
						// hence the negation.
						suppMatrix.postTranslate(-distanceX, -distanceY);
						checkAndDisplayMatrix();
						// 图片横向已到边、继续往外拖：交给父视图翻页
						ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
						if (parent != null && ((atLeftEdge && distanceX < 0)
								|| (atRightEdge && distanceX > 0))) {
							parent.requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						PhotoViewAttacher.this.imageView.performClick();
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// 1 -> 2 -> 3 -> 1
						float scale = getScale();
						float target;
						if (scale < MID_SCALE - 0.01f) {
							target = MID_SCALE;
						} else if (scale < MAX_SCALE - 0.01f) {
							target = MAX_SCALE;
						} else {
							target = MIN_SCALE;
						}
						float factor = target / scale;
						suppMatrix.postScale(factor, factor, e.getX(), e.getY());
						checkAndDisplayMatrix();
						return true;
					}
				});

		update();
	}

	/** 当前用户缩放倍数（1 = 刚好放下） */
	private float getScale() {
		// Reads only the X scale. This works because every postScale here uses the same factor on
		// both axes.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a drawable the event is not consumed, so normal clicks and parent handling
		// proceed.
		if (imageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 放大时由本视图处理拖动；未放大时父视图可以拦截（翻页）
			ViewParent parent = v.getParent();
			if (parent != null) {
				// Decided once per gesture at ACTION_DOWN. onScroll may release the parent later,
				// once an edge is reached.
				parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
			}
		}
		// Both detectors see every event. The scale detector runs first, so isInProgress is
		// already current when onScroll checks it.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a real change of bounds triggers a reset, and the user's zoom is lost when it does.
		if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
			update();
		}
	}

	/** 按控件和图片的大小重新计算居中矩阵，并清除用户缩放 */
	private void update() {
		Drawable d = imageView.getDrawable();
		// Before the view is laid out this is 0, so a constructor-time update leaves the base
		// matrix as identity until onLayoutChange fires.
		int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// Zero-size views, and drawables without an intrinsic size (a ColorDrawable reports -1),
		// keep an identity base matrix.
		if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewW, viewH);
			// CENTER scales uniformly to fit and then centers. Example: a 1000x500 image in a
			// 500x500 view is scaled by 0.5 to 500x250 and shifted down by 125.
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	/** 限制平移：图片比控件小时居中，比控件大时不露出空白 */
	private void checkAndDisplayMatrix() {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(displayRect);

			int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			float deltaX = 0, deltaY = 0;
			float w = displayRect.width(), h = displayRect.height();
			// Example: with view height 800 and image height 600 at top 50, deltaY = 100 - 50 =
			// 50, which centers the image at top 100.
			if (h <= viewH) {
				deltaY = (viewH - h) / 2 - displayRect.top;
			} else if (displayRect.top > 0) {
				deltaY = -displayRect.top;
			} else if (displayRect.bottom < viewH) {
				deltaY = viewH - displayRect.bottom;
			}
			// An image no wider than the view is centered and counts as touching both edges, so
			// any horizontal drag goes to the parent.
			if (w <= viewW) {
				deltaX = (viewW - w) / 2 - displayRect.left;
				atLeftEdge = true;
				atRightEdge = true;
			} else if (displayRect.left >= 0) {
				deltaX = -displayRect.left;
				atLeftEdge = true;
				atRightEdge = false;
			} else if (displayRect.right <= viewW) {
				deltaX = viewW - displayRect.right;
				atLeftEdge = false;
				atRightEdge = true;
			} else {
				atLeftEdge = false;
				atRightEdge = false;
			}
			// The correction goes into suppMatrix, not only drawMatrix, so the clamp carries over
			// into the next gesture.
			suppMatrix.postTranslate(deltaX, deltaY);
		}
		// Recomputed after clamping. Without a drawable, the unclamped product is applied as it
		// is.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}
}
