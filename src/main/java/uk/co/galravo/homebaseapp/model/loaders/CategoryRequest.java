/*
 * Fetches product categories from the Category adapter and wraps them as a SubcategoryResponse
 * inside a ProductListerResponse. It can fetch either the top level or the children of one
 * category. The two factories configure a DI-supplied IWLInvocationData. The parse methods turn
 * the bundled offline data, live JSON or a WLFailResponse into the listener's result. When a live
 * reply carries an authStatus, the request logs in through LoginRequest and then builds a fresh
 * CategoryRequest with the same invocation and listener.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import com.google.gson.Gson;
import com.worklight.wlclient.api.WLFailResponse;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.LoginResponse;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.util.Utils;

public class CategoryRequest extends BaseRequest<ProductListerResponse> {

    private static final String CATEGORY_ADAPTER_NAME = "Category";
    private static final String CATEGORY_TOP_ADAPTER_PROCEDURE   = "getTopLevelCategories";
    private static final String CATEGORY_CHILDREN_ADAPTER_PROCEDURE   = "getChildren";
    /**
     * Holds the latest result built by parseLiveData or parseErrorResponse; parseOfflineData uses
     * a local variable instead.
     */
    ProductListerResponse response;

    private CategoryRequest(Context context,
                            IWLInvocationData invocationData,
                            OnResponseListener<ProductListerResponse> onResponseListener) {
        super(context, invocationData, onResponseListener);
    }

    public static CategoryRequest createTopLevelCategoryRequest(Context context, OnResponseListener<ProductListerResponse> onResponseListener){
        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(CATEGORY_ADAPTER_NAME, CATEGORY_TOP_ADAPTER_PROCEDURE);

        return new CategoryRequest(context, invocationData, onResponseListener);
    }

    public static CategoryRequest createCategorySelectedRequest(Context context, String catId, OnResponseListener<ProductListerResponse> onResponseListener){
        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(CATEGORY_ADAPTER_NAME, CATEGORY_CHILDREN_ADAPTER_PROCEDURE);
        // Children are requested with the category id plus options built for the "Price (Low -
        // High)" sort, page 1 and the app's page size.
        invocationData.setParameters(new Object[]{catId, Utils.generateCategoryOptions(Utils.getSortValue("Price (Low - High)"), 1, Utils.getPageSize())});

        return new CategoryRequest(context, invocationData, onResponseListener);
    }

    @Override public ProductListerResponse parseOfflineData() {

        String jsonString = Utils.readRawResource(context, R.raw.categories);

        // Offline categories come from the bundled categories resource, mapped by Gson rather than
        // by init.
        SubcategoryResponse pr = new Gson().fromJson(jsonString, SubcategoryResponse.class);

        ProductListerResponse response = new ProductListerResponse();

        response.setResponse(pr);

        return response;
    }

    @Override public ProductListerResponse parseLiveData(final JSONObject wlResponse) {
        // optString yields an empty string when authStatus is absent, so any non-empty value sends
        // the request through login.
        if (wlResponse.optString("authStatus").length() > 0) {
            LoginRequest.login(context, new OnResponseListener<LoginResponse>() {
                @Override public void onResponse(LoginResponse response) {
                    // After a successful login, a new CategoryRequest is built from the same
                    // invocationData and listener; the object is not kept.
                    new CategoryRequest(context, invocationData, onResponseListener);
                }

                @Override public void onError(LoginResponse response) {
                    // A failed login reports an empty ProductListerResponse, without a fail
                    // response, to the original listener.
                    onResponseListener.onError(new ProductListerResponse());
                }
            });
            // An empty ProductListerResponse is returned while the login is still in flight.
            return new ProductListerResponse();
        }
        else {
            SubcategoryResponse pr = new SubcategoryResponse();
            pr.init(wlResponse);
            response = new ProductListerResponse();
            response.setResponse(pr);
            return response;
        }
    }

    @Override public ProductListerResponse parseErrorResponse(WLFailResponse wlFailResponse) {
        response = new ProductListerResponse();

        response.setFailResponse(wlFailResponse);

        return response;
    }
}
