/*
 * Adapts the product lister to keyword search. It supplies the sort options and their
 * stored-preference key, the search request, how products are read from a response, the analytics
 * events and the espot id. The search term comes from the arguments in onAttach and is sent with
 * each analytics event.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.SearchRequest;
import uk.co.galravo.homebaseapp.model.product.Product;

public class SearchResultsFragment extends ProductListerBaseFragment {

	private static final String SearchSortPrefs  		= "SearchPrefs";
	
	public static final String SearchString   = "Search";
	
	private String searchStr;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Needs an arguments bundle; the term is stored under SearchString.
		searchStr = getArguments().getString(SearchString);
	}
	
	protected String getSortPreferencesKey() {
		return SearchSortPrefs;
	}
	
	@Override
	protected String[] getSortOptions() {
		return getResources().getStringArray(R.array.sort_options_search);
	}
	
	@Override
	protected BaseRequest<ProductListerResponse> createRequest(
			Activity activity,
			String sortOption,
			JSONObject refinements,
			String searchTerm,
			String categoryId,
			int page,
			OnResponseListener<ProductListerResponse> listener) {
		// Passes every parameter straight through to SearchRequest.
		return SearchRequest.createSearchRequest(activity, 
				sortOption, 
				refinements, 
				searchTerm, 
				categoryId, page, listener);
	}
	
	@Override
	protected ArrayList<Product> getProducts(ProductListerResponse response) {
		return response.getProductsFromSearch();
	}
	
	@Override
	protected void fireAnalyticEventAfterResponse (boolean success, int pageId, String sortKey) {
		if (success) {
			// The page id goes into the event name, so page 3 logs "Search Successful: 3"; both
			// outcomes send the term and the sort key.
			firePageView("Search Successful: " + pageId, "SEARCH", searchStr, 0, new String[]{"mobile", sortKey});
		} else {
			firePageView("Search Unsuccessful", "SEARCH", searchStr, 0, new String[]{"mobile", sortKey});
		}
	}
	
	@Override
	protected String getDefaultSortOption() {
		return "Relevance";
	}
	
	private static final String ESPOT_ID = "sa_search_%s";
	@Override
	protected String getEspotId() {
		// The device-type string fills the placeholder, so a value X gives "sa_search_X".
		return String.format(ESPOT_ID, getActivity().getString(R.string.espot_device_type));
	}
}
