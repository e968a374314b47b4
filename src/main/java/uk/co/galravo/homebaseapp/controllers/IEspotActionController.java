/*
 * Declares one handler for each kind of espot action. Each handler takes only the ids, search text
 * or url that its action needs.
 */
package uk.co.galravo.homebaseapp.controllers;

public interface IEspotActionController {

	public void handleEspotActionBrowse();
	public void handleEspotActionHome();
	public void handleEspotActionCategory(String categoryId);
	public void handleEspotActionPDP(String productId);
	public void handleEspotActionSearch(String search, String params);
	public void handleEspotActionOpenLinkInternally(String url, String title);
	public void handleEspotActionOpenLinkExternally(String url);
	public void handleEspotActionStoreLocator();

}
