/*
 * Proxies server adapter calls made by the web page. execute parses the raw argument array as
 * version, adapter, procedure and an optional parameter array. It then creates a GenericRequest,
 * which builds the invocation data and registers itself as the response listener. Results come
 * back to the page through the Cordova callback: success with the response JSON, error with the
 * error JSON or an empty object.
 */
package uk.co.galravo.homebaseapp.plugins;

import android.content.Context;

import com.worklight.wlclient.api.WLFailResponse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.BaseActivity;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;

public class WebProxy extends CordovaPlugin {

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {

        // Indexes 0 to 2 are required strings, and getString throws JSONException if one is
        // missing. Index 3 is optional.
        JSONArray args = new JSONArray(rawArgs);

        GenericRequest request = new GenericRequest((BaseActivity)cordova);
        request.sendRequest(args.getString(0),args.getString(1),args.getString(2),args.optJSONArray(3), callbackContext);

        return true;
    }

    /**
     * One-off request object per call. It keeps the page's callback and is its own response
     * listener.
     */
    private class GenericRequest extends BaseRequest<JSONObject> implements OnResponseListener<JSONObject> {

        private CallbackContext callback;

        public GenericRequest(Context context) {
            super(context);
        }

        public void sendRequest(String version, String adapter, String procedure, JSONArray args, CallbackContext callback) {
            this.callback = callback;

            IWLInvocationData data = DI.get(IWLInvocationData.class);
            data.init(adapter, procedure);
            // Null parameters become an empty array. For example, ["a", 5] gives invocation
            // arguments {"a", 5}.
            Object[] invocArgs = new Object[args == null ? 0 : args.length()];
            for(int i = 0; i < invocArgs.length; i++) {
                invocArgs[i] = args.opt(i);
            }
            data.setParameters(version, invocArgs);

            // Passes the invocation data, with this object as the listener, to BaseRequest.init.
            init(data, this);
        }

        @Override
        public JSONObject parseLiveData(JSONObject response) {
            return response;
        }

        @Override
        public JSONObject parseErrorResponse(WLFailResponse errorResponse) {

            // Fall back to an empty JSON object only when no error response body was returned.
            if(errorResponse != null && errorResponse.getResponseJSON() != null) return errorResponse.getResponseJSON();
            // The page always gets a non-null JSON object on error.
            return new JSONObject();

        }

        @Override
        public void onResponse(JSONObject response) {
            callback.success(response);
        }

        @Override
        public void onError(JSONObject response) {
            callback.error(response);
        }
    }
}
