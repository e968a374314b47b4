/*
 * Checks the landing activity's drawer and back handling. select taps a list row through the
 * shadow ListView and waits until the current fragment is of the expected type, which relies on
 * landing having been set by the test. One test maps each drawer row to its screen, then signs in
 * and out and checks the basket badge; the other walks the back button from a web page with
 * history down to finishing the activity.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import uk.co.galravo.homebaseapp.fragments.BasketFragment;
import uk.co.galravo.homebaseapp.fragments.BuildVersionFragment;
import uk.co.galravo.homebaseapp.fragments.CategoryListerFragment;
import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.LoginFragment;
import uk.co.galravo.homebaseapp.fragments.MoreFragment;
import uk.co.galravo.homebaseapp.fragments.StoreLocatorFragment;
import uk.co.galravo.homebaseapp.model.BasketListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.BasketRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;

/** The landing activity's drawer items and back. */
public class DrawerJobTest extends AppTestBase {

    /**
     * Set by each test before select or loggedIn is called, since both read it.
     */
    private HomeBaseLandingActivity landing;

    private void select(ListView list, int row, final Class<?> screen) {
        shadowOf(list).performItemClick(row);
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(currentFragment(landing)));
    }

    /**
     * getChildAt takes a child index, not an adapter position; it matches the row only while the
     * list shows from row 0.
     */
    private static String label(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text)).getText().toString();
    }

    private boolean loggedIn() {
        return WorklightRequestManager.getInstance().getAuthenticationManager().isLoggedIn(landing);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        landing = startLanding(null);
        final ListView top = (ListView) landing.findViewById(R.id.left_drawer_top);
        final ListView bottom = (ListView) landing.findViewById(R.id.left_drawer_bottom);
        // The labels are filled in after the rows exist, so the wait includes a non-empty label on
        // bottom row 1.
        waitUntil("the drawer", () -> top.getChildCount() == 5 && bottom.getChildCount() == 3 && label(bottom, 1).length() > 0);
        List<String> labels = Arrays.asList(label(top, 0), label(top, 1), label(top, 2), label(top, 3), label(top, 4),
                label(bottom, 0), label(bottom, 1), label(bottom, 2));
        assertEquals(Arrays.asList("Home", "Browse", "Store locator", "Basket", "More", "My account", "Sign in", "Develop"), labels);

        select(top, 1, CategoryListerFragment.class);
        select(top, 2, StoreLocatorFragment.class);
        select(top, 4, MoreFragment.class);
        // While signed out, both My account and Sign in open the Login screen.
        select(bottom, 0, LoginFragment.class);
        select(top, 0, HomeFragment.class);
        select(bottom, 1, LoginFragment.class);
        select(bottom, 2, BuildVersionFragment.class);

        // Marks the user as signed in directly through the authentication manager, without going
        // through the Login page.
        WorklightRequestManager.getInstance().getAuthenticationManager().setUserTokens(landing,
                new JSONObject("{\"webCookies\":[{\"name\":\"WC_PERSISTENT\",\"value\":\"t\"}]}"), "2001", "jane.doe@example.com");
        waitUntil("Sign out label", () -> "Sign out".equals(label(bottom, 1)));
        // The same row now reads Sign out, so tapping it signs out and the label returns to Sign
        // in.
        shadowOf(bottom).performItemClick(1);
        waitUntil("signed out", () -> !loggedIn() && "Sign in".equals(label(bottom, 1)));

        final boolean[] added = new boolean[1];
        // A single product and quantity overload of getUpdateBasketPayload, which seeds 2 of
        // product 100003.
        BasketRequest.createAddToBasketRequest(landing, BasketRequest.getUpdateBasketPayload("100003", 2),
                new OnResponseListener<BasketListerResponse>() {
                    public void onResponse(BasketListerResponse response) { added[0] = true; }
                    public void onError(BasketListerResponse response) { }
                });
        waitUntil("added to the basket", () -> added[0]);
        select(top, 3, BasketFragment.class);
        // The badge sits in top row 3 and must read 2 after the basket screen opens.
        waitUntil("basket count badge", () -> {
            TextView badge = (TextView) top.getChildAt(3).findViewById(R.id.text_basket_count);
            return badge != null && "2".equals(badge.getText().toString());
        });
    }

    @Test
    public void backAsksTheScreenThenPopsThenGoesHomeThenFinishes() throws Exception {
        landing = startLanding(null);
        landing.launchWebView("Help", "http://www.store.example/help.html");
        waitUntil("web page", () -> currentFragment(landing) instanceof FragmentWebView);
        WebView page = find(currentFragment(landing).getView(), WebView.class);
        // Two history entries let the web view go back, so the first back press is handled by the
        // page.
        shadowOf(page).pushEntryToHistory("http://www.store.example/help.html");
        shadowOf(page).pushEntryToHistory("http://www.store.example/delivery.html");
        landing.onBackPressed();
        settle(100);
        assertTrue(currentFragment(landing) instanceof FragmentWebView);
        // The first back press must call goBack exactly once and keep the web screen.
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // The second back press pops the web screen and returns to Home.
        landing.onBackPressed();
        waitUntil("Home after pop", () -> currentFragment(landing) instanceof HomeFragment);
        landing.browseSelected();
        waitUntil("Browse", () -> currentFragment(landing) instanceof CategoryListerFragment);
        // Back from a drawer screen leads to Home rather than finishing the activity.
        landing.onBackPressed();
        waitUntil("Home instead of Browse", () -> currentFragment(landing) instanceof HomeFragment);
        assertFalse(landing.isFinishing());
        // Back on Home finishes the activity.
        landing.onBackPressed();
        assertTrue(landing.isFinishing());
        // nothing shows again behind Home: the launcher screens keep out of the history
        for (Class<?> screen : new Class<?>[] {SplashActivity.class, OnBoardingActivity.class}) {
            // Both the splash and onboarding activities must declare FLAG_NO_HISTORY in the
            // manifest.
            ActivityInfo info = landing.getPackageManager().getActivityInfo(new ComponentName(landing, screen), 0);
            assertTrue(screen.getSimpleName(), (info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
        }
    }
}
