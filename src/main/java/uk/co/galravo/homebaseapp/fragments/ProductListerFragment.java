/*
 * Configures the shared product lister for category listings. The base fragment calls these hooks
 * for its sort choices and default, its search request (built by SearchRequest), its espot id and
 * the analytics call after each response.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.analytics.IAnalytics;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.SearchRequest;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;

public class ProductListerFragment extends ProductListerBaseFragment {
    public static final String ArgCategoryId = "catId";
    /**
     * Filled with the espot_device_type string, giving "sa_plp_" followed by the device type.
     */
    private static final String ESPOT_ID = "sa_plp_%s";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected String[] getSortOptions() {
        return getResources().getStringArray(R.array.sort_options_leaf);
    }

    @Override
    protected BaseRequest<ProductListerResponse> createRequest(Activity activity, String sortOrder, JSONObject refinements, String searchTerm, String categoryId, int page, OnResponseListener<ProductListerResponse> onResponseListener) {
        // Every argument is passed straight through, so category, search term, refinements, sort
        // and page all reach SearchRequest unchanged.
        return SearchRequest.createSearchRequest(activity, sortOrder, refinements, searchTerm, categoryId, page, onResponseListener);
    }

    @Override
    protected void fireAnalyticEventAfterResponse(boolean hasEntries, int pageNumber, String sortOrder) {
        IAnalytics analytics = AnalyticsHelper.INSTANCE.getAnalytics();
        IAnalytics.IAnalyticsInfo analyticsInfo = analytics.getInfo();
        // The page view is named after the current category, and the sort order is sent alongside
        // "mobile"; hasEntries and pageNumber are not used.
        firePageView("Product Lister: " + analyticsInfo.getCurrentCategoryName(), analyticsInfo.getCurrentCategoryId(), new String[]{"mobile", sortOrder});

    }

    @Override
    protected String getDefaultSortOption() {
        return "Price (Low - High)";
    }

    @Override
    protected String getEspotId() {
        return String.format(ESPOT_ID, getActivity().getString(R.string.espot_device_type));
    }
}
