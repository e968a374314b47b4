/*
 * Passes the first string argument from the web page to the controller's store-locator stock
 * search, whatever the action, subject to a two-second throttle shared by all instances.
 */
package uk.co.galravo.homebaseapp.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.fragments.IFragmentController;

public class CheckStock extends CordovaPlugin {

    private static PluginBlocker blocker = new PluginBlocker();

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if(blocker.canExecute()) {
            final IFragmentController controller = ((IFragmentController) cordova);
            controller.stockSearchByStoreLocator(args.getString(0));

        }

        return true;
    }

}
