/*
 * HeaderFooterGridView wraps the caller's adapter in FixedViewsAdapter, which maps every grid
 * position to a header cell, an item, a padding cell or a footer cell. Headers and footers sit in
 * FullWidthFrames that measure as wide as the whole grid, and the remaining cells of their row are
 * invisible Placeholders. The column count is copied into the wrapper at setAdapter and checked
 * again after each measure, because auto-fit grids only learn it during layout. Adding or removing
 * a header or footer notifies the wrapper so the grid rebuilds its rows.
 */
package uk.co.galravo.homebaseapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header rows above the items and footer rows below them. Each header
 * or footer row takes getNumColumns() adapter positions: the view itself, then empty
 * placeholders. The last item row is padded with placeholders before the footers.
 */
public class HeaderFooterGridView extends GridView {

	private final List<FrameLayout> headers = new ArrayList<FrameLayout>();
	private final List<FrameLayout> footers = new ArrayList<FrameLayout>();
	private FixedViewsAdapter wrapper;
	/** Set from the XML attribute during GridView's constructor, so it has no initializer. */
	private int requestedColumns;

	public HeaderFooterGridView(Context context) {
		super(context);
	}

	public HeaderFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	private int columns() {
		// getNumColumns may not be positive before the first layout. In that case the last
		// requested count is used, and 1 if none is positive either.
		if (getNumColumns() > 0)
			return getNumColumns();
		return requestedColumns > 0 ? requestedColumns : 1;
	}

	public void addHeaderView(View v) {
		headers.add(frame(v));
		changed();
	}

	public void addFooterView(View v) {
		footers.add(frame(v));
		changed();
	}

	public boolean removeHeaderView(View v) {
		return remove(headers, v);
	}

	public boolean removeFooterView(View v) {
		return remove(footers, v);
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	/**
	 * Destroys the web views shown as headers and footers.
	 */
	public void destroy() {
		// Headers and footers are copied into one list first, so both are handled in a single
		// pass.
		List<FrameLayout> all = new ArrayList<FrameLayout>(headers);
		all.addAll(footers);
		for (FrameLayout f : all) {
			View v = f.getChildAt(0);
			// Only each frame's first child is checked, which is the view that frame() added.
			if (v instanceof CustomWebViewWrapper)
				((CustomWebViewWrapper) v).getWebView().destroy();
			else if (v instanceof WebView)
				((WebView) v).destroy();
		}
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// A null adapter clears the grid. Otherwise the wrapper starts with the current column
		// count.
		wrapper = adapter == null ? null : new FixedViewsAdapter(adapter);
		if (wrapper != null)
			wrapper.numColumns = columns();
		super.setAdapter(wrapper);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measuring can change the column count, for example with auto-fit. Notifying the adapter
		// rebuilds the rows with header, padding and footer cells for the new count.
		if (wrapper != null && wrapper.numColumns != columns()) {
			wrapper.numColumns = columns();
			wrapper.notifyDataSetChanged();
		}
	}

	private FrameLayout frame(View v) {
		FrameLayout frame = new FullWidthFrame(getContext());
		// A view without layout params gets full width and wrapped height inside its frame.
		if (v.getLayoutParams() == null)
			frame.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		else
			frame.addView(v);
		return frame;
	}

	private boolean remove(List<FrameLayout> frames, View v) {
		for (FrameLayout f : frames) {
			// Frames are matched by the identity of their first child, and a null view never
			// matches. Only the first match is removed.
			if (v != null && f.getChildAt(0) == v) {
				frames.remove(f);
				f.removeView(v);
				changed();
				return true;
			}
		}
		return false;
	}

	private void changed() {
		if (wrapper != null)
			wrapper.notifyDataSetChanged();
	}

	/** Measures itself as wide as the grid's content, although the grid gives it one cell. */
	private class FullWidthFrame extends FrameLayout {
		FullWidthFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderFooterGridView.this.getMeasuredWidth() - HeaderFooterGridView.this.getPaddingLeft()
					- HeaderFooterGridView.this.getPaddingRight();
			// The frame is never made narrower than the cell the grid offers.
			width = Math.max(width, MeasureSpec.getSize(widthMeasureSpec));
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Fills the rest of a row. GridView places the next row below the last view of a row, so it
	 * takes the height of the row's first view (the header or footer, or the last item).
	 */
	private class Placeholder extends View {
		View reference;

		Placeholder(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width comes from the cell. The height is 0 until a reference view is set.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					reference == null ? 0 : reference.getMeasuredHeight());
		}
	}

	private class FixedViewsAdapter extends BaseAdapter {
		final android.widget.ListAdapter inner;
		/**
		 * Stays 1 until setAdapter or onMeasure assigns the real count.
		 */
		int numColumns = 1;
		View lastItemView;

		FixedViewsAdapter(android.widget.ListAdapter inner) {
			this.inner = inner;
		}

		private int headerCells() {
			return headers.size() * numColumns;
		}

		private int paddedItems() {
			int n = inner.getCount();
			// Items are padded to a full row only when footers follow. For example, 7 items in 3
			// columns become 7 + 3 − 7 % 3 = 9, or stay 7 when there are no footers.
			if (footers.isEmpty() || n % numColumns == 0)
				return n;
			return n + numColumns - n % numColumns;
		}

		/** Index into the inner adapter, or -1 for header, footer and placeholder cells. */
		private int itemIndex(int position) {
			int i = position - headerCells();
			return i >= 0 && i < inner.getCount() ? i : -1;
		}

		/** The header or footer frame whose row holds this position, or null. */
		private FrameLayout frameFor(int position) {
			// Header positions map to a header by row. Positions after the padded items map to
			// footers, and padding cells return null.
			if (position < headerCells())
				return headers.get(position / numColumns);
			int f = position - headerCells() - paddedItems();
			return f >= 0 ? footers.get(f / numColumns) : null;
		}

		private boolean isRowStart(int position) {
			// Header rows are counted from position 0, and footer rows from the first footer cell.
			return position < headerCells() ? position % numColumns == 0
					: (position - headerCells() - paddedItems()) % numColumns == 0;
		}

		@Override
		public int getCount() {
			// For example, 2 headers, 7 items and 1 footer in 3 columns give 6 + 9 + 3 = 18
			// positions.
			return headerCells() + paddedItems() + footers.size() * numColumns;
		}

		@Override
		public Object getItem(int position) {
			int i = itemIndex(position);
			return i < 0 ? null : inner.getItem(i);
		}

		@Override
		public long getItemId(int position) {
			int i = itemIndex(position);
			return i < 0 ? -1 : inner.getItemId(i);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header, footer and placeholder cells are all disabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int i = itemIndex(position);
			return i >= 0 && inner.isEnabled(i);
		}

		@Override
		public int getViewTypeCount() {
			// One extra type, numbered inner.getViewTypeCount(), is used for placeholders, which
			// can then be recycled among themselves.
			return inner.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int i = itemIndex(position);
			if (i >= 0)
				return inner.getItemViewType(i);
			FrameLayout frame = frameFor(position);
			// Header and footer frames are never recycled into another position, so each one stays
			// attached to its own row.
			if (frame != null && isRowStart(position))
				return AdapterView.ITEM_VIEW_TYPE_IGNORE;
			return inner.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int i = itemIndex(position);
			if (i >= 0) {
				View v = inner.getView(i, convertView, parent);
				// The last item's view is remembered so the padding cells after it copy its
				// height.
				if (i == inner.getCount() - 1)
					lastItemView = v;
				return v;
			}
			FrameLayout frame = frameFor(position);
			if (frame != null && isRowStart(position))
				return frame;
			// A recycled Placeholder is reused and only its reference is updated.
			Placeholder p = convertView instanceof Placeholder ? (Placeholder) convertView
					: new Placeholder(parent.getContext());
			p.reference = frame != null ? frame : lastItemView;
			return p;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Registering on the inner adapter as well means a change to the caller's data
			// refreshes the wrapped grid too.
			super.registerDataSetObserver(observer);
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			inner.unregisterDataSetObserver(observer);
		}
	}
}
