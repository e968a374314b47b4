/*
 * Requests product details from the "Product" adapter's "getProductDetails" procedure and wraps
 * either the parsed reply or the failure in a ProductDetailsListerResponse. The factories prepare
 * the invocation data, and the constructor hands it and the caller's listener to BaseRequest. The
 * parse overrides turn what comes back into the result type, and each one stores its result in the
 * response field before returning it.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import com.worklight.wlclient.api.WLFailResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.ProductDetailsListerResponse;
import uk.co.galravo.homebaseapp.model.ProductResponse;

public class ProductRequest extends BaseRequest<ProductDetailsListerResponse> {

	public static final String PRODUCT_ADAPTER_NAME = "Product";
	public static final String PRODUCT_ADAPTER_PROCEDURE = "getProductDetails";	
	
	/**
	 * This is a double so that ProductRequestChainHandler's division of an id count by it gives a
	 * fractional page count for Math.ceil instead of a truncated one.
	 */
	protected static final double PAGE_SIZE = 10;
	
	ProductDetailsListerResponse response;
	
	public ProductRequest(Context context, IWLInvocationData invocationData,
			OnResponseListener<ProductDetailsListerResponse> onResponseListener) {
		super(context, invocationData, onResponseListener);
	}
	
	/**
	 * The whole array is sent as the single parameter; the chain handler calls this with at most
	 * PAGE_SIZE ids per request.
	 */
	public static ProductRequest createProductRequest(Context context, JSONArray productIds, OnResponseListener<ProductDetailsListerResponse> onResponseListener){		
		IWLInvocationData data = DI.get(IWLInvocationData.class);
		data.init(PRODUCT_ADAPTER_NAME, PRODUCT_ADAPTER_PROCEDURE);
		data.setParameters(new Object[]{productIds});
		
		return new ProductRequest(context, data, onResponseListener);
	}

	/**
	 * This works like the array form, but the one parameter is a single id string.
	 */
	public static ProductRequest createProductRequest(Context context, String productId, OnResponseListener<ProductDetailsListerResponse> onResponseListener){		
		IWLInvocationData data = DI.get(IWLInvocationData.class);
		data.init(PRODUCT_ADAPTER_NAME, PRODUCT_ADAPTER_PROCEDURE);
		data.setParameters(new Object[]{productId});
		
		return new ProductRequest(context, data, onResponseListener);
	}
	
	@Override
	public ProductDetailsListerResponse parseOfflineData() {
		return null;
	}

	@Override
	public ProductDetailsListerResponse parseLiveData(JSONObject wlResponse) {
		ProductResponse pr = new ProductResponse();
        pr.init(wlResponse);
        
        response = new ProductDetailsListerResponse();
        response.setResponse(pr);
        return response;
	}
	
	@Override
	public ProductDetailsListerResponse parseErrorResponse(WLFailResponse errorResponse) {
		response = new ProductDetailsListerResponse();
		response.setFailResponse(errorResponse);
		
		return response;
	}
	
}
