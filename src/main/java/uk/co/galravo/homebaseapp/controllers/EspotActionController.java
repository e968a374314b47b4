/*
 * Maps each espot action onto one navigation call on the IFragmentController. The controller must
 * be supplied, through the constructor or setFragmentController, before any handler runs, because
 * no handler checks it for null. Only the category handler does extra work: it fires an analytics
 * page view before it navigates.
 */
package uk.co.galravo.homebaseapp.controllers;

import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;

public class EspotActionController implements IEspotActionController {

	private IFragmentController fragmentController;

	public EspotActionController() {
	}

	public EspotActionController(IFragmentController fragmentController) {
		this.setFragmentController(fragmentController);
	}

	public void setFragmentController(IFragmentController fragmentController) {
		this.fragmentController = fragmentController;
	}

	public void handleEspotActionPDP(String productId) {
		// The product name is not known here, so an empty string is passed in its place.
		fragmentController.productDetailsSelected(productId, "");
	}

	public void handleEspotActionCategory(String categoryId) {

    //Track the click into the category
    AnalyticsHelper
        .INSTANCE
        .getAnalytics()
        .firePageView(
            "Category: ",
            "",
            new String[] {
              "mobile",
            });
    // The category name goes first and is left empty; the id goes second.
    fragmentController.productCategorySelected("", categoryId);
  }

	public void handleEspotActionBrowse() {
		fragmentController.browseSelected();
	}

	public void handleEspotActionSearch(String search, String params) {
		fragmentController.launchEspotSearch(search, params);
	}

	public void handleEspotActionOpenLinkInternally(String url, String title) {
		// The target takes the title first and the url second, the reverse of this method's
		// parameter order.
		fragmentController.launchWebView(title, url);
	}

	public void handleEspotActionOpenLinkExternally(String url) {
		fragmentController.launchBrowser(url);
	}

	public void handleEspotActionHome() {
		fragmentController.homeSelected();
	}

	public void handleEspotActionStoreLocator() {
		fragmentController.storeLocatorSelected();
	}

}
