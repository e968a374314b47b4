/*
 * Exposes ScrollView's scroll callback through a settable listener, which may be null.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each new scroll offset to its listener.
 */
public class MyScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(int x, int y);
	}

	private ScrollViewListener scrollListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollViewListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first so its own scroll handling is done before the listener hears
		// it. Only the new x and y are passed on; the old offsets are dropped.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
			scrollListener.onScrollChanged(l, t);
	}
}
