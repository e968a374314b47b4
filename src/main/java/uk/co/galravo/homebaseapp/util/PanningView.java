/*
 * PanningView draws through its own matrix (ScaleType.MATRIX) and recomputes that matrix in pan
 * whenever the bitmap, the size or the animation progress changes. startPanning runs a linear
 * 0-to-1 ValueAnimator, and each frame maps the animated value to a translation. fraction
 * remembers the last progress so that a resize redraws at the same point.
 */
package uk.co.galravo.homebaseapp.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Shows its bitmap scaled to cover the view and pans it slowly from one edge to the other. The
 * listener hears onFinishing FINISHING_OFFSET ms before the pan ends, time enough for a
 * cross-fade.
 */
public class PanningView extends ImageView {

	private static final long PANNING_DURATION = 20000;
	/**
	 * With a 20 s pan, onFinishing fires once play time reaches 18 s.
	 */
	private static final long FINISHING_OFFSET = 2000;

	public interface PanningViewListener {
		void onFinishing();
	}

	private final Matrix matrix = new Matrix();
	private Bitmap bitmap;
	private PanningViewListener listener;
	private ValueAnimator animator;
	private float fraction;
	/**
	 * Reset at each startPanning, so the listener is called at most once per run.
	 */
	private boolean finishingNotified;

	public PanningView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public PanningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setPanningViewListener(PanningViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		// A new bitmap always starts at the first edge (fraction 0), even while an animation is
		// running.
		pan(0);
	}

	public Bitmap getImageBitmap() {
		return bitmap;
	}

	public void startPanning() {
		// Cancels any running animator first, so only one pan drives the matrix at a time.
		stopPanning();
		finishingNotified = false;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(PANNING_DURATION);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pan((Float) animation.getAnimatedValue());
				if (!finishingNotified && animation.getCurrentPlayTime() >= PANNING_DURATION - FINISHING_OFFSET) {
					finishingNotified = true;
					if (listener != null)
						listener.onFinishing();
				}
			}
		});
		animator.start();
	}

	public void stopPanning() {
		if (animator != null) {
			// cancel() stops the updates, so onFinishing is not called for a pan stopped before 18
			// s.
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize keeps the current progress and rescales to the new size.
		pan(fraction);
	}

	private void pan(float fraction) {
		this.fraction = fraction;
		int w = getWidth(), h = getHeight();
		// Until the view has a size or a bitmap, only the fraction is kept; the matrix is applied
		// later from onSizeChanged.
		if (bitmap == null || w == 0 || h == 0)
			return;
		// The larger of the two ratios makes the image cover the view. For example, a 1080×1920
		// view and a 2000×1000 bitmap give max(0.54, 1.92) = 1.92, so the image is drawn at
		// 3840×1920.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.reset();
		matrix.setScale(scale, scale);
		// Moves by the overflow times the fraction. In that example the x overflow is 2760, so x
		// goes from 0 to −2760 and the right edge comes into view, while y stays 0.
		matrix.postTranslate(-(bitmap.getWidth() * scale - w) * fraction, -(bitmap.getHeight() * scale - h) * fraction);
		setImageMatrix(matrix);
	}
}
