/*
 * Walks category browsing from the drawer. openBrowse taps the top list's Browse row and waits for
 * the four top categories, tapTile clicks the grid tile showing a given text, and shown reads the
 * texts of the current fragment. Tests check the action bar titles, that a parent category leads
 * to subcategories and a leaf to products, that a category load is not sent again across a stop
 * and start, and that the grid is laid out again after rotation.
 */
package uk.co.galravo.homebaseapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.fragments.CategoryListerFragment;
import uk.co.galravo.homebaseapp.fragments.LoadingFragment;
import uk.co.galravo.homebaseapp.fragments.ProductListerFragment;
import uk.co.galravo.homebaseapp.fragments.SubCategoryListerFragment;
import uk.co.galravo.homebaseapp.view.HeaderFooterGridView;

/** Drawer Browse -> top categories -> a parent opens its subcategories, a leaf its products. */
public class BrowseJobTest extends AppTestBase {

    @Test
    public void browseRoutesParentToSubcategoriesAndLeafToProducts() {
        HomeBaseLandingActivity activity = startLanding(null);
        openBrowse(activity);
        assertEquals("Browse", activity.getActionBar().getTitle());

        tapTile(activity, "Garden");
        waitUntil("subcategories", () -> currentFragment(activity) instanceof SubCategoryListerFragment
                && shown(activity).containsAll(asList("Garden Furniture", "Barbecues")));
        assertEquals("Garden", activity.getActionBar().getTitle());
        // Tile images are fetched over HTTP, so the subcategory image shows up as a request to the
        // server.
        waitUntil("subcategory tile image", () -> http.getRequests().toString().contains("/images/C120.jpg"));

        tapTile(activity, "Barbecues");
        waitUntil("product list", () -> currentFragment(activity) instanceof ProductListerFragment
                && shown(activity).contains("3 results"));
        assertEquals("Barbecues", activity.getActionBar().getTitle());
        assertTrue(shown(activity).contains("Barbecue Tool Set"));
    }

    /** Leaving and coming back while a category loads does not send its request again. */
    @Test
    public void categoryLoadIsSentOnceAcrossAStopAndStart() {
        // The controller is kept so the test can drive the activity's lifecycle.
        ActivityController<HomeBaseLandingActivity> controller = landingController(null);
        HomeBaseLandingActivity activity = controller.get();
        openBrowse(activity);
        // Recording starts after the top categories load, so only the Garden request is counted.
        List<IWLInvocationData> calls = recordCalls();
        tapTile(activity, "Garden");
        // Runs the fragment transaction now, so the loading screen is current before the lifecycle
        // calls.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(currentFragment(activity) instanceof LoadingFragment);
        // A full stop and start while the category request is still outstanding.
        controller.pause().stop().start().resume();
        waitUntil("subcategories", () -> currentFragment(activity) instanceof SubCategoryListerFragment);
        // Exactly one getChildren call, even though the screen went through a stop and start.
        assertEquals(1, calls.stream().filter(c -> "getChildren".equals(c.getProcedureName())).count());
    }

    /** A turned device lays the categories out again, and the new layout's loader clears. */
    @Test
    public void categoriesShowAgainWhenTheDeviceTurns() {
        ActivityController<HomeBaseLandingActivity> controller = landingController(null);
        HomeBaseLandingActivity activity = controller.get();
        openBrowse(activity);
        // Switches the device to landscape; configurationChange then applies it to the running
        // activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // category_lister_fragment: the grid, then the loader's overlay
        waitUntil("categories in the new layout, its overlay gone", () -> shown(activity).contains("Garden") && ((ViewGroup)
                find(currentFragment(activity).getView(), HeaderFooterGridView.class).getParent()).getChildAt(1).getVisibility() == View.GONE);
    }

    /** The drawer's Browse row (top list position 1), until the top categories show. */
    static void openBrowse(Activity activity) {
        // Must wait for the adapter, because the drawer's rows are filled in after the activity
        // starts.
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_top);
        waitUntil("drawer", () -> drawer.getAdapter() != null);
        // Passes the row's view, its position 1 and id 1 as a real tap would.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        waitUntil("categories", () -> currentFragment(activity) instanceof CategoryListerFragment
                && shown(activity).containsAll(asList("Garden", "Kitchen", "Lighting", "Decorating")));
    }

    static List<String> shown(Activity activity) {
        // Throws if there is no current fragment or view yet; inside waitUntil that exception
        // counts as not ready.
        return texts(currentFragment(activity).getView());
    }

    /** Taps the grid tile that shows the text. */
    static void tapTile(Activity activity, String text) {
        HeaderFooterGridView grid = find(currentFragment(activity).getView(), HeaderFooterGridView.class);
        // Only attached children are searched, so a tile scrolled out of view is not found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(text)) {
                // A child index counts from the first visible item, so the first visible position
                // is added to get the adapter position.
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(grid.getChildAt(i), position, grid.getItemIdAtPosition(position));
                return;
            }
        }
        // Failing lists every text in the grid, to show what was on screen instead.
        throw new AssertionError(text + " not in " + texts(grid));
    }
}
