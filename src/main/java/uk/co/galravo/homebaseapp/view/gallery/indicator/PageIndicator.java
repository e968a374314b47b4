package uk.co.galravo.homebaseapp.view.gallery.indicator;

import android.support.v4.view.ViewPager;

/**
 * Interface of a pager indicator.
 * <p>
 * It extends {@link ViewPager.OnPageChangeListener}, so that it can
 * listen to page change events.
 * <p>
 * The pager indicator works with a {@link ViewPager} through
 * {@link #setViewPager(ViewPager)} or {@link #setViewPager(ViewPager,int)}.
 * The indicator must also be called when the {@link ViewPager}'s adapter has another
 * number of pages, so that the indicator changes its state to match.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Updates the pager.
     * <p>
     * Called when the {@link ViewPager} has more or fewer pages.
     */
    void notifyDataSetChanged();

    /**
     * Tells the indicator to change its state for a change of position
     * in the ViewPager.
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Sets a listener, so that the pager's events can be listened to.
     *
     * @param listener {@link ViewPager.OnPageChangeListener}
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Tells the indicator to update from its current position in the
     * {@link ViewPager}. Must be called whenever the adapter
     * has changed or the position has moved.
     *
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Tells the indicator to update from a given position in the
     * {@link ViewPager}.
     *
     * @param view
     * @param initialPosition 
     */
    void setViewPager(ViewPager view, int initialPosition);
}
