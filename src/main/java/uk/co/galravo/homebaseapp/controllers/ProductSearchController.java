/*
 * Routes product search through fragment transactions. handleProductSearch replaces the
 * placeholder with a ProductSearchFragment. When results arrive, a single product opens its
 * details page directly. Any other count fires an analytics page view, reports the term and
 * product ids, and shows a SearchResultsFragment with the results in its arguments.
 * cancelProductSearch pops the top fragment. The fragment controller must be set before any call,
 * because it is used without a null check.
 */
package uk.co.galravo.homebaseapp.controllers;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.SearchView;

import java.util.ArrayList;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.fragments.ProductSearchFragment;
import uk.co.galravo.homebaseapp.fragments.SearchResultsFragment;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.rec.RecommendedProductsService;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Utils;

public class ProductSearchController implements IProductSearchController {
private IFragmentController fragmentController;
	
	public ProductSearchController(){};
	
	public ProductSearchController(IFragmentController fragmentController) {
		this.setFragmentController(fragmentController);
	}
	
	public void setFragmentController(IFragmentController fragmentController) {
		this.fragmentController = fragmentController;
	}
	
	@Override
	public void handleProductSearchResults(String refinements, int totalResults,ArrayList<Product> products,String searchTerm) {
		// Only a list of exactly one product skips the results page. An empty list goes to the
		// else branch, so zero results still fire the success tracking and show the list page.
		if (products.size() == 1){
			this.navigateToProduct(products.get(0));
		} else {
			//Track the successful product list search
      
      AnalyticsHelper
          .INSTANCE
          .getAnalytics()
          .firePageView(
              "Search Successful: 1 ",
              "SEARCH",
              searchTerm,
              totalResults,
              null);
      
      // Sends the term together with the ids of every returned product, which Utils.getProductIDs
      // extracts.
      RecommendedProductsService.fireSearchTerms(searchTerm,Utils.getProductIDs(products));
			this.navigateToProductList(refinements, totalResults, products, searchTerm);
		}
	}

	private void navigateToProduct(Product product) {
		fragmentController.productDetailsSelected(product.getId(), product.getName());
	}
	
	private void navigateToProductList(String refinements, int totalResults, ArrayList<Product> products, String searchTerm) {
		SearchResultsFragment srf = new SearchResultsFragment();
		Bundle args = new Bundle();
		// The search term is stored twice, as the "Search" string and as the "title" char
		// sequence. The product list travels as a Serializable under "Data".
		args.putString("Search", searchTerm);
		args.putInt("TotalResults",totalResults);
		args.putCharSequence("title", searchTerm);
		args.putSerializable("Data", products);
		args.putString("RefineState",refinements);
		srf.setArguments(args);
		FragmentTransaction transaction = fragmentController.beginTransaction();
		// The four animations are, in order, enter, exit, pop-enter and pop-exit.
		transaction.setCustomAnimations(R.anim.oa_slide_in_from_right,R.anim.fade_out,R.anim.fade_in,R.anim.oa_slide_out_to_right);
		transaction.replace(R.id.fragment_placeholder, srf, null);
		// Adding to the back stack lets Back, or popFragment, restore the screen this replaced.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void handleProductSearch(SearchView searchView) {
		FragmentTransaction transaction = fragmentController.beginTransaction();
		transaction.setCustomAnimations(	R.anim.oa_slide_in_from_right,
				R.anim.fade_out,
				R.anim.fade_in,
				R.anim.oa_slide_out_to_right);
		// This uses the same placeholder as the results page, so each screen replaces the previous
		// one instead of stacking views.
		transaction.replace(R.id.fragment_placeholder, new ProductSearchFragment());
		transaction.addToBackStack(null);
		transaction.commit();	
	}

	@Override
	public void cancelProductSearch() {
		// Cancelling removes the top fragment, which is expected to be the search screen pushed
		// above.
		fragmentController.popFragment();
	}
}
