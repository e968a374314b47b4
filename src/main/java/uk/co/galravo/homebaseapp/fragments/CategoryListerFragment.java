/*
 * Shows the top-level product categories in a grid that has a promotional web view as its footer,
 * and opens a category when a cell is tapped. onCreateView and onConfigurationChanged both inflate
 * the layout, build a LoaderUIManager whose retry re-runs the request, and call setupView, which
 * wires up the grid, the footer and the adapter. The fetched categories are kept in items, so a
 * rebuilt view refills the grid from them instead of requesting again. Error events posted on the
 * EventBus reach this fragment only between onStart and onStop, and they switch the loader to its
 * error state.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.OnEventWebViewError;
import uk.co.galravo.homebaseapp.event.OnEventWebViewHeightSet;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorCategory;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorContent;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorNetworkError;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.model.ContentResponse;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.model.category.Category;
import uk.co.galravo.homebaseapp.model.loaders.CategoryRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Espot2PlacementMapper;
import uk.co.galravo.homebaseapp.util.EspotManager;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CategoryView;
import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;
import uk.co.galravo.homebaseapp.view.HeaderFooterGridView;
import uk.co.galravo.homebaseapp.view.ListAdapter;

public class CategoryListerFragment extends BaseSearchFragment {

    /**
     * Package-private grid; setupView looks up a new one from each inflated layout, after the old
     * one has been destroyed.
     */
    HeaderFooterGridView mListView;
    private CustomWebViewWrapper mWebView;
    /**
     * Categories from the last successful request; null means none have arrived yet, which makes
     * setAdapter start a request.
     */
    private ArrayList<Category> items;
    private ListAdapter mAdapter;
    private LoaderUIManager loaderManager;
    private View mView;
    /**
     * Orientation that mView was inflated for, so a kept view is reused only while the device is
     * still in that orientation.
     */
    private int orientation;

    /**
     * Format for the espot id; setupView fills %s with the espot_device_type string resource.
     */
    private static final String ESPOT_ID = "sa_%s_worlds";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // A view kept from an earlier call is returned as it is only if its orientation matches
        // and it has no parent. If it is still attached, the old grid is destroyed and a fresh
        // layout is inflated below.
        if (mView != null && orientation == getResources().getConfiguration().orientation) {

            if (mView.getParent() == null) {
                return mView;
            } else if (mListView != null) {
                mListView.destroy();
            }

        }

        orientation = getResources().getConfiguration().orientation;
        mView = inflater.inflate(R.layout.category_lister_fragment, container,
                false);
        loaderManager = new LoaderUIManager(mView,
                new LoaderUIManager.ILoaderUIManagerCallback() {

                    @Override
                    public void tryAgain() {
                        startDataSourceRequest();
                    }
                });

        setupView();
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // we have to create a new one cause we need to update the layout for the new orientation
        mAdapter = null;

        if (mListView != null)
            mListView.destroy();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup viewGroup = (ViewGroup) getView();
        populateViewForOrientation(inflater, viewGroup);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BROWSE);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void populateViewForOrientation(LayoutInflater inflater,
                                            ViewGroup viewGroup) {
        // Clears the fragment's root, so the newly inflated layout, attached to viewGroup here,
        // replaces the one built for the old orientation.
        viewGroup.removeAllViewsInLayout();

        mView = inflater.inflate(R.layout.category_lister_fragment, viewGroup);
        // The loader is rebuilt over the new layout's loading and error views.
        loaderManager = new LoaderUIManager(mView,
                new LoaderUIManager.ILoaderUIManagerCallback() {

                    @Override
                    public void tryAgain() {
                        startDataSourceRequest();
                    }
                });
        setupView();
    }

    AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // Grid items are CategoryView objects; the analytics current category is set from the
            // item's title and web id before navigating by title and id.
            CategoryView view = (CategoryView) mListView.getItemAtPosition(position);
            final Category cat = view.getItem();
            AnalyticsHelper.INSTANCE.getAnalytics().getInfo().setCurrentCategory(cat.getTitle(), cat.getWebId());
            fragmentController.productCategorySelected(cat.getTitle(), cat.getId());
        }
    };

    private void setupView() {
        // The loading state is shown first; refreshList ends it once the adapter is set, or an
        // error event replaces it.
        loaderManager.startLoading(getActivity());
        mListView = (HeaderFooterGridView) mView.findViewById(R.id.category_list);
        mListView.setOnItemClickListener(onListItemClickListener);
        mWebView = new CustomWebViewWrapper(getActivity());
        // The footer is added before setAdapter, so the grid already holds it when the adapter is
        // attached.
        mListView.addFooterView(mWebView);
        setAdapter();

        EspotManager espotManager = new EspotManager();
        String espotId = String.format(ESPOT_ID, getString(R.string.espot_device_type));
        Espot2PlacementMapper.PlacementInfo info =
                espotManager.loadEspot(getActivity(), mWebView, espotId, new OnResponseListener<ContentResponse>() {

                    @Override
                    public void onResponse(ContentResponse response) {
                    }

                    @Override
                    public void onError(ContentResponse response) {
                        // A failed espot load removes the footer on the UI thread unless the
                        // fragment is detached, leaving only the category cells.
                        if (!CategoryListerFragment.this.detached) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mListView.removeFooterView(mWebView);
                                }
                            });
                        }
                    }
                });

        // A newly loaded placement sizes the footer to its content; otherwise it gets the fixed
        // tablet or phone height from Constants.
        if (info.isNew)
            mWebView.setHeightToWrap();
        else
            mWebView.setHeight(Utils.isTablet() ? Constants.ESPOT_CATEGORY_HEIGHT_TABLET : Constants.ESPOT_CATEGORY_HEIGHT_PHONE);

        mWebView.setClientObserver(new EspotObserver(fragmentController));
    }

    private void setAdapter() {
        // A new adapter is made every time; after a rotation items is already set, so the grid is
        // refilled from it without a network call.
        mAdapter = new ListAdapter(getActivity());
        if (items == null)
            startDataSourceRequest();
        else
            refreshList();
    }

    private void refreshList() {
        // Does nothing once detached; otherwise the categories go into the adapter first, and only
        // then is the adapter attached and the loader marked loaded on the UI thread.
        if (!detached) {
            mAdapter.addCategories(items);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mListView.setAdapter(mAdapter);
                    loaderManager.loaded(getActivity());
                }
            });

        }
    }

    /**
     * Requests the top-level categories and shows them in the list.
     */
    public void startDataSourceRequest() {
        CategoryRequest.createTopLevelCategoryRequest(getActivity(),
                new OnResponseListener<ProductListerResponse>() {
                    @Override
                    public void onResponse(final ProductListerResponse response) {
                        // items is assigned and refreshList run together on the UI thread, so the
                        // kept list and the grid change at the same point.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                items = response.getCategories();
                                refreshList();
                            }
                        });
                    }

                    @Override
                    public void onError(ProductListerResponse response) {
                        // A failed request is handed to the dispatcher for the category context,
                        // tagged with the request name.
                        EventDispatcherFactory.route(EventErrorContext.CATEGORY)
                                .dispatchEvent(response, "getTopLevelCategories");
                    }
                });
    }

    /**
     * Network, category and content error events all put the loader into its error state with the
     * event's message; its retry then calls startDataSourceRequest.
     */
    public void onEvent(OnEventErrorNetworkError ev) {
        loaderManager.error(getActivity(), ev.getMessage());
    }

    public void onEvent(OnEventErrorCategory ev) {
        loaderManager.error(getActivity(), ev.getMessage());
    }

    public void onEvent(OnEventErrorContent ev) {
        loaderManager.error(getActivity(), ev.getMessage());
    }

    /**
     * Redraws the grid's cells once the footer web view reports its height.
     */
    public synchronized void onEvent(OnEventWebViewHeightSet ev) {
        mListView.invalidateViews();
    }

    /**
     * A web view error drops the footer on the UI thread, as the espot onError callback does.
     */
    public void onEvent(OnEventWebViewError ev) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.removeFooterView(mWebView);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Releases the grid before the fragment itself is destroyed.
        mListView.destroy();
        super.onDestroy();
    }
}
