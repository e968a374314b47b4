package uk.co.galravo.homebaseapp.view.gallery.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uk.co.galravo.homebaseapp.model.media.Content;

/**
 * Pager adapter over a list of Content items, one page each. Subclasses build the page views in
 * instantiateItem and add them to the container.
 */
public abstract class HBBasePagerAdapter extends PagerAdapter {

    protected final Context mContext;
    protected final List<Content> mResources;

    public HBBasePagerAdapter(Context context, List<Content> resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
