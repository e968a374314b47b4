/*
 * Relays page-load results from the web view to native subscribers. "loaded" posts the raw
 * arguments as a success event. "error" first tells the web view controller to handle the error
 * and then posts an error event. Any other action is ignored.
 */
package uk.co.galravo.homebaseapp.plugins;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.event.OnEventXplatformResponse;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponseError;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;

public class PageLoadHandler  extends CordovaPlugin {

    /**
     * This overload receives the arguments as the unparsed JSON string sent from JavaScript, which
     * is posted unchanged.
     */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {

        try {
            IFragmentController controller = ((IFragmentController) cordova);

            if(action.equals("loaded")) {
                EventBus.getDefault().post(new OnEventXplatformResponse(rawArgs));
            } else if (action.equals("error")) {
                controller.getWebViewController().handleError();
                EventBus.getDefault().post(new OnEventXplatformResponseError(rawArgs));
            }
        }catch(Exception e){
            LOG.e(getClass().getSimpleName(), "Strange unexpected error occured!", e);
        }

        return true;
    }

}
