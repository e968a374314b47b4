package uk.co.galravo.homebaseapp.view.gallery.indicator;

import android.support.v4.view.ViewPager;

/**
 * Интерфейс индикатора пейджера.
 * <p>
 * Это расширение {@link ViewPager.OnPageChangeListener}, что дает возможность
 * слушать события изменения страницы.
 * <p>
 * Индикатор пейджера работает с {@link ViewPager} с помощью метода
 * {@link #setViewPager(ViewPager)} или {@link #setViewPager(ViewPager,int)}.
 * Кроме того, индикатор должен быть вызван, если адаптер {@link ViewPager} имеет другое
 * кол-во страниц. Что-бы индикатор изменил состояние соответственно типу позиции.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Обновляет пейджер.
     * <p>
     * Вызывается, если {@link ViewPager} имеет больше или меньше страниц.
     */
    void notifyDataSetChanged();

    /**
     * Сообщает индикатору изменить ситуацию в зависимости от изменения позиции
     * в ViewPager.
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Назначает слушателя, чтоб можно было слушать события пейджера.
     *
     * @param listener {@link ViewPager.OnPageChangeListener}
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Сообщает пейджеру на обновление с его текущей позиции в
     * {@link ViewPager}. Должен вызываться всякий раз, когда адаптер
     * измененен, или позиция сменена.
     *
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Сообщает индикатору обновить, из конкретной позиции во
     * {@link ViewPager}.
     *
     * @param view
     * @param initialPosition 
     */
    void setViewPager(ViewPager view, int initialPosition);
}
