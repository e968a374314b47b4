/*
 * Tests the store locator's place search, built on StoreLocatorJobTest's helpers for device
 * location, opening the locator and waiting for store tiles. openPlaceSearch taps the locator's
 * search field and returns the view of the place-search fragment once it is current and resumed.
 * search types into the same field id and fires the keyboard search action. Device location is set
 * before startLanding in every test. Each search is then checked by waiting for locator tiles, a
 * did-you-mean dialog, a list message or a toast.
 */
package uk.co.galravo.homebaseapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.galravo.homebaseapp.fragments.LocationSearchFragment;
import uk.co.galravo.homebaseapp.fragments.StoreLocatorFragment;

public class PlaceSearchJobTest extends AppTestBase {

    /** Taps the locator's search field and waits for the place search. */
    static View openPlaceSearch(final Activity activity) {
        currentFragment(activity).getView().findViewById(R.id.edit_search).performClick();
        waitUntil("place search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also checks isResumed, so the returned view belongs to a fragment that has
                // finished starting.
                return currentFragment(activity) instanceof LocationSearchFragment && currentFragment(activity).isResumed();
            }
        });
        return currentFragment(activity).getView();
    }

    /** Types the place and presses the keyboard's search key. */
    static void search(View searchView, String place) {
        EditText edit = (EditText) searchView.findViewById(R.id.edit_search);
        edit.setText(place);
        // onEditorAction with IME_ACTION_SEARCH imitates the keyboard's search key and reaches the
        // field's editor action listener.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    HomeBaseLandingActivity locatorNearNewport() {
        StoreLocatorJobTest.setDeviceLocation(true, new double[] {51.58, -2.99});
        HomeBaseLandingActivity activity = startLanding(null);
        StoreLocatorJobTest.openStoreLocator(activity);
        StoreLocatorJobTest.waitForTiles(activity, "Newport");
        return activity;
    }

    @Test
    public void typedPostcodeShowsItsStoresOnTheLocator() {
        final HomeBaseLandingActivity activity = locatorNearNewport();
        search(openPlaceSearch(activity), "BS5");
        StoreLocatorJobTest.waitForTiles(activity, "Bristol Eastgate");
        View root = currentFragment(activity).getView();
        // The results list the searched text, then each store's name and distance, nearest first:
        // Bristol Eastgate 0 miles, Bath 10.14 miles, Newport 18.29 miles.
        assertEquals(asList("BS5", "Bristol Eastgate", "0 miles", "Bath", "10.14 miles", "Newport", "18.29 miles"),
                texts(root.findViewById(R.id.layout_results)).subList(0, 7));
        CameraPosition camera = MapTaps.camera(find(root, MapView.class));
        // The camera is checked against a zoom floor and a latitude/longitude box rather than
        // exact values, so small framing changes still pass.
        assertTrue("camera on the stores: " + camera.zoom, camera.zoom > 7 && camera.target.latitude > 51.37
                && camera.target.latitude < 51.57 && camera.target.longitude > -2.97 && camera.target.longitude < -2.37);
    }

    @Test
    public void ambiguousPlaceInStockModeOffersDidYouMeanThenStockForChosenPlace() {
        StoreLocatorJobTest.setDeviceLocation(true, new double[] {51.58, -2.99});
        final HomeBaseLandingActivity activity = startLanding(null);
        // checkStock opens the locator in stock mode for product 100001, so tiles report stock
        // instead of only distance.
        StoreLocatorJobTest.checkStock(activity, "100001");
        StoreLocatorJobTest.waitForTiles(activity, "Newport");
        View searchView = openPlaceSearch(activity);
        search(searchView, "Newport");
        waitUntil("did you mean", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
        // Two candidate places are offered; the one at index 1 is chosen.
        assertEquals(2, places.getAdapter().getCount());
        assertEquals("Newport Pagnell", texts(places.getAdapter().getView(1, null, places)).get(0));
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        LinearLayout tiles = StoreLocatorJobTest.waitForTiles(activity, "Newport Pagnell");
        // In stock mode each tile reads name, stock status, distance; for example, Milton Keynes
        // shows 12 in stock at 4.19 miles.
        assertEquals(asList("Newport Pagnell", "Not sold in this store", "0.19 miles", "Milton Keynes", "12 in stock", "4.19 miles"), texts(tiles));
        assertEquals("Newport Pagnell", ((TextView) currentFragment(activity).getView().findViewById(R.id.text_search_selection)).getText().toString());
    }

    @Test
    public void nothingFoundRecentSearchesAndBack() {
        final HomeBaseLandingActivity activity = locatorNearNewport();
        View searchView = openPlaceSearch(activity);
        final TextView message = (TextView) searchView.findViewById(R.id.text_no_recent_searches);
        // This message is expected before any search has been made in this test.
        assertEquals("No recent searches", message.getText().toString());
        search(searchView, "Inverness");
        waitUntil("no results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This place resolves but has no stores, which is reported in the list message;
                // the unknown place searched next gives a toast instead.
                return "No results found".equals(message.getText().toString());
            }
        });
        search(searchView, "Nowhere");
        waitUntil("not found toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "That location could not be found".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        search(searchView, "Bath");
        StoreLocatorJobTest.waitForTiles(activity, "Bath");

        searchView = openPlaceSearch(activity);
        ListView recent = (ListView) searchView.findViewById(R.id.list_recent_searches);
        // Only Bath is kept in the history: neither the empty result nor the failed lookup is
        // recorded.
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Bath", recent.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, searchView.findViewById(R.id.bar_recent_searches).getVisibility());
        searchView.findViewById(R.id.img_clear_history).performClick();
        // Clearing empties the adapter at once, and the view falls back to its single message.
        assertEquals(0, recent.getAdapter().getCount());
        assertEquals(asList("No recent searches"), texts(searchView));

        // Back returns to the locator, which still shows the tiles for the last place searched.
        activity.onBackPressed();
        waitUntil("back on the locator", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentFragment(activity) instanceof StoreLocatorFragment && currentFragment(activity).isResumed();
            }
        });
        StoreLocatorJobTest.waitForTiles(activity, "Bath");
    }
}
