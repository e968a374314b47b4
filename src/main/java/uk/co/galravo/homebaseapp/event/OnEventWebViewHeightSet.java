/*
 * Event that carries a height as a string in the inherited message slot, so getMessage returns the
 * height. It also holds an optional CustomWebViewWrapper, which stays null with the one-argument
 * constructor.
 */
package uk.co.galravo.homebaseapp.event;

import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;

public class OnEventWebViewHeightSet extends OnEventWithMessage {

    CustomWebViewWrapper webView;

    public OnEventWebViewHeightSet(String height) {
        super(height);
    }

    public OnEventWebViewHeightSet(String height, CustomWebViewWrapper webView) {
        super(height);
        this.webView = webView;
    }

    public CustomWebViewWrapper getWebView() {
        return webView;
    }
};
