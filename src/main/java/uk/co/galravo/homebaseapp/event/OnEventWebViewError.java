/*
 * Error event that pairs a message with the CustomWebViewWrapper it concerns. The one-argument
 * constructor leaves the wrapper null, so callers of getWebView must handle null.
 */
package uk.co.galravo.homebaseapp.event;

import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;

public class OnEventWebViewError extends OnEventWithMessage {

    CustomWebViewWrapper webView;

    public OnEventWebViewError(String msg) {
        super(msg);
    }

    public OnEventWebViewError(String msg, CustomWebViewWrapper webView) {
        super(msg);
        this.webView = webView;
    }

    public CustomWebViewWrapper getWebView() {
        return webView;
    }
};
