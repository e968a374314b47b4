/*
 * A ViewPager that hands each touch to the current gallery item first, passing the offset from the
 * last down event. The pager only handles a touch itself when that item agrees, so an item can
 * claim gestures such as zoom and pan. setCurrentView must run before any touch arrives, since
 * both touch methods call the current item directly.
 */
package uk.co.galravo.homebaseapp.view.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HBGalleryViewPager extends ViewPager {
	public IGalleryEventHandler mCurrentView; // the current zoom view
	PointF last;

	public HBGalleryViewPager(Context context) {
		super(context);
	}

	public HBGalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Returns the movement since the last down event, or null when there is none
	private float[] handleMotionEvent(final MotionEvent event) {

		// A down event records the start point; move and up return the offset from it, for example
		// down at (10, 20) then move to (40, 25) gives {30, 5}.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			return new float[] { curr.x - last.x, curr.y - last.y };
		}
		return null;

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The pager always sees the up event, even when the item then declines it, so its own
		// gesture state can finish.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			super.onTouchEvent(event);

		float[] xy = handleMotionEvent(event);
		// The pager acts only when the item returns true; otherwise the event is reported
		// unhandled.
		if (mCurrentView.handleOnTouchEvent(event, xy)) {

			return super.onTouchEvent(event);

		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		try {
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
				super.onInterceptTouchEvent(event);

			float[] xy = handleMotionEvent(event);

			if (mCurrentView.handleOnInterceptTouchEvent(event, xy)) {

				return super.onInterceptTouchEvent(event);

			}
		} catch (Exception ex) {
			// errors while intercepting are ignored
		}
		return false;
	}

	public void resetCurrentItem() {
		mCurrentView.reset();
	}

	/**
	 * The old item is told it is inactive before the new one is told it is active.
	 */
	public void setCurrentView(IGalleryEventHandler newItem) {
		if (mCurrentView != null)
			mCurrentView.notifyItemInactive();
		mCurrentView = newItem;
		mCurrentView.notifyItemActive();
	}
}
