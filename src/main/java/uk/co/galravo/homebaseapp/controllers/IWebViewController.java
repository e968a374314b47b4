/*
 * Contract for holding the current CordovaWebViewWrapper and passing load-state changes and
 * JavaScript to it and back.
 */
package uk.co.galravo.homebaseapp.controllers;

import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

public interface IWebViewController {
	public void setWebView(CordovaWebViewWrapper webView);
	public CordovaWebViewWrapper getCurrentWebView();
	public void handleError();
	public void handleLoaded();
	public void loading();
	public void loadJS(String javascript);
	public String getJS();
}
