/*
 * Opens a related product's details natively. It parses the JSON string in argument 0 into a small
 * request holder with Gson and passes its id and productName to the controller, subject to a
 * static two-second throttle. Any action name is accepted.
 */
package uk.co.galravo.homebaseapp.plugins;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.fragments.IFragmentController;

public class OpenRelatedProduct extends CordovaPlugin {


    private static PluginBlocker blocker = new PluginBlocker();

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if(blocker.canExecute()){
            RelatedProductRequest request = null;

            Gson g = new Gson();
            // Fields absent from the JSON stay null and are passed on as null.
            request = g.fromJson(args.getString(0), RelatedProductRequest.class);

            IFragmentController controller = ((IFragmentController) cordova);
            controller.productDetailsSelected(request.id, request.productName);
        }

        return true;
    }


    /**
     * Gson target whose field names match the JSON keys sent by the page.
     */
    private class RelatedProductRequest {

        @SerializedName("id")
        public String id;

        @SerializedName("productName")
        public String productName;
    }

}
