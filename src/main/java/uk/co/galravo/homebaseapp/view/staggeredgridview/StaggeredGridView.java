/*
 * Shows every adapter view as a child, placed in columns and scrolled vertically through the
 * view's own scrollY. onMeasure chooses each child's start column as the run of span columns whose
 * lowest bottom is highest up, measures the child to that width, and stores its left and top in
 * lefts and tops; onLayout then places children from those arrays. onMeasure also records
 * contentHeight, which limits scrollTo. Touches become a drag once they move past touch slop, a
 * fling run by the Scroller and stepped in computeScroll, or a tap matched against child bounds.
 * The observer, registered while an adapter is set and the view is not detached, rebuilds all
 * children on any data change.
 */
package uk.co.galravo.homebaseapp.view.staggeredgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Vertically scrolling grid of columns in which each item goes below the shortest column it fits
 * in. An item whose LayoutParams.span is the column count spans the full width. Every adapter
 * view is kept as a child and measured; the lists shown here are short.
 */
public class StaggeredGridView extends ViewGroup {

	/**
	 * Called for a tap that did not become a drag, with the tapped child's index as position and
	 * the adapter's id for that index.
	 */
	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	/**
	 * checkLayoutParams accepts only this type, so addView converts other params through
	 * generateLayoutParams with span 1; onMeasure relies on this when it casts.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** Number of columns the item covers. */
		public int span = 1;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private ListAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private int columnCount = 2;
	private int itemMargin;
	/**
	 * Left and top of each child from the last onMeasure, indexed like the children; both arrays
	 * are rebuilt on every measure.
	 */
	private int[] lefts = new int[0];
	private int[] tops = new int[0];
	/**
	 * Padded height of all columns from the last onMeasure, which maxScroll uses to bound
	 * scrolling.
	 */
	private int contentHeight;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private float downX;
	private float downY;
	private float lastY;
	/**
	 * Set once a move passes touch slop or a down lands on a running fling; while set,
	 * onInterceptTouchEvent takes events from the children.
	 */
	private boolean dragging;
	/**
	 * Tracks whether observer is registered with the current adapter, so it is never registered or
	 * unregistered twice.
	 */
	private boolean observing;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
	}

	public void setItemMargin(int marginPixels) {
		itemMargin = marginPixels;
		requestLayout();
	}

	/**
	 * Counts below 1 become 1, so onMeasure always has a column and columnLeft never divides by
	 * zero.
	 */
	public void setColumnCount(int count) {
		columnCount = Math.max(1, count);
		requestLayout();
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Unregisters before the field changes, because observe acts on whatever adapter the field
	 * holds at that moment.
	 */
	public void setAdapter(ListAdapter adapter) {
		observe(false);
		this.adapter = adapter;
		observe(true);
		scrollTo(0, 0);
		populate();
	}

	/**
	 * Does nothing without an adapter or when already in the requested state.
	 */
	private void observe(boolean on) {
		if (adapter != null && on != observing) {
			if (on)
				adapter.registerDataSetObserver(observer);
			else
				adapter.unregisterDataSetObserver(observer);
			observing = on;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		observe(true);
		// Children are rebuilt only when none remain, as after onDetachedFromWindow let them go.
		if (getChildCount() == 0)
			populate();
	}

	/**
	 * Stops following the adapter and lets go of its views, so a new grid on the same adapter (after
	 * the fragment's view is rebuilt) can take them.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		observe(false);
		detachAllViewsFromParent();
	}

	private void populate() {
		removeAllViews();
		if (adapter != null) {
			// A null convertView is passed, so every position gets a fresh view and child index
			// equals adapter position.
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				// The adapter's views may still sit in an older grid that is animating out
				if (child.getParent() instanceof ViewGroup)
					((ViewGroup) child.getParent()).removeView(child);
				addView(child);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cols = columnCount;
		// Width is the spec size in every measure mode.
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int[] bottoms = new int[cols];
		int count = getChildCount();
		lefts = new int[count];
		tops = new int[count];
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Span is clamped to 1..cols, so a span larger than the column count fills the full
			// width.
			int span = Math.min(Math.max(lp.span, 1), cols);
			// The start column whose covered columns end highest.
			int start = 0;
			int top = Integer.MAX_VALUE;
			for (int c = 0; c + span <= cols; c++) {
				int t = 0;
				for (int k = c; k < c + span; k++)
					t = Math.max(t, bottoms[k]);
				// Strictly less, so on ties the leftmost start column wins.
				if (t < top) {
					top = t;
					start = c;
				}
			}
			int left = columnLeft(start, contentWidth);
			int childWidth = columnLeft(start + span, contentWidth) - itemMargin - left;
			// A fixed lp.height is exact; any other height lets the child choose its own.
			int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(childWidth, 0), MeasureSpec.EXACTLY), heightSpec);
			lefts[i] = left;
			tops[i] = getPaddingTop() + top;
			// Each covered column's bottom includes a trailing margin, so the next item there sits
			// one margin lower.
			for (int k = start; k < start + span; k++)
				bottoms[k] = top + child.getMeasuredHeight() + itemMargin;
		}
		int used = 0;
		for (int b : bottoms)
			used = Math.max(used, b);
		// Drops the last trailing margin; with no children used is 0 and only padding remains.
		contentHeight = getPaddingTop() + Math.max(used - itemMargin, 0) + getPaddingBottom();
		// Under UNSPECIFIED the grid takes its content height; otherwise it takes the given size
		// and scrolls when the content is taller.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? contentHeight
				: MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/** Left edge of a column; column columnCount is the right edge plus one margin. */
	private int columnLeft(int column, int contentWidth) {
		// Multiplying before dividing spreads rounding over columns; with 2 columns, margin 10 and
		// content width 300 this gives 0, 155 and 310, so each column's child is 145 wide and a
		// full-span child 300.
		return getPaddingLeft() + column * (contentWidth + itemMargin) / columnCount;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Also stops at tops.length in case the children changed after the last measure.
		for (int i = 0; i < getChildCount() && i < tops.length; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
				child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(),
						tops[i] + child.getMeasuredHeight());
		}
		// Re-clamps the current offset, because content or view height may have changed.
		scrollTo(0, getScrollY());
	}

	private int maxScroll() {
		return Math.max(0, contentHeight - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps x at 0 and y within 0..maxScroll; with content 1200 and height 800, a request for
		// 500 becomes 400.
		super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
	}

	@Override
	public void computeScroll() {
		// Runs during drawing; each step moves to the fling's current y and asks for another frame
		// until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Children keep the down and small moves; once a drag starts the grid takes the rest of
		// the gesture.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			if (dragging) {
				// A finger moving up makes lastY minus y positive and scrolls the content up.
				scrollTo(0, getScrollY() + (int) (lastY - ev.getY()));
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity in pixels per second, capped at the maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// Negated because a downward finger velocity must lower scrollY; the fling
					// stays within 0..maxScroll.
					scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
					postInvalidateOnAnimation();
				}
			} else {
				// Adding scrollY turns the down point into the layout coordinates clickAt compares
				// with child bounds; x needs no shift because nothing scrolls sideways.
				clickAt(downX, downY + getScrollY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		lastY = downY;
		// A touch during a fling stops it and continues as a drag.
		dragging = !scroller.isFinished();
		scroller.abortAnimation();
	}

	private void startDragIfMoved(MotionEvent ev) {
		// Only vertical movement starts a drag; ancestors are then told not to intercept the rest
		// of the gesture.
		if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
			dragging = true;
			lastY = ev.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Recycles the tracker, so track obtains a new one for the next gesture.
	 */
	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Takes the first visible child containing the point; a hit with no listener or adapter still
	 * ends the search without a click.
	 */
	private void clickAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				if (onItemClickListener != null && adapter != null) {
					playSoundEffect(SoundEffectConstants.CLICK);
					onItemClickListener.onItemClick(this, child, i, adapter.getItemId(i));
				}
				return;
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Default children span one column at full width and their own height.
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
}
