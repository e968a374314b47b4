// Stand-in for Apache Cordova 3's CordovaWebView: a WebView whose page reaches the plugins through cordova.exec.
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class CordovaWebView extends WebView {

    /** The name the page's cordova.exec (see CordovaWebViewClient) calls the Bridge by. */
    public static final String BRIDGE_NAME = "_cordovaNative";

    public PluginManager pluginManager;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;

    public CordovaWebView(Context context) {
        super(context);
        CordovaInterface cordova = context instanceof CordovaInterface ? (CordovaInterface) context : null;
        pluginManager = new PluginManager(this, cordova);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** The page is gone: the bridge is removed and no further results are delivered. */
    public void handleDestroy() {
        destroyed = true;
        removeJavascriptInterface(BRIDGE_NAME);
        loadUrl("about:blank");
    }

    /** Runs javascript:cordova.callbackFromNative(id, ok, message, keep) on the UI thread. */
    void sendPluginResult(PluginResult result, String callbackId) {
        // '%' would be URL-decoded in a javascript: URL; it only occurs inside JSON strings here
        final String js = ("javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getMessage() + ","
                + result.getKeepCallback() + ")").replace("%", "\\u0025");
        Runnable load = new Runnable() {
            @Override
            public void run() {
                if (!destroyed) loadUrl(js);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            load.run();
        } else {
            uiHandler.post(load);
        }
    }

    /** The JavaScript interface object: window._cordovaNative.exec(service, action, callbackId, argsJson). */
    public class Bridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String argsJson) {
            PluginManager manager = pluginManager;
            if (manager != null) manager.exec(service, action, callbackId, argsJson);
        }
    }
}
