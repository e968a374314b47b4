/*
 * Splits a product id list into pages of PAGE_SIZE, sends one ProductRequest per page and merges
 * their products into one shared response. Each page success adds its products and bumps the
 * completion count. The caller is told once, either when that count reaches the page count or on
 * the first page error, through the synchronized success and failure methods guarded by finished.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.model.ProductDetailsListerResponse;

public class ProductRequestChainHandler {
	private Context context;
	private int currentPage = 0;
	private OnResponseListener<ProductDetailsListerResponse> onResponseListener;
	private boolean finished;
	private ProductDetailsListerResponse response = new ProductDetailsListerResponse();
	private int numberOfRequestsCompleted = 0;
	private JSONArray productIds;
	private double numberOfRequests;
	
	public ProductRequestChainHandler(Context context, JSONArray productIds, OnResponseListener<ProductDetailsListerResponse> onResponseListener){
		// For example, 23 ids give ceil(23 / 10.0) = 3 pages. With no ids this is 0, so no page is
		// created and execute reports the empty result.
		numberOfRequests = Math.ceil((productIds.length() / ProductRequest.PAGE_SIZE));
		
		this.onResponseListener = onResponseListener;
		this.context = context;
		this.productIds = productIds;		
	}
	
	public void execute(){	
		// Each pass sends the current page and then advances currentPage; the loop also stops once
		// finished is set.
		while(numberOfRequests > currentPage && !finished){
			ProductRequest.createProductRequest(context, getPagedProductIds(currentPage++), new OnResponseListener<ProductDetailsListerResponse>() {

				@Override
				public void onResponse(ProductDetailsListerResponse currentResponse) {
					response.getChainedProducts().addAll(currentResponse.getProducts());					
					if(++numberOfRequestsCompleted >= numberOfRequests){
						success();
					}
				}

				@Override
				public void onError(ProductDetailsListerResponse response) {
					// The parameter shadows the field. The page's own failure is dispatched as a
					// PRODUCT error event, but failure() hands the caller the merged response
					// field.
					EventDispatcherFactory.route(EventErrorContext.PRODUCT).dispatchEvent(response, ProductRequest.PRODUCT_ADAPTER_PROCEDURE);
					failure();
				}
			});
		}
		if (numberOfRequests == 0) {
			success();
		}
	}
	
	private JSONArray getPagedProductIds(int currentPage){
		// For page 2 with 23 ids, from is 20 and to is 30, so only ids 20 to 22 are copied.
		int from = (int)(currentPage * ProductRequest.PAGE_SIZE);
		int to = (int)((currentPage + 1) * ProductRequest.PAGE_SIZE);
		
		JSONArray ids = new JSONArray();
		
		int i = 0;
		for (int x = 0; x < productIds.length(); x++) {
			if(i >= from && i < to){
				try {
					ids.put(productIds.get(x));
				} catch (JSONException e) {
				}
			}
			i++;
		}
		
		return ids;
	}
	
	private synchronized void success(){
		if(!finished){
			finished = true;
			onResponseListener.onResponse(response);
		}
	}
	
	private synchronized void failure(){
		if(!finished){
			finished = true;
			onResponseListener.onError(response);
		}
	}
}
