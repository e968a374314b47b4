/*
 * Builds a product search against the "Search" adapter's "searchForProducts" procedure and wraps
 * the reply as a ProductListerResponse. The constructor is private, so only the static factory
 * creates one. The factory packs the term and the search options into the invocation, and the
 * parse overrides turn a live reply or a failure into the result, storing it in the response
 * field.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import com.worklight.wlclient.api.WLFailResponse;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.util.Utils;

public class SearchRequest extends BaseRequest<ProductListerResponse> {

	private static final String CSearchAdapterName = "Search";
	private static final String CSearchProducts = "searchForProducts";
	
	private ProductListerResponse response;
	
	private SearchRequest(Context context,
			IWLInvocationData invocationData,
			OnResponseListener<ProductListerResponse> onResponseListener) {
		super(context, invocationData, onResponseListener);
	}
	
	public static SearchRequest createSearchRequest(Context context, String sortOption, JSONObject refinements, String searchTerm, String categoryId, int page, OnResponseListener<ProductListerResponse> onResponseListener){
		IWLInvocationData data = DI.get(IWLInvocationData.class);
		data.init(CSearchAdapterName, CSearchProducts);
		
		// A null term is sent as an empty string. Sort, refinements, category, page and the page
		// size from Utils are combined by Utils.generateSearchOptions into the second parameter.
		data.setParameters(new Object[] {
				searchTerm != null ? searchTerm : "",
				Utils.generateSearchOptions(sortOption, refinements, categoryId, page, Utils.getPageSize())
		});
		
		return new SearchRequest(context, data, onResponseListener);		
	}

	@Override
	public ProductListerResponse parseLiveData(JSONObject wlResponse) {
		SubcategoryResponse pr = new SubcategoryResponse();
        pr.init(wlResponse);
        
        response = new ProductListerResponse();
        response.setResponse(pr);
		
		return response;
	}
	
	@Override
	public ProductListerResponse parseErrorResponse(WLFailResponse errorResponse) {
		response = new ProductListerResponse();
		response.setFailResponse(errorResponse);
		return response;
	}

}
