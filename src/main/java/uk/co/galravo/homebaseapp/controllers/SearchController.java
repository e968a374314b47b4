/*
 * Runs a location search. launchSearch or launchStockSearch stores the caller's callback and
 * pushes a LocationSearchFragment; the stock variant passes the product id in the fragment's
 * arguments. Results come back through handleSearchLocations, which pops the fragment and then
 * forwards the results. A cancellation comes back through handleSearchCancelled, which only
 * forwards it. Only one callback is held, so a new launch replaces any pending one. The callback
 * is never cleared after delivery.
 */
package uk.co.galravo.homebaseapp.controllers;

import android.os.Bundle;

import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.fragments.LocationSearchFragment;
import uk.co.galravo.homebaseapp.model.location.Locations;

public class SearchController implements ISearchController {    
    private IFragmentController fragmentController;
    private ISearchCallback mSearchCallback;

    public SearchController() {
    };

    public SearchController(IFragmentController fragmentController) {
        this.setFragmentController(fragmentController);
    }   

    public void setFragmentController(IFragmentController fragmentController) {
        this.fragmentController = fragmentController;
    }

    @Override
    public void launchSearch(ISearchCallback callback) {
        
        // The callback is stored even when no fragment controller is set, so later results or
        // cancellations still reach it.
        mSearchCallback = callback;
        if (fragmentController != null) {
            LocationSearchFragment locFrag = new LocationSearchFragment();
            fragmentController.pushFragmentWithAnimation(locFrag);
        }
        
    }
    
    @Override
    public void handleSearchLocations(String searchLocation, Locations locs) {
        if (fragmentController != null) {
            // The fragment is popped before the callback is notified, so the callback runs with
            // the search screen already gone.
            fragmentController.popFragment();
        }
        
        if (mSearchCallback != null) {
            mSearchCallback.handleLocations(searchLocation, locs);
        }

    }
    
    @Override
    public void handleSearchCancelled() {
        
        // Unlike a result, a cancellation does not pop the fragment here.
        if (mSearchCallback != null) {
            mSearchCallback.handleSearchCancelled();
        }
        
    }

    @Override
    public void launchStockSearch(String productId, ISearchCallback callback) {
        mSearchCallback = callback;
        Bundle bundleArguments = new Bundle();
        // The fragment reads the product id under the key "productId".
        bundleArguments.putString("productId", productId);
        if (fragmentController != null) {
            LocationSearchFragment locFrag = new LocationSearchFragment();
            locFrag.setArguments(bundleArguments);
            fragmentController.pushFragmentWithAnimation(locFrag);
        }
        
    }

}
