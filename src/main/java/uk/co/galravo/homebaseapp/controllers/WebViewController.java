/*
 * Holds the current web view only through a WeakReference, so this controller does not keep it
 * alive. Load-state and JavaScript calls are forwarded only while the view still exists.
 * setWebView must be called first, because until then webViewRef is null and every method throws a
 * NullPointerException.
 */
package uk.co.galravo.homebaseapp.controllers;

import java.lang.ref.WeakReference;

import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

public class WebViewController implements IWebViewController {
	
	private WeakReference<CordovaWebViewWrapper> webViewRef;

	public void setWebView(CordovaWebViewWrapper webView) {
		this.webViewRef = new WeakReference<CordovaWebViewWrapper>(webView);
	}

	public CordovaWebViewWrapper getCurrentWebView() {
		return webViewRef.get();
	}

	public void handleError() {
		CordovaWebViewWrapper webView = webViewRef.get();
		if (webView != null)
			webView.handleError();
	}

	public void handleLoaded() {
		CordovaWebViewWrapper webView = webViewRef.get();
		if (webView != null)
			webView.handleLoaded();
	}
	
	public void loading() {
		CordovaWebViewWrapper webView = webViewRef.get();
		if (webView != null)
			webView.setLoading();
	}

	public void loadJS(String javascript) {
		CordovaWebViewWrapper webView = webViewRef.get();
		if (webView != null){
			// The view is marked as loaded before the script is injected.
			webView.handleLoaded();
			webView.loadJS(javascript);
		}
	}

	public String getJS() {
		// Returns an empty string when the view has already been collected.
		String jsMsg = "";
		CordovaWebViewWrapper webView = webViewRef.get();
		if (webView != null){
			jsMsg = webView.getJS();
		}
		return jsMsg;
	}
}
