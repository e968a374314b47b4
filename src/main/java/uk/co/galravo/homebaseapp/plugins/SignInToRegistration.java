/*
 * Starts the sign-in-to-registration flow in the controller when the page sends "start", throttled
 * to one accepted call per two seconds.
 */
package uk.co.galravo.homebaseapp.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.fragments.IFragmentController;

public class SignInToRegistration extends CordovaPlugin {

    private static PluginBlocker blocker = new PluginBlocker();

    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {

        // The throttle is consumed before the action is checked, so a call with another action
        // also blocks a following "start".
        if(blocker.canExecute()) {
            if (action.equals("start")) {
                final IFragmentController controller = ((IFragmentController) cordova);
                controller.signInToRegistrationSelected();
            }
        }

        return true;
    }
}
