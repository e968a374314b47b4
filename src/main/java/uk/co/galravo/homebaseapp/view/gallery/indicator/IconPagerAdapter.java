package uk.co.galravo.homebaseapp.view.gallery.indicator;

/**
 * Адаптер, предоставляющий иконки и отступы для индикатора страниц.
 */
public interface IconPagerAdapter {
    /**
     * Возвращает идентификатор ресурса иконки для страницы в данной позиции.
     *
     * @param index позиция страницы
     * @return идентификатор drawable-ресурса
     */
	int getIconResId(int index);

	/**
	 * Returns the horizontal margin, in pixels, for the indicator at this page position.
	 */
	int getHorizontalMargin(int pos);
    
    // From PagerAdapter
    int getCount();
}
