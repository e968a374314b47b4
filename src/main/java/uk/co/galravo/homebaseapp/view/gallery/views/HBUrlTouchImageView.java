package uk.co.galravo.homebaseapp.view.gallery.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.galravo.homebaseapp.view.gallery.IGalleryEventHandler;

/**
 * Gallery page showing an image from a URL, fitted to the view. Pinch zooms (up to MAX_ZOOM
 * times the fitted size), double tap toggles zoom, and a drag pans while zoomed. The pager gets
 * the touches unless the image is zoomed and can still pan in the drag's direction.
 */
public class HBUrlTouchImageView extends ImageView implements IGalleryEventHandler {

	private static final float MAX_ZOOM = 3f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix matrix = new Matrix();
	private final RectF bounds = new RectF();
	private float baseScale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public HBUrlTouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed())
					reset();
				else
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed() && !scaleDetector.isInProgress()) {
					matrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	public void setUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Null while ImageView's constructor runs, before this class's fields are set.
		if (matrix != null)
			reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private float zoom() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X] / baseScale;
	}

	private boolean isZoomed() {
		return zoom() > 1.01f;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float current = zoom();
		float target = Math.max(1f, Math.min(current * factor, MAX_ZOOM));
		matrix.postScale(target / current, target / current, focusX, focusY);
		applyMatrix();
	}

	private RectF imageBounds() {
		Drawable d = getDrawable();
		bounds.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matrix.mapRect(bounds);
		return bounds;
	}

	/** Centres the image along an axis where it is smaller than the view, else closes any gap. */
	private void applyMatrix() {
		RectF r = imageBounds();
		matrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	/** True when the image cannot pan further in the direction of a horizontal drag of dx. */
	private boolean atEdge(float dx) {
		RectF r = imageBounds();
		if (dx > 0)
			return r.left >= -1;
		if (dx < 0)
			return r.right <= getWidth() + 1;
		return false;
	}

	@Override
	public boolean handleOnTouchEvent(MotionEvent event, float[] xy) {
		return true;
	}

	@Override
	public boolean handleOnInterceptTouchEvent(MotionEvent event, float[] xy) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			return true;
		if (event.getPointerCount() > 1 || scaleDetector.isInProgress())
			return false;
		return !isZoomed() || (xy != null && atEdge(xy[0]));
	}

	@Override
	public void reset() {
		Drawable d = getDrawable();
		matrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			baseScale = Math.min(getWidth() / (float) d.getIntrinsicWidth(),
					getHeight() / (float) d.getIntrinsicHeight());
			matrix.setScale(baseScale, baseScale);
		} else {
			baseScale = 1f;
		}
		applyMatrix();
	}

	@Override
	public void notifyItemInactive() {
		reset();
	}

	@Override
	public void notifyItemActive() {
	}
}
