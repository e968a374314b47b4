/*
 * Changes layout params each frame rather than scaling the drawing, so the surrounding layout
 * reflows as the view grows or shrinks.
 */
package uk.co.galravo.homebaseapp.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from its current height to the target height.
 */
public class ResizeAnimation extends Animation {

	private static final long DURATION = 400;

	private final View view;
	private final int startHeight;
	private final int targetHeight;

	public ResizeAnimation(View view, int targetHeight) {
		this.view = view;
		// The start height is read when the animation is built, so the view must already be laid
		// out; before layout getHeight() is 0.
		this.startHeight = view.getHeight();
		this.targetHeight = targetHeight;
		setDuration(DURATION);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear blend: from 100 to 300 at interpolatedTime 0.5 gives 200.
		view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the animation system that layout bounds change on each frame.
		return true;
	}
}
