// Stand-in for Apache Cordova 3's CallbackContext: sends results to one cordova.exec call's callbacks.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /** The first result without keepCallback ends the call; later results are dropped, as the page has let go of its callbacks. */
    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) {
                LOG.w("CallbackContext", "Result after the last one for " + callbackId + " dropped: " + result.getMessage());
                return;
            }
            finished = !result.getKeepCallback();
        }
        webView.sendPluginResult(result, callbackId);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
