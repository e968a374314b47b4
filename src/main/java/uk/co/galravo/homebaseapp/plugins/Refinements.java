/*
 * Relays refinement results from the web page. "applyRefinements" posts the first argument on the
 * EventBus as a result. "clearRefinements" does nothing. Every other action posts a cancellation
 * event.
 */
package uk.co.galravo.homebaseapp.plugins;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.event.OnEventRefineCancelled;
import uk.co.galravo.homebaseapp.event.OnEventRefineResult;

public class Refinements extends CordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        Log.e("Refine", "Refine trigerred: " + System.currentTimeMillis());

        if (action.equals("clearRefinements")) {
            // Clearing refinements posts no event
        } else if (action.equals("applyRefinements")) {
            EventBus.getDefault().post(new OnEventRefineResult(args.getString(0)));

        } else {
            // Any unrecognised action, not only an explicit cancel, is treated as a cancellation.
            EventBus.getDefault().post(new OnEventRefineCancelled());
        }
        return true;
    }
}
