// Stand-in for Apache Cordova 3's CordovaWebViewClient: gives each finished page cordova.exec; keeps navigation to <access> hosts.
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    /** Defines window.cordova {exec, callbackFromNative} over the Bridge, once per page, then fires 'deviceready'. */
    static final String SHIM = "if(!window.cordova){window.cordova={callbacks:{},nextId:0,"
            + "exec:function(ok,fail,service,action,args){var id=service+cordova.nextId++;"
            + "cordova.callbacks[id]={ok:ok,fail:fail};"
            + CordovaWebView.BRIDGE_NAME + ".exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,ok,message,keep){var c=cordova.callbacks[id];if(!c)return;"
            + "if(!keep)delete cordova.callbacks[id];var f=ok?c.ok:c.fail;if(f)f(message);}};"
            + "document.dispatchEvent(new Event('deviceready'));}";

    protected final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.appView = view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(SHIM, null);
    }

    /** Local pages and <access> hosts load in the web view; anything else goes to the system. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("file:") || url.startsWith("about:") || url.startsWith("javascript:")
                || (appView.pluginManager != null && appView.pluginManager.isAllowed(url))) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LOG.e("CordovaWebViewClient", "Nothing opens " + url, e);
        }
        return true;
    }
}
