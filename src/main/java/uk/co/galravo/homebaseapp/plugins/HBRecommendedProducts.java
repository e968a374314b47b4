/*
 * Loads recommended products for a product page. It first asks ConfigurationService which provider
 * is configured. The default provider is reported to the page as an error. Any other provider
 * triggers a request for the product id in argument 0, and this object receives the Volley success
 * or error result, which is relayed to the stored callback.
 */
package uk.co.galravo.homebaseapp.plugins;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.conf.ConfigurationService;
import uk.co.galravo.homebaseapp.rec.RecommendedProductsService;

public class HBRecommendedProducts extends CordovaPlugin implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Set on each execute and used later by the asynchronous listeners, so it holds the callback
     * of the latest call.
     */
    private CallbackContext callback;

    public boolean execute(String action, final CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        callback = callbackContext;

        ConfigurationService.getRecommendationsProvider(new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                // The default provider skips the request and reports the same error as a failed
                // request.
                if (response == ConfigurationService.PROVIDER_DEFAULT) {
                    onErrorResponse(new VolleyError("Provider default"));
                } else {
                    try {
                        RecommendedProductsService.getRecommendedProductsForPDP(args.getString(0),
                                HBRecommendedProducts.this,
                                HBRecommendedProducts.this);
                    } catch (JSONException e) {
                        // A missing or non-string first argument is reported as a failed request
                        // instead of being thrown.
                        onErrorResponse(new VolleyError("Error connecting to RR"));
                    }
                }
            }
        });

        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any failure gives the page the same fixed message; the VolleyError detail is not passed
        // on.
        callback.error("Default products");
    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            // Only a non-empty "placements" array succeeds. An empty array, a missing key or a
            // non-array value all give an error with an empty message.
            if (response.getJSONArray("placements").length() > 0) {
                callback.success(response.getJSONArray("placements"));
            } else {
                callback.error("");
            }
        } catch (JSONException e) {
            callback.error("");
        }
    }
}
