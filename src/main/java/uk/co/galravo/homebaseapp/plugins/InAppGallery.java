/*
 * Receives product media as a JSON string in argument 0, parses it with Gson into AssociatedMedia,
 * and hands it to the controller. A static two-second throttle drops repeats, and the action name
 * is not checked.
 */
package uk.co.galravo.homebaseapp.plugins;

import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.model.media.AssociatedMedia;

public class InAppGallery extends CordovaPlugin {

    private static PluginBlocker blocker = new PluginBlocker();

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (blocker.canExecute()) {
            final IFragmentController controller = ((IFragmentController) cordova);

            Gson g = new Gson();
            // Gson maps JSON fields onto AssociatedMedia by name, and a JSON null string yields a
            // null media object.
            AssociatedMedia media = g.fromJson(args.getString(0), AssociatedMedia.class);
            controller.receivedProductMedia(media);
        }

        return true;
    }

}
