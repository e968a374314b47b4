// Stand-in for Apache Cordova 3's CordovaChromeClient: the web view's chrome client.
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
    }
}
