/*
 * Lets a web view hand each URL it is about to load to EspotManager.handleEspotUrl, so app links
 * become controller actions; true means the URL was handled.
 */
package uk.co.galravo.homebaseapp.util;

import android.webkit.WebView;

import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;

public class EspotObserver implements FragmentWebView.IWebClientObserver {

	private IFragmentController fragmentController;

	public EspotObserver(IFragmentController fragmentController) {
		this.fragmentController = fragmentController;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		return EspotManager.handleEspotUrl(fragmentController, url);

	}

}
