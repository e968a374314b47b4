/*
 * Contract for opening the product search screen, handling its results together with refinements,
 * total count and term, and cancelling the search.
 */
package uk.co.galravo.homebaseapp.controllers;

import android.widget.SearchView;

import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.product.Product;

public interface IProductSearchController {
	public void handleProductSearchResults(String refinements, int totalResults, ArrayList<Product> products, String searchTerm);
	public void handleProductSearch(SearchView searchView);
	public void cancelProductSearch();
}
