/*
 * Shows a grid of subcategory tiles built from a serialized Category list passed in the arguments,
 * with one espot web view added as the grid header and another as the footer. onCreateView returns
 * the cached view when the orientation is unchanged and the view has no parent; otherwise it
 * inflates a new one and runs setupView, which wires click handling, creates and loads both
 * espots, then sets the adapter. Espot failures, reported through a loader's onError or through
 * OnEventWebViewError on the EventBus (registered from onStart to onStop), remove the matching web
 * view from the grid. Tile images request a pixel size worked out once from the screen and cached
 * in biggest.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.OnEventWebViewError;
import uk.co.galravo.homebaseapp.event.OnEventWebViewHeightSet;
import uk.co.galravo.homebaseapp.model.ContentResponse;
import uk.co.galravo.homebaseapp.model.category.Category;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Espot2PlacementMapper;
import uk.co.galravo.homebaseapp.util.EspotManager;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;
import uk.co.galravo.homebaseapp.view.HeaderFooterGridView;

public class SubCategoryListerFragment extends BaseSearchFragment {

    public static final String ArgCategoryId = "CategoryId";
    public static final String ArgCategoryName = "CategoryName";
    public static final String BundleSubcatData = "SubcatData";

    /**
     * Column counts used only to size image requests in transformUrl, one for portrait and one for
     * landscape.
     */
    private static final int CColumnCountLandscape = 3;
    private static final int CColumnCountPortrait = 2;
    /**
     * Espot id templates filled with the device-type string and the category id; device type X and
     * id 42 give "sa_X_42_top".
     */
    private static final String ESPOT_ID_TOP = "sa_%s_%s_top";
    private static final String ESPOT_ID_BOTTOM = "sa_%s_%s_bottom";
    private static final String PLACEMENT_PARAM_CATEGORY = "&categoryId=";

    private View mView;
    private HeaderFooterGridView mListView;
    private SubCategoryAdapter mAdapter;
    private CustomWebViewWrapper mWebViewTop;
    private CustomWebViewWrapper mWebViewBottom;

    /**
     * Categories behind both the adapter and the click handler, which index into it directly.
     */
    private ArrayList<Category> initialData;
    private Context context;
    /**
     * Orientation the current mView was inflated for; onCreateView compares against it before
     * reusing mView.
     */
    private int orientation;
    /**
     * Cached pixel size for tile image requests; -1 means not yet computed, and 0 makes
     * transformUrl return the URL with no size parameters.
     */
    private int biggest = -1;

    /**
     * Shared by all tiles: cached in memory and on disk, with the view reset before each load so a
     * recycled tile does not keep an old image.
     */
    static final DisplayImageOptions uILOptions
            = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        // Unchecked cast; the list must be stored as an ArrayList of Category under
        // BundleSubcatData.
        initialData = (ArrayList<Category>) args.getSerializable(BundleSubcatData);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The cached view is returned only when the orientation matches and it has no parent. If
        // it still has a parent, its web views are destroyed and a new view is inflated below.
        if (mView != null && orientation == getResources().getConfiguration().orientation) {
            if (mView.getParent() == null)
                return mView;
            if (mListView != null) {
                //destroy the webviews
                mListView.destroy();
            }
        }

        // Recorded before inflating so the next onCreateView can match against it.
        orientation = getResources().getConfiguration().orientation;

        mView = inflater.inflate(R.layout.subcategory_fragment, null);

        setupView();

        return mView;
    }

    /**
     * Header and footer are added and their loads started before the adapter is set.
     */
    public void setupView() {

        mAdapter = new SubCategoryAdapter();

        mListView = (HeaderFooterGridView) mView.findViewById(R.id.subcategory_grid);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Grid positions count each header as a full row of cells, so the position is
                // shifted before indexing initialData.
                Category cat = initialData.get(getCorrectPosition(position));
                AnalyticsHelper.INSTANCE.getAnalytics().getInfo().setCurrentCategory(cat.getTitle(), cat.getWebId());
                fragmentController.productCategorySelected(cat.getTitle(), cat.getId());
            }

            // With one header and two columns, position 5 maps to 5 - 1*2 = 3.
            private int getCorrectPosition(int position){
                return position - (mListView.getHeaderViewCount() * mListView.getNumColumns());
            }

        });

        //prepare webviews
        mWebViewTop = new CustomWebViewWrapper(getActivity());
        mWebViewBottom = new CustomWebViewWrapper(getActivity());

        //add views to gridview
        mListView.addHeaderView(mWebViewTop);
        mListView.addFooterView(mWebViewBottom);

        //fetch espots
        loadHeader();
        loadFooter();

        //set adapter
        setAdapter();
    }

    /** Load the header espot */
    private void loadHeader() {

        // Only errors are handled; on error the header web view is dropped from the grid.
        OnResponseListener<ContentResponse> responseListener = new OnResponseListener<ContentResponse>() {

            @Override
            public void onResponse(ContentResponse contentResponse) {
                //nothing to do here
            }

            @Override
            public void onError(ContentResponse contentResponse) {
                // The detached check comes first because getActivity() returns null once the
                // fragment is detached. The removal is posted to the UI thread.
                if(!detached) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //remove the webview
                            mListView.removeHeaderView(mWebViewTop);
                        }
                    });
                }
            }

        };

        // The observer is set before the load starts.
        mWebViewTop.setClientObserver(new EspotObserver(fragmentController));
        Espot2PlacementMapper.PlacementInfo info
                = new EspotManager().loadEspotWithParameters(getActivity(), mWebViewTop,
                String.format(ESPOT_ID_TOP,
                        getString(R.string.espot_device_type),
                        getCategoryId()),
                getPlacementParameters(),
                responseListener);

        // A new placement wraps its content height; otherwise a fixed tablet or phone height is
        // applied.
        if(info.isNew)
            mWebViewTop.setHeightToWrap();
        else
            mWebViewTop.setHeight((Utils.isTablet()? Constants.ESPOT_SUBCATEGORY_TOP_HEIGHT_TABLET : Constants.ESPOT_SUBCATEGORY_TOP_HEIGHT_PHONE));
    }

    /** Load the footer espot */
    private void loadFooter() {

        // Same pattern as loadHeader, but an error removes the footer web view.
        OnResponseListener<ContentResponse> responseListener = new OnResponseListener<ContentResponse>() {

            @Override
            public void onResponse(ContentResponse contentResponse) {
                //nothing to do here
            }

            @Override
            public void onError(ContentResponse contentResponse) {
                if(!detached) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //remove the webview
                            mListView.removeFooterView(mWebViewBottom);
                        }
                    });
                }
            }

        };

        mWebViewBottom.setClientObserver(new EspotObserver(fragmentController));
        Espot2PlacementMapper.PlacementInfo info =
                new EspotManager().loadEspotWithParameters(getActivity(), mWebViewBottom,
                        String.format(ESPOT_ID_BOTTOM,
                                getString(R.string.espot_device_type),
                                getCategoryId()),
                        getPlacementParameters(), responseListener);

        if(info.isNew)
            mWebViewBottom.setHeightToWrap();
        else
            mWebViewBottom.setHeight((Utils.isTablet()? Constants.ESPOT_SUBCATEGORY_BOTTOM_HEIGHT_TABLET : Constants.ESPOT_SUBCATEGORY_BOTTOM_HEIGHT_PHONE));
    }

    private void setAdapter() {
        // setupView also runs from onConfigurationChanged, and the grid change is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.setAdapter(mAdapter);
            }
        });
    }

    /**
     * Category id 42 yields "&categoryId=42"; with no id argument the result is "&categoryId=".
     */
    private String getPlacementParameters() {
        return PLACEMENT_PARAM_CATEGORY + getCategoryId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Old web views are destroyed before their layout is replaced.
        if (mListView != null)
            mListView.destroy();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is rebuilt inside the fragment's existing root view, not by recreating the
        // fragment.
        populateViewForOrientation(inflater, (ViewGroup) this.getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        // When inflate is given a root, it returns that root, so mView becomes the fragment's own
        // view and setupView searches it for the grid.
        mView = inflater.inflate(R.layout.subcategory_fragment, viewGroup);
        setupView();
    }

    @Override
    public void onStart() {
        super.onStart();

        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BROWSE);
        // Paired with the unregister in onStop, so events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private String getCategoryId() {
        return getStrArg(ArgCategoryId);
    }

    /**
     * A missing bundle and a missing key both yield "".
     */
    private String getStrArg(String key) {
        Bundle args = getArguments();
        if (args != null)
            return args.getString(key, "");
        return "";
    }

    /**
     * Redraws the grid after a web view reports its height, so cells lay out again around the
     * resized header or footer.
     */
    public synchronized void onEvent(OnEventWebViewHeightSet ev) {
        mListView.invalidateViews();
    }

    /**
     * The event carries the failing web view. Removing it as both header and footer covers
     * whichever slot it holds.
     */
    public void onEvent(final OnEventWebViewError ev) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.removeHeaderView(ev.getWebView());
                mListView.removeFooterView(ev.getWebView());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Relies on setupView having run, since mListView is only assigned there.
        mListView.destroy();
        super.onDestroy();
    }

    private class SubCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count covers categories only; header and footer are added separately through the
            // grid.
            return initialData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so item data must be read from initialData by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public synchronized View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.subcategory_tile, null);

                viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.subcategory_title),
                        (ImageView) convertView.findViewById(R.id.subcategory_image));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Category cat = initialData.get(position);

            viewHolder.title.setText(cat.getTitle());
            viewHolder.img.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(transformUrl(cat.getThumbnail()), viewHolder.img, uILOptions);

            return convertView;
        }

        /**
         * Rewrites the thumbnail URL to request a square image sized for one tile. It returns the
         * URL unchanged while no activity is attached.
         */
        private String transformUrl(String value) {

            Activity activity = getActivity();

            if(activity == null)
                return value;

            String url = value;

            //calculate image size based on screen width
            if (biggest == -1) {

                Point size = new Point();
                // getRealSize reports the full display, including system bars.
                activity.getWindowManager().getDefaultDisplay().getRealSize(size);

                int width = size.x;
                int height = size.y;

                int smallest = getImageWidth(CColumnCountPortrait, (width < height ? width : height));
                int largest = getImageWidth(CColumnCountLandscape, (width > height ? width : height));

                biggest = smallest > largest ? smallest : largest;		//get the bigger number
            }

            //strip params off the url
            try
            {
                URL oldURL = new URL(url);
                // Removes the query text but keeps the "?", so "h/i.jpg?a=1" becomes "h/i.jpg?"
                // and takes the "&wid=" branch below. A URL with no query makes getQuery return
                // null, and replace then throws. A malformed URL also throws. Both exceptions are
                // ignored and the URL is left as it was.
                url = url.replace(oldURL.getQuery(),"");
            } catch(Exception ignored) { }

            //set 0 for original image
            if (biggest == 0)
                return url;
            //no other params
            else if(url.indexOf("?") == -1)
                return url += "?wid=" + biggest + "&hei=" + biggest + "&fit=wrap,0";
            else
                return url += "&wid=" + biggest + "&hei=" + biggest + "&fit=wrap,0";
        }

        private int getImageWidth(int columns, int width) {

            // One gap between each pair of columns plus a margin on each side: 2 columns give 3
            // strips, 3 columns give 4.
            int borderCount = columns - 1 + 2;		//inter-item spacing + 2 for margins

            int padding = getResources().getDimensionPixelSize(R.dimen.subcategory_padding);
            int minusPadding = width - (padding * borderCount);

            // Integer division drops any leftover pixels.
            return minusPadding / columns;
        }

    }

    private static class ViewHolder {

        TextView title;
        ImageView img;

        ViewHolder(TextView _title, ImageView _img) {
            title = _title;
            img = _img;
        }

    }

}
