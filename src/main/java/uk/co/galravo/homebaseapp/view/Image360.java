/*
 * Draws one bitmap of a sequence centred in the view and steps through the sequence as the finger
 * drags sideways, or after a fling, so the frames play like a turning object. Drag moves go
 * through calculateIndex. The GestureDetector passes flings to fling, which eases the index on a
 * background thread until time runs out or a new touch begins. Both paths change the frame through
 * the synchronized setImage, which redraws with postInvalidate. Disabling resets to frame 0 and
 * draws only frame 0. Measuring sets the swipe step to 2% of the width.
 */
package uk.co.galravo.homebaseapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public class Image360 extends View {
	
	/**
	 * Fling speed, in pixels per second, at which a fling reaches its longest reach: half the
	 * frames over 500 ms.
	 */
	private static final int SWIPE_FAST_VELOCITY = 10000;
	private static final int MOVE_MIN_DISTANCE_PERCENT = 2;
	private static final int ANIM_MAX_LEN = 500;
	
	/**
	 * Null until setBitmaps; onDraw, onTouchEvent and measure treat null or empty as nothing to
	 * show.
	 */
	private List<Bitmap> bmps;
	private int imgIndex = 0;
	private Paint bmpPaint = new Paint();
	private GestureDetector gestureDetector;
	private float lastX;
	private boolean touchDown;
	private int minSwipeAmount;

	public Image360(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new OnSwipeGestureListener());
	}

	public Image360(Context context, AttributeSet as) {
		super(context, as);
		gestureDetector = new GestureDetector(context, new OnSwipeGestureListener());
	}
	
	public void setBitmaps(List<Bitmap> aBmps) {
		bmps = aBmps;
		// Only a redraw is requested, so the wrap_content size and minSwipeAmount change only on
		// the next layout pass.
		postInvalidate();
	}
	
	/**
	 * Uses the same centring as onDraw: a 1080 px wide view with an 800 px bitmap gives a left
	 * edge of 140.
	 */
	public Rect getImageBounds() {
		Bitmap curBmp = bmps.get(imgIndex);
		int x = (getMeasuredWidth() - curBmp.getWidth()) / 2;
		int y = (getMeasuredHeight() - curBmp.getHeight()) / 2;
		return new Rect(x, y, x + curBmp.getWidth(), y + curBmp.getHeight());
	}
	
	@Override
	public synchronized void setEnabled(boolean aEnabled) {
		super.setEnabled(aEnabled);
		if (!aEnabled)
			imgIndex = 0;
	}

	@Override
	protected void onMeasure(int aWidth, int aHeight) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		super.onMeasure(measure(lp.width, aWidth, true), measure(lp.height, aHeight, false));
		// The step is in whole pixels: a 1080 px width gives 21 px per frame (21.6 truncated).
		minSwipeAmount = getMeasuredWidth() * MOVE_MIN_DISTANCE_PERCENT / 100;
	}
	
	@Override
	protected void onDraw(Canvas aCanvas) {
		Bitmap curBmp = getBmp(imgIndex);
		if (curBmp != null) {
			aCanvas.drawBitmap(curBmp, 
				(getMeasuredWidth() - curBmp.getWidth()) / 2, 
				(getMeasuredHeight() - curBmp.getHeight()) / 2, 
				bmpPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		boolean ret = true;
		// With no bitmaps there is nothing to step through, so touches are handled as when disabled.
		if (isEnabled() && bmps != null && !bmps.isEmpty()) {
			if (aEvent.getAction() == MotionEvent.ACTION_DOWN) {
				touchDown = true;
				// Raw screen X is used so the reference point does not shift if the view itself
				// moves.
				lastX = aEvent.getRawX();
			} else if (aEvent.getAction() == MotionEvent.ACTION_MOVE)
				calculateIndex(aEvent);
			else if (aEvent.getAction() == MotionEvent.ACTION_UP) {
				touchDown = false;
				calculateIndex(aEvent);
			}
			// The detector sees every event, including those that moved frames, so a drag that
			// ends fast still becomes a fling.
			gestureDetector.onTouchEvent(aEvent);
		}
		else ret = super.onTouchEvent(aEvent);
		return ret;
	}

	/**
	 * MATCH_PARENT takes the parent's size exactly. WRAP_CONTENT takes the first bitmap's width or
	 * height exactly, or 0 with no bitmaps. Any other value passes the parent's spec through
	 * unchanged.
	 */
	private int measure(int aDim, int aMaxSize, boolean aWidth) {
		int ret = aMaxSize;
		if (aDim == ViewGroup.LayoutParams.MATCH_PARENT) 
			ret = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(aMaxSize), MeasureSpec.EXACTLY);
		else if (aDim == ViewGroup.LayoutParams.WRAP_CONTENT) {
			if (bmps == null || bmps.isEmpty())
				ret = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
			else
				ret = MeasureSpec.makeMeasureSpec(aWidth 
					? bmps.get(0).getWidth() : bmps.get(0).getHeight(), MeasureSpec.EXACTLY);
		}
		return ret;
	}

	private synchronized Bitmap getBmp(int aIndex) {
		Bitmap ret = null;
		if (bmps != null && bmps.size() > 0)
			ret = isEnabled() ? bmps.get(aIndex) : bmps.get(0);
		return ret;
	}

	private void calculateIndex(MotionEvent aEvent) {
		// dir is true when the finger moves right, which steps backwards. With a 21 px step, a 50
		// px move left gives diff 2, so index rises by 2 and wraps past the last frame.
		boolean dir = aEvent.getRawX() > lastX;
		int index = imgIndex;
		float dx = dir ? aEvent.getRawX() - lastX : lastX - aEvent.getRawX();
		if (dx >= minSwipeAmount) {
			int diff = (int) (dx / minSwipeAmount);
			if (!dir) {
				index += diff;
				while (index >= bmps.size())
					index -= bmps.size();
			} else {
				index -= diff;
				while (index < 0)
					index += bmps.size();
			}
			// The reference jumps to the current point, so the leftover under one step (8 px in
			// the example) is dropped.
			lastX = aEvent.getRawX();
			setImage(index);
		}
	}
	
	private void fling(final boolean aRight, final int aVelocity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With 36 frames and a fling of 5000 px/s: maxDelta 18, delta 9, over 250 ms. A
				// speed of 20000 is capped to 10000, giving delta 18 over 500 ms.
				int maxDelta = bmps.size() / 2;
				int velocity = aVelocity > SWIPE_FAST_VELOCITY ? SWIPE_FAST_VELOCITY : aVelocity;
				int delta = maxDelta * velocity / SWIPE_FAST_VELOCITY;
				int animLength = ANIM_MAX_LEN * velocity / SWIPE_FAST_VELOCITY;
				DecelerateInterpolator di = new DecelerateInterpolator(1.0f);
				long startTime = System.currentTimeMillis();
				long endTime = startTime + animLength;
				int originalOffset = imgIndex;
				long current = 0;
								
				// Polls the clock without sleeping. It stops when time runs out, when a new touch
				// begins (touchDown) or when the view is disabled.
				while ((current = System.currentTimeMillis()) < endTime && !touchDown && isEnabled()) {
					float fraction = (float) (current - startTime) / animLength;
					float interpolated = di.getInterpolation(fraction);
					int diff = (int) (delta * interpolated);
					int tempOffset = imgIndex;
					// aRight raises the index; onFling passes true for a leftward finger move,
					// matching calculateIndex, where dragging left also raises it.
					if (aRight) {
						tempOffset = originalOffset + diff;
						while (tempOffset >= bmps.size())
							tempOffset -= bmps.size();
					} else {
						tempOffset = originalOffset - diff;
						while (tempOffset < 0)
							tempOffset += bmps.size();
					}
					// Only calls setImage when the eased offset reaches a new frame, so redraws
					// happen once per frame change.
					if (tempOffset != imgIndex) {
						setImage(tempOffset);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Synchronized with getBmp and setEnabled so a fling thread and the UI thread cannot
	 * interleave index writes. Changes are dropped while disabled.
	 */
	private synchronized void setImage(int aIndex) {
		if (isEnabled()) {
			imgIndex = aIndex;
			postInvalidate();
		}
	}
	
	private class OnSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onFling(MotionEvent aEvent1, MotionEvent aEvent2, float aVelocityX, float aVelocityY) {
			// Direction comes from the sign of the finger's travel; only the size of the X
			// velocity is used.
			final float distanceX = aEvent2.getX() - aEvent1.getX();
			float velocityValue = Math.abs(aVelocityX);
			if (distanceX < 0)
				fling(true, (int) velocityValue);
			else
				fling(false, (int) velocityValue);
			return true;
		} 
	}
}
