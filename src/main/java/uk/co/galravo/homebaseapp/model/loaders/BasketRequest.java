/*
 * Builds calls to the Worklight Basket adapter and turns their replies into BasketListerResponse
 * objects. Each static factory takes a fresh IWLInvocationData from DI and points it at getBasket
 * or updateBasket. Both getBasket factories wrap the caller's listener and post an
 * OnEventChangeBasketCount on the EventBus carrying the basket's total quantity.
 * createGetBasketRequest also resolves the basket's product ids through a
 * ProductRequestChainHandler and copies the basket total price and per-product quantities into the
 * product details. It also resets the count to 0 for an empty or failed basket and retries once
 * after a 503. The payload helpers build the JSON body that createAddToBasketRequest sends.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import com.worklight.wlclient.api.WLFailResponse;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.event.OnEventChangeBasketCount;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.model.BasketListerResponse;
import uk.co.galravo.homebaseapp.model.BasketResponse;
import uk.co.galravo.homebaseapp.model.ProductDetailsListerResponse;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.util.Utils;

public class BasketRequest extends BaseRequest<BasketListerResponse> {

    /**
     * Adapter and procedure names passed to invocationData.init; the getBasket name also tags
     * every error event sent to the BASKET dispatcher.
     */
    private static final String BASKET_ADAPTER_NAME                 = "Basket";
    private static final String BASKET_ADD_TO_BASKET_ADAPTER_PROCEDURE = "updateBasket";
    private static final String BASKET_GET_BASKET_ADAPTER_PROCEDURE    = "getBasket";

    /**
     * Private, so requests are built only by the static factories and the 503 retry, each of which
     * prepares invocationData first.
     */
    private BasketRequest(Context context, IWLInvocationData invocationData, OnResponseListener<BasketListerResponse> onResponseListener) {
        super(context, invocationData, onResponseListener);
    }

    public static BasketRequest createSimpleGetBasketRequest(Context context, final OnResponseListener<BasketListerResponse> onResponseListener){
        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(BASKET_ADAPTER_NAME, BASKET_GET_BASKET_ADAPTER_PROCEDURE);

        // On success the basket count event is posted before the caller's listener, which may be
        // null, is called. Failures never reach the caller's listener: they go only to the BASKET
        // error dispatcher.
        return new BasketRequest(context, invocationData, new OnResponseListener<BasketListerResponse>() {

            @Override public void onResponse(BasketListerResponse basketListerResponse) {

                int basketQuantity = basketListerResponse.getTotalQuantity();

                EventBus.getDefault().post(new OnEventChangeBasketCount(basketQuantity));

                if (onResponseListener != null) {
                    onResponseListener.onResponse(basketListerResponse);
                }
            }

            @Override public void onError(BasketListerResponse response) {
                EventDispatcherFactory.route(EventErrorContext.BASKET).dispatchEvent(response, BASKET_GET_BASKET_ADAPTER_PROCEDURE);
            }
        });
    }

    /**
     * The caller receives a ProductDetailsListerResponse produced by the product chain. This
     * request's own BasketListerResponse stays inside the wrapping listener.
     */
    public static BasketRequest createGetBasketRequest(final Context context, final OnResponseListener<ProductDetailsListerResponse> onResponseListener){
        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(BASKET_ADAPTER_NAME, BASKET_GET_BASKET_ADAPTER_PROCEDURE);

        return new BasketRequest(context, invocationData, new OnResponseListener<BasketListerResponse>() {

            @Override public void onResponse(final BasketListerResponse basketListerResponse) {

                // Number of product ids in the basket; zero takes the empty-basket branch, so no
                // product lookup is made.
                int totalResults = basketListerResponse.getProductIds().length();

                if(totalResults > 0) {

                    int basketQuantity = basketListerResponse.getTotalQuantity();

                    // The count is posted before the product chain runs, so it does not wait for
                    // product details.
                    EventBus.getDefault().post(new OnEventChangeBasketCount(basketQuantity));

                    // Looks up details for the basket's product ids; the listener below merges
                    // basket data into that result before the caller sees it.
                    ProductRequestChainHandler productRequestChainHandler =
                            new ProductRequestChainHandler(context,
                                    basketListerResponse.getProductIds(),
                                    new OnResponseListener<ProductDetailsListerResponse>() {
                                        @Override public void onResponse(ProductDetailsListerResponse response) {
                                            // Product details carry no basket total, so it is
                                            // copied from the basket response that is captured in
                                            // this closure.
                                            response.setTotalPrice(basketListerResponse.getTotalPrice());

                                            List<Product> chainedProducts = response.getChainedProducts();

                                            // Each returned product gets the quantity the basket
                                            // holds for its id. For example, if the basket lists
                                            // id 42 with quantity 3, that product ends with
                                            // quantity 3.
                                            for (Product chainsProduct : chainedProducts) {
                                                chainsProduct
                                                        .setQuantity(basketListerResponse.getQuantityForProduct(chainsProduct.getId()));
                                            }

                                            // The caller is notified only after every quantity has
                                            // been set.
                                            onResponseListener.onResponse(response);
                                        }

                                        // If the product lookup fails, the caller's listener
                                        // gets the error.
                                        @Override public void onError(ProductDetailsListerResponse response) {
                                            onResponseListener.onError(response);
                                        }
                                    });

                    // The caller's callback comes from the chain's listener above, not from this
                    // method.
                    productRequestChainHandler.execute();
                }
                else {

                    // Empty basket: the caller receives an empty product list at once, and the
                    // count is reset to 0.
                    onResponseListener.onResponse(new ProductDetailsListerResponse());

                    EventBus.getDefault().post(new OnEventChangeBasketCount(0));
                }
            }

            @Override public void onError(BasketListerResponse response) {

                // A 503 status starts one retry. Any other status, including -1 for a missing
                // response or fail response, resets the count and reports the error.
                if(getStatusFromFailResponse(response) == 503) {

                    uglyHack503getBasket();
                }
                else {

                    // The count is reset to 0 before the error is dispatched. The caller's
                    // listener is not told of this failure.
                    EventBus.getDefault().post(new OnEventChangeBasketCount(0));

                    EventDispatcherFactory.route(EventErrorContext.BASKET).dispatchEvent(response, BASKET_GET_BASKET_ADAPTER_PROCEDURE);
                }
            }

            // Returns the status of the attached WLFailResponse, or -1 when the response or its
            // fail response is null.
            private int getStatusFromFailResponse(BasketListerResponse response){

                int status = -1;

                if(response != null){

                    WLFailResponse wlFailResponse = response.getFailResponse();

                    if(wlFailResponse != null){

                        status = wlFailResponse.getStatus();
                    }
                }

                return status;
            }

            /**
             * make a separate basket request after a 503 error
             */
            private void uglyHack503getBasket(){

                // Builds a new invocation rather than reusing the failed one; the resulting
                // BasketRequest is neither stored nor returned.
                IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

                invocationData.init(BASKET_ADAPTER_NAME, BASKET_GET_BASKET_ADAPTER_PROCEDURE);

                new BasketRequest(context, invocationData, new OnResponseListener<BasketListerResponse>() {

                    // Same handling as the first attempt's success path, delivering to the same
                    // outer onResponseListener.
                    @Override public void onResponse(final BasketListerResponse basketListerResponse) {

                        int totalResults = basketListerResponse.getProductIds().length();

                        if(totalResults > 0) {

                            int basketQuantity = basketListerResponse.getTotalQuantity();

                            EventBus.getDefault().post(new OnEventChangeBasketCount(basketQuantity));

                            ProductRequestChainHandler productRequestChainHandler =
                                    new ProductRequestChainHandler(context,
                                            basketListerResponse.getProductIds(),
                                            new OnResponseListener<ProductDetailsListerResponse>() {
                                                @Override public void onResponse(ProductDetailsListerResponse response) {
                                                    response.setTotalPrice(basketListerResponse.getTotalPrice());

                                                    List<Product> chainedProducts = response.getChainedProducts();

                                                    for (Product chainsProduct : chainedProducts) {
                                                        chainsProduct
                                                                .setQuantity(basketListerResponse.getQuantityForProduct(chainsProduct.getId()));
                                                    }

                                                    onResponseListener.onResponse(response);
                                                }

                                                @Override public void onError(ProductDetailsListerResponse response) {
                                                    onResponseListener.onError(response);
                                                }
                                            });

                            productRequestChainHandler.execute();
                        }
                        else {

                            onResponseListener.onResponse(new ProductDetailsListerResponse());

                            EventBus.getDefault().post(new OnEventChangeBasketCount(0));
                        }
                    }

                    // There is no status check here, so a second 503 is reported like any other
                    // failure and at most one retry is made.
                    @Override public void onError(BasketListerResponse response) {

                        EventBus.getDefault().post(new OnEventChangeBasketCount(0));

                        EventDispatcherFactory.route(EventErrorContext.BASKET)
                                              .dispatchEvent(response, BASKET_GET_BASKET_ADAPTER_PROCEDURE);
                    }
                });
            }
        });
    }

    /**
     * Sends payload as the single updateBasket parameter. The caller's listener goes to the base
     * class unwrapped, so no basket count event is posted.
     */
    public static BasketRequest createAddToBasketRequest(Context context, JSONObject payload, OnResponseListener<BasketListerResponse> onResponseListener){
        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(BASKET_ADAPTER_NAME, BASKET_ADD_TO_BASKET_ADAPTER_PROCEDURE);

        invocationData.setParameters(new Object[]{payload});

        return new BasketRequest(context, invocationData, onResponseListener);
    }

    @Override public BasketListerResponse parseOfflineData() {
        // Offline mode reads the bundled basket_response raw resource instead of calling the
        // server.
        String jsonString = Utils.readRawResource(context, R.raw.basket_response);

        BasketResponse basketResponse = new BasketResponse();

        try {
            basketResponse.init(new JSONObject(jsonString));
        }
        catch (JSONException e) {
            // Malformed resource JSON is only logged; the BasketResponse is still wrapped and
            // returned in whatever state init left it.
            e.printStackTrace();
        }

        BasketListerResponse basketListerResponse = new BasketListerResponse();

        basketListerResponse.setResponse(basketResponse);

        return basketListerResponse;
    }

    /**
     * Wraps the server JSON in a BasketResponse and that in a BasketListerResponse, the type the
     * listeners receive.
     */
    @Override public BasketListerResponse parseLiveData(JSONObject response) {

        BasketResponse basketResponse = new BasketResponse();

        basketResponse.init(response);

        BasketListerResponse basketListerResponse = new BasketListerResponse();

        basketListerResponse.setResponse(basketResponse);

        return basketListerResponse;
    }

    /**
     * The error result keeps the WLFailResponse, which getStatusFromFailResponse later reads for
     * the 503 check.
     */
    @Override public BasketListerResponse parseErrorResponse(WLFailResponse wlFailResponse) {
        BasketListerResponse response = new BasketListerResponse();

        response.setFailResponse(wlFailResponse);

        return response;
    }

    /**
     * Each map entry becomes an object with id and quantity, e.g. "42" mapped to 3 gives
     * {"id":"42","quantity":3}, and the array of these is stored under Item. An empty map gives an
     * empty Item array, a JSONException returns null, and a null quantity throws on unboxing.
     */
    public static JSONObject getUpdateBasketPayload(HashMap<String, Integer> productIdQuantityMap) {

        JSONObject parentObject = null;

        try {
            JSONArray itemArray = new JSONArray();

            for (Map.Entry<String, Integer> entry : productIdQuantityMap.entrySet()) {

                String productId = entry.getKey();
                int quantity = entry.getValue();

                JSONObject childItem = new JSONObject();

                childItem.put("id", productId);

                childItem.put("quantity", quantity);

                itemArray.put(childItem);
            }

            parentObject = new JSONObject().accumulate("Item", itemArray);
        }
        catch (JSONException e) {
            return parentObject;
        }

        return parentObject;
    }

    /**
     * Single-product form; the one-entry map produces an Item array of length one.
     */
    public static JSONObject getUpdateBasketPayload(String productId, int quantity) {

        HashMap<String, Integer> productIdQuantityMap = new HashMap<String, Integer>();

        productIdQuantityMap.put(productId, quantity);

        return getUpdateBasketPayload(productIdQuantityMap);
    }

    /**
     * Deletion is sent as quantity 0 for each product id. Products sharing an id collapse into one
     * map entry.
     */
    public static JSONObject getUpdateBasketPayloadForDelete(List<Product> products){

        HashMap<String, Integer> productIdQuantityMap = new HashMap<String, Integer>();

        for(Product product : products){

            productIdQuantityMap.put(product.getId(), 0);
        }

        return getUpdateBasketPayload(productIdQuantityMap);
    }
}
