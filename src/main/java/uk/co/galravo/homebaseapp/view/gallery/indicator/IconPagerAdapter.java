package uk.co.galravo.homebaseapp.view.gallery.indicator;

/**
 * Adapter that supplies the icons and margins for the page indicator.
 */
public interface IconPagerAdapter {
    /**
     * Returns the icon's resource id for the page at this position.
     *
     * @param index position of the page
     * @return id of the drawable resource
     */
	int getIconResId(int index);

	/**
	 * Returns the horizontal margin, in pixels, for the indicator at this page position.
	 */
	int getHorizontalMargin(int pos);
    
    // From PagerAdapter
    int getCount();
}
