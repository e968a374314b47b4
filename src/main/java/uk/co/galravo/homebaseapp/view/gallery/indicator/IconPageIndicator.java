/*
 * IconPageIndicator becomes the pager's page-change listener. It keeps the icon row and
 * selectedIndex in step with the pager, then forwards every callback to the listener set on it.
 * notifyDataSetChanged rebuilds the icon row from the adapter, so it must be called again when the
 * page count or icons change.
 */
package uk.co.galravo.homebaseapp.view.gallery.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons, one per page, from the pager's IconPagerAdapter. The current page's icon is
 * selected and fully opaque; the others are faded.
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Opacity of icons that are not selected.
     */
    private static final float UNSELECTED_ALPHA = 0.4f;

    private final LinearLayout iconsLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Kept across rebuilds so the selection survives notifyDataSetChanged.
     */
    private int selectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        iconsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(iconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view)
            return;
        // Only one pager drives the indicator; the old pager loses its listener. The new pager's
        // previous listener is replaced, so other code should listen through this indicator.
        if (viewPager != null)
            viewPager.setOnPageChangeListener(null);
        viewPager = view;
        view.setOnPageChangeListener(this);
        // The pager must already have an adapter that is an IconPagerAdapter. Otherwise the cast
        // in notifyDataSetChanged fails, or the null adapter throws.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        iconsLayout.removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The adapter's margin is applied on both sides of that icon.
            lp.leftMargin = lp.rightMargin = adapter.getHorizontalMargin(i);
            iconsLayout.addView(icon, lp);
        }
        // Clamps the old selection into the new range: with selection 5 and 3 pages it becomes 2.
        // With 0 pages it becomes max(0, −1) = 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, adapter.getCount() - 1));
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        selectedIndex = item;
        // The pager is moved as well, so calling this from outside changes the page too.
        viewPager.setCurrentItem(item);
        for (int i = 0; i < iconsLayout.getChildCount(); i++) {
            final View icon = iconsLayout.getChildAt(i);
            boolean selected = i == item;
            icon.setSelected(selected);
            icon.setAlpha(selected ? 1f : UNSELECTED_ALPHA);
            if (selected) {
                // Posted so the scroll runs after layout, when the icon's left edge and width are
                // known.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Centres the selected icon. In a 1000 px wide view, an icon 100 px wide
                        // at left 900 gives a scroll to 900 − 450 = 450.
                        smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The icons are updated before the outside listener hears of the new page.
        setCurrentItem(position);
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
