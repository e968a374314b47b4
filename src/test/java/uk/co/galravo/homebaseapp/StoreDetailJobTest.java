/*
 * Follows a store from the locator's list to its detail screen and checks what that screen shows
 * and what it launches. openNewportDetails reuses StoreLocatorJobTest's helpers to open the
 * locator from the drawer, waits for tiles led by Newport, and taps the first tile. It then waits
 * for a resumed StoreDetailFragment before reading its view. Tests first set a device fix near
 * Newport, since that fix decides the tile order. The last test checks DistanceFromOrigin
 * formatting on its own.
 */
package uk.co.galravo.homebaseapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.galravo.homebaseapp.fragments.StoreDetailFragment;
import uk.co.galravo.homebaseapp.model.location.DistanceFromOrigin;

public class StoreDetailJobTest extends AppTestBase {

    /** The store locator near Newport, then a tap on the nearest store's tile. */
    private View openNewportDetails(final HomeBaseLandingActivity activity) {
        StoreLocatorJobTest.openStoreLocator(activity);
        StoreLocatorJobTest.waitForTiles(activity, "Newport").getChildAt(0).performClick();
        waitUntil("store details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for isResumed as well as the type means the detail view and its click
                // handlers exist before the test reads or taps them.
                return currentFragment(activity) instanceof StoreDetailFragment && currentFragment(activity).isResumed();
            }
        });
        return currentFragment(activity).getView();
    }

    @Test
    public void storeTileOpensDetailsWithHoursFromToday() {
        StoreLocatorJobTest.setDeviceLocation(true, new double[] {51.58, -2.99});
        HomeBaseLandingActivity activity = startLanding(null);
        View root = openNewportDetails(activity);

        // The list follows texts(root)'s view order: title, distance, location label, address
        // lines, directions, phone, then the week's hours, then the services.
        List<String> expected = new ArrayList<String>(asList("Newport", "1.63 miles", "My current location",
                "Unit 4, Spytty Retail Park", "Spytty Road", "Newport", "Gwent", "NP19 4TX", "Get directions", "01633 000101"));
        String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        // Maps Calendar's Sunday=1..Saturday=7 onto the Monday-first array: Monday 2 gives
        // (2+5)%7=0, Saturday 7 gives 12%7=5 and Sunday 1 gives 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < 7; i++) {
            int day = (today + i) % 7;
            // Hours start from today and wrap round the week; for example, on a Saturday (today=5)
            // the list runs Saturday 08:00-18:00, Sunday 10:00-16:00, then Monday 08:00-20:00.
            expected.addAll(asList(days[day], day == 6 ? "10:00" : "08:00", " - ", day == 6 ? "16:00" : day == 5 ? "18:00" : "20:00"));
        }
        expected.addAll(asList("Garden centre", "Click and collect", "Kitchen showroom", "Paint mixing", "Timber cutting"));
        assertEquals(expected, texts(root));

        MapView map = find(root, MapView.class);
        Marker marker = MapTaps.markers(map).get(0);
        assertEquals("Newport", marker.getTitle());
        // The marker sits at the store's latitude 51.5655, not at the device fix of 51.58.
        assertEquals(51.5655, marker.getPosition().latitude, 1e-9);
        assertEquals(51.5655, MapTaps.camera(map).target.latitude, 1e-9);
        assertEquals(15, MapTaps.camera(map).zoom, 0.001);
        WebView espot = find(root.findViewById(R.id.layout_espot), WebView.class);
        waitUntil("store espot", () -> "https://www.store.example/espot/sa_phone_101_store_details.html"
                .equals(shadowOf(espot).getLastLoadedUrl()));

        root.findViewById(R.id.text_store_directions).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions use a google.navigation URI carrying the store's latitude and longitude.
        assertEquals("google.navigation:q=51.5655,-2.9601", directions.getDataString());
        root.findViewById(R.id.text_store_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial URI keeps the space in the store's phone number as given.
        assertEquals("tel:01633 000101", call.getDataString());
    }

    @Test
    public void withoutMapsOrDialerAppDetailsShowToasts() {
        StoreLocatorJobTest.setDeviceLocation(true, new double[] {51.58, -2.99});
        HomeBaseLandingActivity activity = startLanding(null);
        View root = openNewportDetails(activity);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, and the
        // screen is expected to answer each tap with a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        root.findViewById(R.id.text_store_directions).performClick();
        assertEquals("No app can show directions", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.text_store_call).performClick();
        assertEquals("This device cannot make calls", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void distanceKeepsAtMostTwoDecimals() throws Exception {
        DistanceFromOrigin distance = new DistanceFromOrigin();
        distance.init(new JSONObject("{\"value\":3.456,\"units\":\"miles\"}"));
        // 3.456 is rounded to 3.46, 2.0 prints as 2 with no decimals, and a numeric string such as
        // "0.5" is accepted as the value.
        assertEquals("3.46 miles", distance.toString());
        distance.init(new JSONObject("{\"value\":2.0,\"units\":\"km\"}"));
        assertEquals("2 km", distance.toString());
        distance.init(new JSONObject("{\"value\":\"0.5\",\"units\":\"miles\"}"));
        assertEquals("0.5 miles", distance.toString());
    }
}
