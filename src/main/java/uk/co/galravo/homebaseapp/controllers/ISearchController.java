/*
 * Contract for starting a location search, either plain or for one product's stock, and for
 * returning the locations it finds, or a cancellation, to an ISearchCallback the caller supplies.
 */
package uk.co.galravo.homebaseapp.controllers;

import uk.co.galravo.homebaseapp.model.location.Locations;

public interface ISearchController {
	public void launchStockSearch(String productId, ISearchCallback callback);
	public void launchSearch(ISearchCallback callback);
	public void handleSearchLocations(String searchLocation, Locations location);
	public void handleSearchCancelled();

	public interface ISearchCallback {
		public void handleLocations(String searchLocation, Locations location);
		public void handleSearchCancelled();
	}
}
