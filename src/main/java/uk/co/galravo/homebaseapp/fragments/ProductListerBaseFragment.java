/*
 * Shows a paged, sortable and refinable grid of products, handed in through the fragment
 * arguments, with a web-content header above the items. Subclasses supply the web-content id, the
 * sort options and default, the request that fetches each page, and an analytics hook. onAttach
 * reads the arguments and onCreateView builds the animations, the adapter and the views. Scrolling
 * to the end calls loadMoreData(true), and picking a sort option calls loadMoreData(false); both
 * go through createRequest, and RequestListener passes the results to handleData, which appends or
 * replaces them. Refine results arrive as EventBus events, delivered between onStart and onStop,
 * and applyRefinements passes them to fragmentController.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.OnEventRefineCancelled;
import uk.co.galravo.homebaseapp.event.OnEventRefineResult;
import uk.co.galravo.homebaseapp.event.OnEventWebViewError;
import uk.co.galravo.homebaseapp.event.OnEventWebViewHeightSet;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponse;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorProduct;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.model.ContentResponse;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.SearchRequest;
import uk.co.galravo.homebaseapp.model.loaders.SubcategoryResponse;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Espot2PlacementMapper;
import uk.co.galravo.homebaseapp.util.EspotManager;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.SortOptionsAdapter;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;
import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;
import uk.co.galravo.homebaseapp.view.HeaderFooterGridView;
import uk.co.galravo.homebaseapp.view.ListAdapter;

/**
 * Acts as its own scroll listener, click listener for the sort, filter and quick-return views,
 * listener for the quick-return animations, and back-press callback once registered in onResume.
 */
public abstract class ProductListerBaseFragment extends BaseSearchFragment
        implements IFragmentController.IBackPressedCallback,
        AbsListView.OnScrollListener,
        Animation.AnimationListener,
        View.OnClickListener {
    /**
     * Kept across onCreateView calls so that the same view can be returned again when the
     * orientation has not changed.
     */
    private View mView;
    private HeaderFooterGridView mListView;
    private ListAdapter mAdapter;
    private CustomWebViewWrapper mWebView;
    /**
     * Only weakly held here; the refine dialog holds the wrapper as its content view while that
     * dialog exists.
     */
    private WeakReference<CordovaWebViewWrapper> cordovaWebViewWrapper;
    /**
     * Orientation that mView was inflated for; onCreateView compares it with the current
     * configuration before reusing mView.
     */
    private int orientation;
    /**
     * Backs item clicks: a grid position, minus the header cells, indexes into this list. Page
     * loads append to it, and a sort reload replaces it with the new results.
     */
    private ArrayList<Product> products;
    public static final String ArgBundleProductData = "Data";
    public static final String ArgBundleCategoryId = "catId";
    public static final String ArgBundleSortPreference = "SortPreference";
    /**
     * First visible grid position, saved on each scroll-state change and restored by setupView; -1
     * until the first scroll.
     */
    private int listCurrentPosition = -1;
    public static final String ArgBundleTotalResults = "TotalResults";
    private Animation quickReturnAnimIn;
    private Animation quickReturnAnimOut;
    private Animation resultsStripAnimIn;
    private Animation resultsStripAnimOut;
    private Animation animSortOut;
    private LinearLayout resultsStripLayout;
    private View loadingSpinner;
    private RelativeLayout sortLayout;
    private TextView mButtonSort;
    private TextView mButtonFilter;
    /**
     * Previous first visible position, compared in onScroll to tell the scroll direction.
     */
    int mLastFirstVisibleItem;
    /**
     * True while the quick-return bar and results strip are shown; a direction change flips it, so
     * each animation starts once per change rather than on every scroll callback.
     */
    boolean mIsScrollingUp = true;
    private String mSortPreference;
    private RelativeLayout quickViewLayout;
    /**
     * One-based number of the last page requested. A page request increments it first, a failed
     * page request decrements it, and a new sort resets it to 1.
     */
    private int pageCount = 1;
    private String categoryId;
    private int totalResults;
    /**
     * True while a product request is in flight; loadMoreData starts nothing new until
     * RequestListener clears it.
     */
    private boolean loading;
    private View loadMoreProgressView;
    public static final String RefineState = "RefineState";
    public static final String ResultTitle = "title";
    /**
     * Refine state parsed from the arguments; stays null if the string does not parse. It is sent
     * with every product request, and a sort change writes the new orderBy into its searchOptions.
     */
    private JSONObject refineState;
    /**
     * Last result from the refine page, with response, appliedRefinements and searchOptions
     * objects; set by onRefineResult and read by applyRefinements.
     */
    private JSONObject newRefinements;
    private LoaderUIManager refineLoaderManager;
    Dialog refineDialog;
    private ListView mSortListView;
    private Animation animSortIn;
    /**
     * True while the sort panel slides in or out; onClick ignores the sort button meanwhile so a
     * second tap can't start a clashing animation.
     */
    private boolean animSortLoading;
    private String searchTerm;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        products = (ArrayList<Product>) getArguments()
                .getSerializable(ArgBundleProductData);
        categoryId = getArguments().getString(ArgBundleCategoryId);

        // A JSONException leaves refineState null, and isDefaultRefinements then treats the
        // refinements as default.
        try {
            refineState = new JSONObject(getArguments().getString(RefineState));
        } catch (JSONException e) {
            // malformed refine state leaves refineState unset
        }

        searchTerm = getArguments().getString("Search");
        totalResults = getArguments().getInt(ArgBundleTotalResults);
        mSortPreference = getArguments().getString(ArgBundleSortPreference);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate (or not) layout, view is set at end
        setHasOptionsMenu(true);
        // Runs before the reuse check, so each onCreateView call gets a fresh refine dialog built
        // from the current refineState.
        initializeRefine();
        // A cached view is reused only if it was inflated for the current orientation and has no
        // parent; one still attached to a parent can't be added again.
        if (mView != null
                && orientation == getResources().getConfiguration().orientation) {
            if (null == mView.getParent()) {
                return mView;
            } else {
                // The old grid is torn down before a new layout is inflated in its place.
                if (mListView != null) {
                    mListView.destroy();
                }
            }
        }

        //Init, set orientation to current screen orientation
        orientation = getResources().getConfiguration().orientation;
        mView = inflater.inflate(R.layout.product_lister_fragment, container, false);

        //Init animations from anim file

        quickReturnAnimIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
        quickReturnAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
        // Both quick-return animations report to this fragment, whose onAnimationStart and
        // onAnimationEnd show or hide the bar and the results strip.
        quickReturnAnimIn.setAnimationListener(this);
        quickReturnAnimOut.setAnimationListener(this);

        animSortIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_left);
        animSortIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animSortLoading = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animSortLoading = false;
            }
        });

        animSortOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_left);
        // When the panel has slid out, it is hidden and the grid, disabled by displaySortOptions,
        // takes touches again.
        animSortOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animSortLoading = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sortLayout.setVisibility(View.INVISIBLE);
                mListView.setEnabled(true);
                animSortLoading = false;
            }
        });

        // These animations have no listener of their own; they start together with the
        // quick-return animations in onScroll, and the listener on those sets the strip's
        // visibility.
        resultsStripAnimIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        resultsStripAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);

        //Populate listView
        mAdapter = new ListAdapter(getActivity());
        // The adapter must be filled before setupView attaches it to the grid.
        mAdapter.addProducts(products);

        // Populate Layout
        setupView();

        // Set after the view is built; handleSortButton in onStart compares the current sort with
        // this default.
        if (mSortPreference == null)
            mSortPreference = getDefaultSortOption();

        return mView;
    }

    /**
     * Takes one of two paths. If the refine page's own response already has products, those are
     * wrapped and handed straight to fragmentController. Otherwise a page-1 search with the new
     * refinements is made first. The loader shown here is hidden on success or switched to its
     * error state on failure.
     */
    private void applyRefinements() {
        refineLoaderManager.startLoading(getActivity());
        SubcategoryResponse subcategoryResponse = new SubcategoryResponse();
        try {
            // If "response" is missing, subcategoryResponse is left as constructed and the product
            // count decides the path.
            subcategoryResponse.init(newRefinements.getJSONObject("response"));
        } catch (JSONException e1) {
            // missing response data is ignored
        }
        //Use our model class to wrap the response from the new output JSON:
        ProductListerResponse response = new ProductListerResponse();
        response.setResponse(subcategoryResponse);
        // Products already in the refine response skip the network request.
        if (response.getProducts().size() > 0) {
            refineLoaderManager.loaded(getActivity());
            try {
                // Besides the products and total, the refine payload is rebuilt from the response,
                // the new applied refinements and search options, the current sort and the page
                // size, so the next screen starts from the refined state.
                fragmentController.receivedRefinedProductList(
                        searchTerm,
                        categoryId,
                        mSortPreference,
                        response.getTotalResults(),
                        response.getProducts(),
                        getArguments().getString(ResultTitle),
                        Utils.modifyRefinePayload(
                                response.getResponse(),
                                searchTerm,
                                categoryId,
                                newRefinements.getJSONObject("appliedRefinements"),
                                newRefinements.getJSONObject("searchOptions"),
                                mSortPreference,
                                Utils.getPageSize())
                );
            } catch (JSONException e) {
                // missing refinement data is ignored
            }
        } else {
            refineLoaderManager.startLoading(getActivity());
            // A refined search always starts again at page 1.
            SearchRequest.createSearchRequest(getActivity(),
                    Utils.getSortValue(mSortPreference),
                    newRefinements,
                    searchTerm,
                    categoryId,
                    1,
                    new OnResponseListener<ProductListerResponse>() {
                        @Override
                        public void onResponse(ProductListerResponse response) {
                            hideRefine();
                            refineLoaderManager.loaded(getActivity());
                            try {
                                fragmentController.receivedRefinedProductList(
                                        searchTerm,
                                        categoryId,
                                        mSortPreference,
                                        response.getTotalResults(),
                                        response.getProducts(),
                                        getArguments().getString(ResultTitle),
                                        Utils.modifyRefinePayload(
                                                response.getResponse(),
                                                searchTerm,
                                                categoryId,
                                                newRefinements.getJSONObject("appliedRefinements"),
                                                newRefinements.getJSONObject("searchOptions"),
                                                mSortPreference,
                                                Utils.getPageSize()
                                        )
                                );
                            } catch (JSONException e) {
                                // missing refinement data is ignored
                            }
                        }

                        @Override
                        public void onError(ProductListerResponse response) {
                            // Shows the loader's error state; its try-again callback, set in
                            // setupView, calls applyRefinements again with the same
                            // newRefinements.
                            refineLoaderManager.error(getActivity());
                        }
                    });
        }
    }

    /**
     * True unless refineState.appliedRefinements has isDefault set to false. A null refineState or
     * a missing appliedRefinements is caught and keeps the default true. For example
     * {"appliedRefinements":{"isDefault":false}} gives false.
     */
    private boolean isDefaultRefinements() {
        boolean defaultRefinements = true;
        try {
            defaultRefinements = refineState
                    .getJSONObject("appliedRefinements")
                    .optBoolean("isDefault", true);
        } catch (NullPointerException | JSONException e) {
            // refinement state not been set
        }
        return defaultRefinements;
    }

    /**
     * The filter button is shown as activated only when refinements other than the defaults are
     * applied.
     */
    protected void handleFilterButtton() {
        if (mButtonFilter != null) {
            if (isDefaultRefinements()) {
                mButtonFilter.setActivated(false);
            } else {
                mButtonFilter.setActivated(true);
            }
            mButtonFilter.postInvalidate();
        }
    }

    /**
     * The sort button is shown as activated when the chosen sort differs from
     * getDefaultSortOption(); nothing is done before both the preference and the button exist.
     */
    private void handleSortButton() {
        if (mSortPreference != null && mButtonSort != null) {
            if (mSortPreference.equals(getDefaultSortOption()))
                mButtonSort.setActivated(false);
            else
                mButtonSort.setActivated(true);
            mButtonSort.postInvalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout into the fragment's existing root view instead of returning a new
        // view.
        if (mListView != null) {
            mListView.destroy();
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    @Override
    public void onClick(View v) {
        // The sort button toggles the sort panel. A click on the quick-return layout matches
        // neither id and does nothing, but having a listener makes it consume taps so they don't
        // reach the views beneath.
        if (v.getId() == R.id.button_sort) {
            if (!animSortLoading) {
                if (sortLayout.getVisibility() == View.VISIBLE)
                    hideSortOptions();
                else {
                    //When we are showing sort options add onTouch handler to dismiss
                    sortLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            sortLayout.setOnTouchListener(null);
                            hideSortOptions();
                            return true;
                        }
                    });
                    displaySortOptions();
                }
            }
        } else if (v.getId() == R.id.button_filter) {
            // Hide the sorting, show the refining
            hideSortOptions();
            showRefine();
        }
    }

    private void hideRefine() {
        if (refineDialog != null)
            refineDialog.dismiss();
    }

    private void showRefine() {
        // Relies on the dialog created by initializeRefine during onCreateView.
        refineDialog.show();
    }


    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Inflating with a root attaches the layout and returns that root, so mView becomes the
        // fragment's root view, and setupView finds the children within it.
        viewGroup.removeAllViewsInLayout();
        mView = inflater.inflate(R.layout.product_lister_fragment, viewGroup);
        setupView();
    }

    /**
     * View Setup Methods *
     */

    private void setupView() {
        // Rebinds every view field to the current mView and wires the listeners. It needs mAdapter
        // and products to be set already, and it ends with the refine loader hidden.
        mListView = (HeaderFooterGridView) mView.findViewById(R.id.product_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = products.get(getCorrectPosition(position));
                fragmentController.productDetailsSelected(product.getId(), product.getName());
            }

            // Header rows take up getNumColumns() positions each. With one header and two columns,
            // grid position 5 maps to product index 3.
            private int getCorrectPosition(int position){
                return position - mListView.getHeaderViewCount() * mListView.getNumColumns();
            }
        });
        // A new web-content header is built on every setup and always added as the first header
        // row.
        mWebView = new CustomWebViewWrapper(getActivity());
        mWebView.setClientObserver(new EspotObserver(fragmentController));
        mListView.addHeaderView(mWebView);

        // runOnUiThread runs the attach at once when already on the UI thread and otherwise posts
        // it.
        setAdapter();

        // The id from getEspotId() is used as a format pattern with the device type string as its
        // argument, and the refine state becomes the placement parameters. On error the header is
        // removed again unless the fragment is detached.
        Espot2PlacementMapper.PlacementInfo placementInfo =
                new EspotManager().loadEspotWithParameters(
                    getActivity(),
                    mWebView,
                    String.format(getEspotId(), getString(R.string.espot_device_type)),
                    Utils.convertRefinePayloadForPlacement(refineState),
                    new OnResponseListener<ContentResponse>() {
                        @Override
                        public void onResponse(ContentResponse response) {
                        }

                        @Override
                        public void onError(ContentResponse response) {
                            if (!detached) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListView.removeHeaderView(mWebView);
                                    }
                                });
                            }
                        }
                    });

        // Only a newly created placement has its web view set to wrap its content height.
        if(placementInfo.isNew){
            mWebView.setHeightToWrap();
        }

        mListView.setOnScrollListener(this);

        quickViewLayout = (RelativeLayout) mView.findViewById(R.id.quickReturnView);
        quickViewLayout.setOnClickListener(this);

        resultsStripLayout = (LinearLayout) mView.findViewById(R.id.resultsStrip);

        sortLayout = (RelativeLayout) mView.findViewById(R.id.layout_sort);
        mSortListView = (ListView) mView.findViewById(R.id.sort_list);
        mButtonSort = (TextView) mView.findViewById(R.id.button_sort);
        mButtonSort.setOnClickListener(this);
        mButtonFilter = (TextView) mView.findViewById(R.id.button_filter);
        mButtonFilter.setOnClickListener(this);

        loadMoreProgressView = mView.findViewById(R.id.loadMoreBar);
        // Restores the saved scroll position when the view is rebuilt; -1 is passed on first
        // creation.
        mListView.setSelection(listCurrentPosition);

        loadingSpinner = mView.findViewById(R.id.layout_loading);
        // Returning true while the spinner is visible swallows the touch, so the grid can't be
        // used during a reload.
        loadingSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // consume touches while visible so views underneath can't be clicked
                return view.getVisibility() == View.VISIBLE;
            }
        });

        setResultsCount();

        // Retry re-runs applyRefinements; loaded() right after hides the loader until a refine
        // starts.
        refineLoaderManager = new LoaderUIManager(mView, new LoaderUIManager.ILoaderUIManagerCallback() {
            @Override
            public void tryAgain() {
                applyRefinements();
            }
        });
        refineLoaderManager.loaded(getActivity());
    }

    private void setAdapter(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {mListView.setAdapter(mAdapter);
            }
        });
    }

    private void initializeRefine() {
        // Loads the bundled web page with a JavaScript call built from refineState, so the refine
        // page opens showing the current refinements.
        cordovaWebViewWrapper = new WeakReference<CordovaWebViewWrapper>(
            new CordovaWebViewWrapper(getActivity(), "file:///android_asset/www/default/index.html", Utils.generateJSCall("Refine", refineState), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        // Tablets get a transparent-background dialog; phones get one stretched to fill the
        // screen.
        if (Utils.isTablet()){
            refineDialog = new Dialog(getActivity(), R.style.RefineDialogTablet);
            refineDialog.setContentView(cordovaWebViewWrapper.get());
            refineDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        else{
            refineDialog = new Dialog(getActivity(), R.style.RefineDialogPhone);
            refineDialog.setContentView(cordovaWebViewWrapper.get());
            refineDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Format pattern for the web-content id; setupView fills it with the device type string.
     */
    protected abstract String getEspotId();

    private void setResultsCount() {
        TextView tv = ((TextView) resultsStripLayout.findViewById(R.id.txt_results_count));
        // Shows totalResults from the arguments; page loads and sort reloads do not change it.
        tv.setText(totalResults + " " + getString(R.string.product_lister_results_text));
    }

    // Show or hide (based on parameter) the progress bar at the bottom of the
    // results list
    private void showLoadMoreProgress(boolean show) {
        if (show) {
            loadMoreProgressView.setVisibility(View.VISIBLE);
        } else {
            loadMoreProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * End View Setup Methods **
     */

    private void displaySortOptions() {
        // A new adapter is built each time from the current options and preference. The grid is
        // disabled until the slide-out animation ends.
        mSortListView.setAdapter(new SortOptionsAdapter(getActivity(), getSortOptions(), mSortPreference));
        mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the sort option already in use, or any while a page loads, does nothing.
                if (!loading && !mSortPreference.equals(getSortOptions()[position])) {
                    mSortPreference = getSortOptions()[position];
                    loadingSpinner.setVisibility(View.VISIBLE);
                    // Back to page 1 so that the reload fetches the first page and paging starts
                    // again under the new sort.
                    pageCount = 1;
                    loadMoreData(false);
                    hideSortOptions();
                    handleSortButton();
                }
            }
        });
        mListView.setEnabled(false);
        sortLayout.setVisibility(View.VISIBLE);
        mSortListView.startAnimation(animSortIn);
    }

    private void hideSortOptions() {
        mSortListView.startAnimation(animSortOut);
    }

    /**
     * Only one request runs at a time. A page request increments pageCount before sending, so
     * after page 2 it asks for page 3, and the result is appended. Otherwise the current page is
     * fetched again and replaces the list, after the sort is written into refineState and the
     * refine dialog is rebuilt to match. If searchOptions is missing, the rebuild is skipped but
     * the request is still sent.
     */
    private void loadMoreData(boolean pageRequest) {
        if (!loading) {
            loading = true;

            Activity activity = getActivity();
            if (activity != null) {
                if (pageRequest) {
                    showLoadMoreProgress(true);
                    createRequest(
                            activity,
                            Utils.getSortValue(mSortPreference),
                            refineState,
                            searchTerm,
                            categoryId,
                            ++pageCount,
                            new RequestListener(pageRequest));
                } else {
                    try {
                        // Keeps the refine state's orderBy in step with the sort just chosen, so
                        // later page requests and the refine page use it.
                        refineState.getJSONObject("searchOptions").put("orderBy", Utils.getSortValue(mSortPreference));
                        initializeRefine();
                    } catch (JSONException e) {
                        // missing search options are ignored
                    }
                    createRequest(
                            activity,
                            Utils.getSortValue(mSortPreference),
                            refineState,
                            searchTerm,
                            categoryId,
                            pageCount,
                            new RequestListener(pageRequest));
                }
            }
        }
    }

    /**
     * Builds and sends the product request; the listener passed in gets the response or the error.
     */
    protected abstract BaseRequest<ProductListerResponse> createRequest(
            Activity activity,
            String sortOrder,
            JSONObject refineState,
            String freeText,
            String categoryId,
            int pageCount,
            OnResponseListener<ProductListerResponse> requestListener);

    /**
     * Results are dropped once the activity is gone or the fragment is detached. For a page
     * request the new products are added to both products and the adapter before the refresh is
     * posted; a replace is done entirely on the UI thread.
     */
    private void handleData(RequestListener requestListener, final ArrayList<Product> newProducts) {
        final Activity activity = getActivity();
        if (activity != null) {
            if (!detached) {
                if (requestListener.isPageRequest()) {
                    products.addAll(newProducts);
                    mAdapter.addProducts(newProducts);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                            showLoadMoreProgress(false);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reassigning products keeps item clicks indexing into the list the
                            // adapter now shows.
                            mAdapter.setProducts(products = newProducts);
                            mAdapter.notifyDataSetChanged();
                            showLoadMoreProgress(false);
                            // Touch focus, a jump to the first item, then clearing focus sends the
                            // grid back to the top after a sort reload.
                            mListView.requestFocusFromTouch();
                            mListView.setSelection(0);
                            mListView.clearFocus();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Saved so that setupView can restore the position after the view is rebuilt.
        listCurrentPosition = mListView.getFirstVisiblePosition();
        // Loads the next page only when scrolling stops with the last cell visible and more pages
        // exist. With 45 results and a page size of 20, 2.25 > 1 and 2.25 > 2 allow pages 2 and 3,
        // while 2.25 > 3 stops. Dividing as doubles counts a partial last page.
        if (scrollState == SCROLL_STATE_IDLE
                && (mListView.getLastVisiblePosition()) >= mListView.getCount() - 1
                && ((double) totalResults / (double) Utils.getPageSize() > pageCount)) {
            loadMoreData(true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Quick return: scrolling down slides the bar and results strip out, and scrolling back up
        // slides them in.
        int currentFirstVisibleItem = mListView.getFirstVisiblePosition();

        if (currentFirstVisibleItem > mLastFirstVisibleItem && mIsScrollingUp) {
            mIsScrollingUp = false;
            quickViewLayout.startAnimation(quickReturnAnimOut);
            resultsStripLayout.startAnimation(resultsStripAnimOut);
        } else if (currentFirstVisibleItem < mLastFirstVisibleItem && !mIsScrollingUp) {
            mIsScrollingUp = true;
            quickViewLayout.startAnimation(quickReturnAnimIn);
            resultsStripLayout.startAnimation(resultsStripAnimIn);
        }

        mLastFirstVisibleItem = currentFirstVisibleItem;

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only after the slide-out does the bar become invisible; after the slide-in it stays
        // visible.
        if (!mIsScrollingUp) {
            quickViewLayout.setVisibility(View.INVISIBLE);
            resultsStripLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Made visible before the slide-in plays so the animation can be seen.
        if (mIsScrollingUp) {
            quickViewLayout.setVisibility(View.VISIBLE);
            resultsStripLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook for subclasses to pick the products out of a response; by default the response's own
     * list.
     */
    protected ArrayList<Product> getProducts(ProductListerResponse response) {
        return response.getProducts();
    }

    /**
     * Carries whether a response belongs to a page request, which appends, or to a reload, which
     * replaces.
     */
    private class RequestListener implements OnResponseListener<ProductListerResponse> {
        private boolean nextPage;

        RequestListener(boolean nextPage) {
            this.nextPage = nextPage;
        }

        boolean isPageRequest() {
            return nextPage;
        }

        @Override
        public void onResponse(final ProductListerResponse response) {
            // A null response or product list skips analytics and data handling, but the spinners
            // are still hidden and loading is cleared.
            if (response != null && response.getProducts() != null) {
                // Reports whether any products came back, along with the page number and sort in
                // use.
                fireAnalyticEventAfterResponse(response.getProducts().size() > 0, pageCount, mSortPreference);
                handleData(RequestListener.this, getProducts(response));
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingSpinner.setVisibility(View.INVISIBLE);
                        loadMoreProgressView.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // Cleared on the callback's thread, only after the data has been handed to handleData.
            loading = false;
        }

        @Override
        public void onError(final ProductListerResponse response) {
            if (isPageRequest()) {
                // Undoes the increment made before the request, so the next scroll to the end asks
                // for the same page again.
                --pageCount;
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingSpinner.setVisibility(View.INVISIBLE);
                        loadMoreProgressView.setVisibility(View.INVISIBLE);
                        // The error is passed through the dispatcher for the product context,
                        // together with the response.
                        EventDispatcherFactory.route(EventErrorContext.PRODUCT).
                                dispatchEvent(response, "getProductDetails");
                    }
                });
            }
            loading = false;
        }
    }

    protected abstract void fireAnalyticEventAfterResponse(boolean productsFound, int pageNumber, String sortOrder);

    /**
     * EventBus delivers onEvent methods only while the fragment is registered, between onStart and
     * onStop.
     */
    public void onEvent(final OnEventErrorProduct ev) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), ev.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentController.registerBackPressedCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events only arrive while the fragment
        // is started; the button states are then refreshed for the current sort and refinements.
        EventBus.getDefault().register(this);
        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BROWSE);
        handleSortButton();
        handleFilterButtton();
    }

    @Override
    public void onStop(){
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Closes the top-most overlay first: the refine loader, then the refine dialog, then the sort
     * panel. Returning false lets the caller handle back as usual.
     */
    @Override
    public boolean onBackPressed() {
        if (refineLoaderManager.isVisible()) {
            refineLoaderManager.loaded(getActivity());
            return true;
        } else if (refineDialog != null && refineDialog.isShowing()) {
            hideRefine();
            // The dialog is rebuilt from refineState, so changes made in the refine page but never
            // applied are dropped.
            initializeRefine();
            return true;
        } else if (sortLayout.getVisibility() == View.VISIBLE) {
            hideSortOptions();
            return true;
        } else {
            return false;
        }
    }

    private void onRefineResult(String result) {
        try {
            // If the text doesn't parse, the stack trace is printed and newRefinements keeps its
            // previous value.
            newRefinements = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dialog and loader calls are posted to the UI thread because the event may arrive on
        // another thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                hideRefine();
                applyRefinements();
            }
        });
    }

    private void onRefineCanceled() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                hideRefine();
                // A fresh dialog built from refineState drops what the user changed before
                // cancelling.
                initializeRefine();
            }
        });
    }

    public void onEvent(OnEventRefineResult ev) {
        onRefineResult(ev.getMessage());
    }

    public void onEvent(OnEventRefineCancelled ev) {
        onRefineCanceled();
    }

    public void onEvent(OnEventXplatformResponse ev) {
        // Tells the web view controller that the loading has finished.
        fragmentController.getWebViewController().handleLoaded();
    }

    synchronized public void onEvent(OnEventWebViewHeightSet ev) {
        // Redraws the grid cells so the header is laid out with the height just set.
        mListView.invalidateViews();
    }

    public void onEvent(final OnEventWebViewError ev) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the web view named in the event from the headers, then refreshes the
                // grid so the rows move up.
                mListView.removeHeaderView(ev.getWebView());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Tears down the grid before the fragment itself is destroyed.
        mListView.destroy();
        super.onDestroy();
    }

    /**
     * Sort option strings; a tapped entry is compared with mSortPreference by equals and passed
     * through Utils.getSortValue.
     */
    protected abstract String[] getSortOptions();

    /**
     * Used when the arguments carry no sort preference, and to decide whether the sort button
     * shows as activated.
     */
    protected abstract String getDefaultSortOption();

}
