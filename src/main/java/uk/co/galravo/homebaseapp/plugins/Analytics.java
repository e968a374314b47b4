/*
 * Receives analytics calls from the web page and only acts on validation errors, sending them to
 * the shared analytics helper under the VALIDATION_ERRORS element group.
 */
package uk.co.galravo.homebaseapp.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.util.AnalyticsHelper;

public class Analytics extends CordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("trackAddToBasket")) {
            // Add to basket is not tracked here
        } else if (action.equals("trackValidationError")) {
            if (args != null) {
                String page = args.optString(0);
                String error = args.optString(1);

                // Page "Checkout" and error "Missing postcode" give the element id "Checkout -
                // Missing postcode".
                String elementId = String.format("%s - %s", page, error);
                AnalyticsHelper.INSTANCE.getAnalytics().fireElement("VALIDATION_ERRORS", elementId, null);
            }
        }

        return true;
    }
}
