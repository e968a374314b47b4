/*
 * Forwards an add-to-basket request from the web page to native code: for the addProductToBasket
 * action it reads a product id (argument 0) and quantity (argument 1) and posts them on the
 * default EventBus.
 */
package uk.co.galravo.homebaseapp.plugins;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.event.OnEventAddToBasket;

public class AddToBasket extends CordovaPlugin {

    /**
     * Static, so one throttle covers every instance of this plugin, and a call arriving within two
     * seconds of an accepted one is dropped.
     */
    private static PluginBlocker blocker = new PluginBlocker();

    private String productId;
    private int quantity;

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("addProductToBasket") && blocker.canExecute()) {
            productId = args.getString(0);
            quantity = args.getInt(1);
            EventBus.getDefault().post(new OnEventAddToBasket(productId, quantity));
        }

        // Returns true for any action, so the page never receives an invalid-action error.
        return true;
    }
}
