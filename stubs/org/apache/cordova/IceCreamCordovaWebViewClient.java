// Stand-in for Apache Cordova 3's IceCreamCordovaWebViewClient: the client for API 11 and later.
package org.apache.cordova;

public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {

    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
}
