/*
 * For the fireOnClickURL action, hands the URL in the first argument to
 * RecommendedProductsService. A static throttle drops repeats within two seconds.
 */
package uk.co.galravo.homebaseapp.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.rec.RecommendedProductsService;

public class FireOnClickURL extends CordovaPlugin {

    private static PluginBlocker blocker = new PluginBlocker();

    private String onClickURL;

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if(action.equals("fireOnClickURL") && blocker.canExecute()){
            onClickURL = args.getString(0);
            RecommendedProductsService.fireOnCLickURL(onClickURL);
        }

        return true;
    }
}
