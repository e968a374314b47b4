package uk.co.galravo.homebaseapp.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.galravo.homebaseapp.fragments.IFragmentController;

/**
 * Base client for the app's espot web views. error is set by a failed load and cleared when the
 * next page starts; URLs are routed through the controller as app links, and any other URL loads
 * in the web view.
 */
public class MyWebViewClient extends WebViewClient {

	protected final IFragmentController fragmentController;
	protected boolean error;

	public MyWebViewClient(IFragmentController fragmentController) {
		this.fragmentController = fragmentController;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		error = false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		error = true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return EspotManager.handleEspotUrl(fragmentController, url);
	}
}
