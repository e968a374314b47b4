/*
 * Fragment base that replaces the options menu with the browse menu and wires its search item to
 * start a product search. When the navigation drawer is open, the search waits until the drawer
 * has closed.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.controllers.IProductSearchController;

public class BaseSearchFragment extends BaseFragment{

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items added earlier by the activity or other fragments before
        // inflating.
        menu.clear();

        inflater.inflate(R.menu.browse_menu, menu);

        MenuItem submitSearch = menu.findItem(R.id.grid_default_search);

        submitSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final IProductSearchController productSearchController = fragmentController.getProductSearchController();
                if (fragmentController.isDrawerOpened()) {
                    // The task is registered before the drawer is asked to close, and the search
                    // then runs from that task instead of here.
                    fragmentController.setOnDrawerClosedTask(new SearchHandlerTask(productSearchController));
                    fragmentController.closeDrawer();
                } else {
                    productSearchController.handleProductSearch(null);
                }
                // Returning false leaves the click unconsumed, so normal menu item handling still
                // runs.
                return false;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

 

    public static class SearchHandlerTask implements Runnable {

        /**
         * Held weakly so a pending task does not keep the controller alive; if it has been
         * collected, run does nothing.
         */
        private WeakReference<IProductSearchController> weakController;

        public SearchHandlerTask(IProductSearchController controller) {
            this.weakController = new WeakReference<IProductSearchController>(controller);
        }

        @Override
        public void run() {
            IProductSearchController controller = weakController.get();
            if (controller != null) {
                controller.handleProductSearch(null);
            }
        }
    }
}
