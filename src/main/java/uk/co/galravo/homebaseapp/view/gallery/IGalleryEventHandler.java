/*
 * Contract for a gallery item: it filters touch events with their offset, resets, and is told when
 * it becomes active or inactive.
 */
package uk.co.galravo.homebaseapp.view.gallery;

import android.view.MotionEvent;

public interface IGalleryEventHandler {
	boolean handleOnTouchEvent(MotionEvent event, float[] xy);

	boolean handleOnInterceptTouchEvent(MotionEvent event, float[] xy);

	void reset();

	void notifyItemInactive();

	void notifyItemActive();
}
