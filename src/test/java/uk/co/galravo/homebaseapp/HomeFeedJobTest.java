/*
 * Checks the home screen's two feeds against the data served by the shared http fixture. The first
 * is the staggered grid: a web espot view followed by product tiles. The second applies when the
 * app config sets recommendationsProvider to 1: priced recommendation carousels appear and the
 * grid is hidden. A third test sends the first config request to a local socket nobody reads from,
 * rotates the device, and then routes requests to the test server so the relaid-out Home can fill
 * its grid. Taps on the grid go through tap, which builds raw touch events so the grid's own touch
 * handling picks the child.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;
import uk.co.galravo.homebaseapp.view.staggeredgridview.StaggeredGridView;

/** The home espot's products in the staggered grid, or recommendation carousels (provider 1). */
public class HomeFeedJobTest extends AppTestBase {

    @Test
    public void homeGridShowsEspotProductsAndEspotViewAndTapOpensProduct() {
        HomeBaseLandingActivity activity = startLanding(null);
        waitUntil("home", () -> currentFragment(activity) instanceof HomeFragment);
        StaggeredGridView grid = find(currentFragment(activity).getView(), StaggeredGridView.class);
        // Nine children: the espot web view at index 0, then eight product tiles at indexes 1 to
        // 8.
        waitUntil("tiles", () -> grid.getChildCount() == 9);
        assertTrue(grid.getChildAt(0) instanceof CordovaWebViewWrapper);
        assertEquals("Bistro Table and Chairs Set", texts(grid.getChildAt(1)).get(0));
        assertTrue(texts(grid.getChildAt(1)).contains("Was £199.00"));
        assertEquals("3 Burner Gas Barbecue", texts(grid.getChildAt(8)).get(0));

        CordovaWebViewWrapper espot = (CordovaWebViewWrapper) grid.getChildAt(0);
        // Calls the native bridge as the espot page would; the answer must carry a true flag and
        // the home espot's content, including product 100007.
        String answer = execFromPage(espot.getWebView(), "WebProxy", "call", "[\"1.0.0\",\"Content\",\"getContent\",[\"sa_phone_home_car1\"]]");
        assertTrue(answer, answer.contains(",true,") && answer.contains("\"productPartNumber\":\"100007\""));
        // A load error reported from the page is what the grid reacts to by hiding the espot view.
        sendFromPage(espot.getWebView(), "PageLoadHandler", "error", "[\"No content\"]");
        waitUntil("espot hidden", () -> espot.getVisibility() == View.GONE);

        // Child 2 is the second product tile and is expected to open product 100006.
        tap(grid, grid.getChildAt(2));
        waitUntil("product page", () -> currentFragment(activity) instanceof ProductDetailFragment);
        assertEquals("100006", currentFragment(activity).getArguments().getString("productId"));
        assertEquals("Kettle Charcoal Barbecue", activity.getActionBar().getTitle());
    }

    @Test
    public void recommendationsProviderShowsPricedCarouselsAndTapFiresClickUrl() throws Exception {
        // Set before startLanding so the landing activity sees provider 1 from the config it first
        // receives.
        http.getAppConfig().put("recommendationsProvider", 1);
        HomeBaseLandingActivity activity = startLanding(null);
        waitUntil("home", () -> currentFragment(activity) instanceof HomeFragment);
        View home = currentFragment(activity).getView();
        // 16 recommended ids: prices (with was-prices) come back in two product pages of 10 and 6
        waitUntil("priced carousels", () -> texts(home).contains("Was £299.00") && texts(home).contains("Was £49.99"));
        List<String> texts = texts(home);
        // Checks order as well as presence: the "Top rated" heading comes before the bench it
        // lists.
        assertTrue(texts.toString(), texts.indexOf("Top rated") < texts.indexOf("Hardwood Garden Bench")
                && texts.contains("You may also like"));
        assertEquals(View.GONE, find(home, StaggeredGridView.class).getVisibility());

        RecyclerView carousel = find(home, RecyclerView.class);
        carousel.getChildAt(0).performClick();
        waitUntil("product page", () -> currentFragment(activity) instanceof ProductDetailFragment);
        assertEquals("100005", currentFragment(activity).getArguments().getString("productId"));
        waitUntil("click URL fired", () -> http.getRequests().contains(
                "http://recs.store.example/rrserver/api/rrPlatform/click?placement=home_page.recs_app_1&productId=100005"));
    }

    /** Turned (a tablet) before the app's config answers: Home lays out again and fills its grid. */
    @Test
    public void homeTurnedBeforeItsConfigAnswersFillsItsGrid() throws Exception {
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket
        // however the test ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            // the config's first call goes to a server that never answers
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            ActivityController<HomeBaseLandingActivity> landing = landingController(null);
            HomeBaseLandingActivity activity = landing.get();
            waitUntil("home", () -> currentFragment(activity) instanceof HomeFragment && currentFragment(activity).getView() != null);
            // From here on, requests reach the test server, so the config can answer after the
            // rotation.
            http.useAsProxy();
            RuntimeEnvironment.setQualifiers("+land");
            // The grid is looked up again after the configuration change, from whatever fragment
            // is then current.
            landing.configurationChange();
            StaggeredGridView grid = find(currentFragment(activity).getView(), StaggeredGridView.class);
            waitUntil("tiles", () -> grid.getChildCount() == 9);
        }
    }

    /** A finger down and up on the child, as the grid receives it. */
    private static void tap(ViewGroup grid, View child) {
        // Centre of the child in the grid's visible space: the child's top is a content position,
        // so the scroll offset is subtracted. For example, top 400, height 200 and scrollY 100
        // give y = 400 + 100 - 100 = 400.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f - grid.getScrollY();
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same point, 50 ms later, so the grid sees no movement between down and up.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
