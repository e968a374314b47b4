/*
 * Exercises the store locator: opening it from the drawer or from a product page's stock check,
 * the list of nearest stores, the map's markers and camera, and the dialogs shown when location or
 * stores are missing. Static helpers set the shadow location manager's switch and last fix, open
 * the locator as a user would, and wait for the tile list, and StoreDetailJobTest reuses them.
 * Each test sets the location before the screen asks for it, since the fix decides which stores
 * lead the list and which dialog appears.
 */
package uk.co.galravo.homebaseapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import uk.co.galravo.homebaseapp.fragments.StoreDetailFragment;
import uk.co.galravo.homebaseapp.fragments.StoreLocatorFragment;

public class StoreLocatorJobTest extends AppTestBase {

    /** Location services on or off, and Android's last known location (or none). */
    static void setDeviceLocation(boolean on, double[] fix) {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // The location switch and both providers move together, so the app sees location either
        // fully on or fully off.
        lm.setLocationEnabled(on);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // A null fix clears any last known location left by an earlier call.
        Location location = null;
        if (fix != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            location.setTime(System.currentTimeMillis());
        }
        // Only the GPS provider's last location is set, even when it is being cleared.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The drawer's Store locator item, as a user taps it. */
    static void openStoreLocator(final HomeBaseLandingActivity activity) {
        final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_top);
        // The drawer's adapter arrives after start-up, so the tap waits for it.
        waitUntil("drawer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawer.getAdapter() != null;
            }
        });
        // Position and id 2 are the Store locator row, built through the adapter so the click
        // listener receives a real row view.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        waitUntil("store locator", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentFragment(activity) instanceof StoreLocatorFragment;
            }
        });
    }

    /** Waits for the store tiles and returns them once the first tile is the given store. */
    static LinearLayout waitForTiles(final Activity activity, final String firstStore) {
        waitUntil("tiles from " + firstStore, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the store list's first text with the expected store, which also waits
                // out a reorder after a new fix.
                return texts(currentFragment(activity).getView().findViewById(R.id.layout_storelist)).get(0).equals(firstStore);
            }
        });
        // Lets the tile list finish updating before it is returned, so counts and activated states
        // are final.
        settle(500);
        return (LinearLayout) currentFragment(activity).getView().findViewById(R.id.layout_storelist);
    }

    static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<String>();
        // Pairs each title with its snippet, for example "Newport 1.63 miles".
        for (Marker m : markers) titles.add(m.getTitle() + " " + m.getSnippet());
        return titles;
    }

    /** The product page's "Check stock" button: its web view calls the CheckStock plugin as the page does. */
    static void checkStock(final HomeBaseLandingActivity activity, String productId) {
        // Opens the product page directly rather than through the UI, then waits for its web view
        // to exist before sending from it.
        activity.productDetailsSelected(productId, "Product " + productId);
        waitUntil("product page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(currentFragment(activity).getView(), WebView.class) != null;
            }
        });
        WebView page = find(currentFragment(activity).getView(), WebView.class);
        // Sends the page's checkStock call with the product id as a one-element JSON array.
        sendFromPage(page, "CheckStock", "checkStock", "[\"" + productId + "\"]");
        waitUntil("stock locator", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentFragment(activity) instanceof StoreLocatorFragment && currentFragment(activity).isResumed();
            }
        });
    }

    @Test
    public void drawerStoreLocatorShowsNearestStoresAndOpensOne() {
        setDeviceLocation(true, new double[] {51.58, -2.99});
        final HomeBaseLandingActivity activity = startLanding(null);
        openStoreLocator(activity);
        LinearLayout tiles = waitForTiles(activity, "Newport");
        View root = currentFragment(activity).getView();
        assertEquals(asList("My current location", "Newport", "1.63 miles", "Cardiff Bay", "11.92 miles",
                "Bristol Eastgate", "19.85 miles", "Bath", "29.7 miles"), texts(root.findViewById(R.id.layout_results)));
        MapView map = find(root, MapView.class);
        assertEquals(asList("Newport 1.63 miles", "Cardiff Bay 11.92 miles", "Bristol Eastgate 19.85 miles", "Bath 29.7 miles"),
                titles(MapTaps.markers(map)));
        CameraPosition camera = MapTaps.camera(map);
        // The camera must frame the stores: zoomed in past 7 and centred within 0.3 degrees of
        // latitude of the device fix.
        assertTrue("camera on the stores: " + camera.zoom, camera.zoom > 7 && Math.abs(camera.target.latitude - 51.58) < 0.3);

        // Tapping the second marker activates only the matching second tile.
        MapTaps.tapMarker(map, MapTaps.markers(map).get(1));
        assertTrue(tiles.getChildAt(1).isActivated());
        assertFalse(tiles.getChildAt(0).isActivated());

        setDeviceLocation(true, new double[] {51.47, -2.57});
        View myLocation = root.findViewById(R.id.image_my_location);
        // After the fix moves, the my-location button re-runs the search and the list now leads
        // with Bristol Eastgate.
        myLocation.performClick();
        waitForTiles(activity, "Bristol Eastgate");
        assertTrue(myLocation.isActivated());

        // After the reorder the second marker is Bath, so its info window opens Bath's details.
        MapTaps.tapMarker(map, MapTaps.markers(map).get(1));
        MapTaps.tapInfoWindow(map);
        waitUntil("store details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return currentFragment(activity) instanceof StoreDetailFragment;
            }
        });
        assertEquals("Bath", ((TextView) currentFragment(activity).getView().findViewById(R.id.text_store_title)).getText().toString());
    }

    @Test
    public void checkStockFromProductPageShowsStockTiles() {
        setDeviceLocation(true, new double[] {51.58, -2.99});
        final HomeBaseLandingActivity activity = startLanding(null);
        checkStock(activity, "100001");
        LinearLayout tiles = waitForTiles(activity, "Newport");
        assertEquals(asList("Newport", "7 in stock", "1.63 miles", "Cardiff Bay", "Only 2 left", "11.92 miles",
                "Bristol Eastgate", "Out of stock", "19.85 miles"), texts(tiles));
        int[] icons = new int[tiles.getChildCount()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = shadowOf(((ImageView) tiles.getChildAt(i).findViewById(R.id.img_instock_icon)).getDrawable()).getCreatedFromResId();
        }
        // Both stores with stock, including "Only 2 left", get the green tick; the out-of-stock
        // store gets the red cross.
        assertArrayEquals(new int[] {R.drawable.green_tick, R.drawable.green_tick, R.drawable.red_cross}, icons);
    }

    @Test
    public void locationOffNoFixAndNoStoresNearbyShowTheirDialogs() {
        setDeviceLocation(false, null);
        final HomeBaseLandingActivity activity = startLanding(null);
        openStoreLocator(activity);
        settle(300);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location services are off", shadowOf(prompt).getTitle().toString());
        // The positive button of the location-off prompt must open the system location settings.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Location on but no fix gives the stores-unavailable dialog rather than a search.
        setDeviceLocation(true, null);
        openStoreLocator(activity);
        settle(300);
        assertEquals(asList("Stores are unavailable at the moment", "OK"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        // A fix with no stores nearby hides the results and spinner and centres the map on the fix
        // at zoom 10.
        setDeviceLocation(true, new double[] {57.48, -4.22});
        openStoreLocator(activity);
        waitUntil("no stores dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No stores were found nearby");
            }
        });
        View root = currentFragment(activity).getView();
        assertEquals(View.GONE, root.findViewById(R.id.layout_results).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_spinner).getVisibility());
        CameraPosition camera = MapTaps.camera(find(root, MapView.class));
        assertEquals(57.48, camera.target.latitude, 0.001);
        assertEquals(10, camera.zoom, 0.001);
    }
}
