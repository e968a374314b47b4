/*
 * Drives the product detail page end to end under Robolectric. A deep link opens the landing
 * activity on the product page. Each test then plays the web page's side of the Cordova bridge by
 * calling plugins such as WebProxy, PageLoadHandler, HBRecommendedProducts, InAppGallery,
 * PDPReviews and CheckStock. It checks the native screens, titles, intents and recorded HTTP
 * requests that follow. productLink must run first and waits for ProductDetailFragment; loadPage
 * must come next, because it fetches the product through WebProxy and hands the answer to
 * PageLoadHandler.loaded before the title and error layout are checked.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.galravo.homebaseapp.ProductSearchJobTest.isShown;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.galravo.homebaseapp.fragments.Image360Fragment;
import uk.co.galravo.homebaseapp.fragments.MediaGalleryFragment;
import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.fragments.ProductReviewsFragment;
import uk.co.galravo.homebaseapp.fragments.StoreLocatorFragment;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;
import uk.co.galravo.homebaseapp.view.gallery.HBGalleryViewPager;
import uk.co.galravo.homebaseapp.view.gallery.indicator.IconPageIndicator;

/** The product page's web view, its 'loaded' product and the plugin calls the page makes. */
public class ProductPageJobTest extends AppTestBase {

    @Test
    public void productPageLoadsProductAndSetsTitleShareAndAnalytics() throws Exception {
        HomeBaseLandingActivity activity = openProductLink("100001");
        CordovaWebViewWrapper wrapper = (CordovaWebViewWrapper) currentFragment(activity).getView();
        // Before the page loads, the wrapper already holds the nativeNavigate call that tells the
        // web page which product to show; startsWith leaves the rest of the JSON argument
        // unchecked.
        assertTrue(wrapper.getJS(), wrapper.getJS().startsWith("javascript:nativeNavigate('Product', {\"productId\":\"100001\""));
        loadPage(wrapper.getWebView(), "100001");

        // The title is the product name from the answer that loadPage passed to
        // PageLoadHandler.loaded.
        assertEquals("Bistro Table and Chairs Set", activity.getActionBar().getTitle());
        assertEquals(ViewGroup.GONE, wrapper.findViewById(R.id.error_layout_root).getVisibility());
        // The page-view tag is matched in its URL-encoded form: spaces become '+', '(' becomes %28
        // and ')' becomes %29, so 'PDP: Bistro Table and Chairs Set (100001)' appears as shown.
        waitUntil("product view tag", () -> http.getRequests().toString().contains("PDP%3A+Bistro+Table+and+Chairs+Set+%28100001%29"));
        // With the default provider the recommendations call answers with false followed by the
        // message 'Default products', not a list of placements.
        String recs = execFromPage(wrapper.getWebView(), "HBRecommendedProducts", "get", "[\"100001\"]");
        assertTrue(recs, recs.contains(",false,\"Default products\","));

        // Triggers the share action through the options panel, as a tap on its menu item would.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent sits inside the chooser as EXTRA_INTENT; its text is a fixed
        // prefix followed by the product's web URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I found this: http://www.store.example/p/100001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reviewsAndCheckStockOpenFromThePage() throws Exception {
        HomeBaseLandingActivity activity = openProductLink("100001");
        WebView page = ((CordovaWebViewWrapper) currentFragment(activity).getView()).getWebView();
        loadPage(page, "100001");

        // The reviews screen appears asynchronously after the PDPReviews call, so the test polls
        // for it instead of asserting at once.
        sendFromPage(page, "PDPReviews", "show", "[\"100001\"]");
        waitUntil("reviews", isShown(activity, ProductReviewsFragment.class));
        CordovaWebViewWrapper reviews = (CordovaWebViewWrapper) currentFragment(activity).getView();
        assertTrue(reviews.getJS(), reviews.getJS().startsWith("javascript:nativeNavigate('Reviews', {\"productId\":\"100001\""));
        assertEquals("Customer reviews", activity.getActionBar().getTitle());
        // The reviews page needs the same product fetch and loaded handshake as the product page
        // before its error layout is hidden.
        execFromPage(reviews.getWebView(), "WebProxy", "call", "[\"1.0.0\",\"Product\",\"getProductDetails\",[[\"100001\"]]]");
        sendFromPage(reviews.getWebView(), "PageLoadHandler", "loaded", "[]");
        waitUntil("reviews loaded", () -> reviews.findViewById(R.id.error_layout_root).getVisibility() == ViewGroup.GONE);

        // Back returns to the product fragment with a new view, so the page's WebView is looked up
        // again before CheckStock is called.
        activity.onBackPressed();
        waitUntil("product page again", isShown(activity, ProductDetailFragment.class));
        page = ((CordovaWebViewWrapper) currentFragment(activity).getView()).getWebView();
        sendFromPage(page, "CheckStock", "checkStock", "[\"100001\"]");
        waitUntil("store locator", isShown(activity, StoreLocatorFragment.class));
        // CheckStock hands the product id to the store locator as a fragment argument under
        // CArgStockProductId.
        assertEquals("100001", currentFragment(activity).getArguments().getString(StoreLocatorFragment.CArgStockProductId));
    }

    @Test
    public void galleryShowsImagesVideoAnd360() throws Exception {
        // The controller is kept, not just the activity, so that the activity can be recreated at
        // the end of the test.
        ActivityController<HomeBaseLandingActivity> landing = productLink("100001");
        HomeBaseLandingActivity activity = landing.get();
        WebView page = ((CordovaWebViewWrapper) currentFragment(activity).getView()).getWebView();
        JSONObject product = loadPage(page, "100001").getJSONObject("ProductList").getJSONArray("Product").getJSONObject(0);
        JSONArray media = product.getJSONObject("AssociatedMedia").getJSONArray("Content"), shown = new JSONArray();
        for (int i = 0; i < media.length(); i++) {
            // Keeps media whose usage begins with image, video or spinSet; for example a usage of
            // 'imageLarge' passes, while one such as 'pdf' does not.
            if (media.getJSONObject(i).getString("usage").matches("^(image|video|spinSet).*")) shown.put(media.get(i));
        }
        shown.put(new JSONObject().put("href", "http://www.store.example/media/100001-leaflet.pdf")); // an item with no usage is left out
        JSONObject gallery = new JSONObject().put("index", 0).put("productName", "Bistro Table and Chairs Set").put("content", shown);
        // InAppGallery.show takes a single argument, the gallery JSON as a string, so the object
        // is serialised and then wrapped in a JSON array.
        sendFromPage(page, "InAppGallery", "show", new JSONArray().put(gallery.toString()).toString());

        waitUntil("gallery", isShown(activity, MediaGalleryFragment.class));
        assertEquals("Gallery", activity.getActionBar().getTitle());
        HBGalleryViewPager pager = (HBGalleryViewPager) activity.findViewById(R.id.viewer);
        // The pager and the indicator strip must agree, with one page and one icon for each item
        // the gallery keeps.
        assertEquals(4, pager.getAdapter().getCount());
        IconPageIndicator indicator = (IconPageIndicator) activity.findViewById(R.id.titles);
        assertEquals(4, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
        assertTrue(texts(pager).contains("Assembling the bistro set"));

        // Play starts an external viewer intent carrying the video's URL and MIME type.
        activity.findViewById(R.id.img_play_button).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.store.example/media/100001.mp4", video.getDataString());
        assertEquals("video/mp4", video.getType());

        // Page 3 is the last of the four and is the item the tap opens as a 360 view; settle lets
        // the pager finish switching before the tap.
        pager.setCurrentItem(3, false);
        settle(100);
        // The drag below runs with no network on purpose: it checks that the 360 view handles a
        // drag while it has no frames.
        http.stop();
        http.useAsProxy(); // no network: no 360 frame loads
        tap(pager);
        waitUntil("360 view", isShown(activity, Image360Fragment.class));
        View spin = activity.findViewById(R.id.image_360);
        // The drag runs on its own daemon thread, so if touch handling never returns, join gives
        // up after 3 s and the assertion reports it instead of hanging the run; the move goes from
        // x=300 to x=100, a 200 px drag to the left.
        Thread drag = new Thread(() -> {
            spin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
            spin.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        });
        drag.setDaemon(true);
        drag.start();
        drag.join(3000);
        assertFalse("a drag over no frames returns", drag.isAlive());
        // recreated as after a configuration change or in a new process
        landing.recreate();
        // The recreated activity must end up with a current fragment; an exception thrown while
        // restoring the gallery or 360 state would end the test here.
        waitUntil("a screen after the restore", () -> currentFragment(landing.get()) != null);
    }

    @Test
    public void recommendationsListPlacementsAndATapTracksItsClickAndOpensTheProduct() throws Exception {
        // Setting recommendationsProvider to 1 before the activity starts makes the
        // recommendations call succeed with placements (true followed by an array) instead of the
        // default answer.
        http.getAppConfig().put("recommendationsProvider", 1);
        HomeBaseLandingActivity activity = openProductLink("100001");
        WebView page = ((CordovaWebViewWrapper) currentFragment(activity).getView()).getWebView();
        loadPage(page, "100001");

        String answer = execFromPage(page, "HBRecommendedProducts", "get", "[\"100001\"]");
        assertTrue(answer, answer.contains(",true,["));
        // NetworkDispatcher threads are counted before and after a second request, so a new
        // request queue created for each call would show up as extra threads.
        long dispatchers = volleyThreads();
        execFromPage(page, "HBRecommendedProducts", "get", "[\"100001\"]");
        assertEquals("a second request starts no more threads", dispatchers, volleyThreads());
        // The placements are the JSON array from the first '[' to the last ']' of the answer
        // string.
        JSONArray placements = new JSONArray(answer.substring(answer.indexOf('['), answer.lastIndexOf(']') + 1));
        JSONObject first = placements.getJSONObject(0).getJSONArray("recommendedProducts").getJSONObject(0);
        assertEquals(4, placements.getJSONObject(0).getJSONArray("recommendedProducts").length());

        // Both plugin calls are sent before either effect is awaited; the click URL must show up
        // among the recorded requests and the page must switch to the recommended product.
        sendFromPage(page, "FireOnClickURL", "fireOnClickURL", new JSONArray().put(first.getString("clickURL")).toString());
        sendFromPage(page, "OpenRelatedProduct", "open", new JSONArray().put(new JSONObject()
                .put("id", first.getString("id")).put("productName", first.getString("name")).toString()).toString());
        waitUntil("click tracked", () -> http.getRequests().contains(first.getString("clickURL")));
        // A ProductDetailFragment alone is not enough, since the old page is one too; its
        // productId argument must also be the recommended id.
        waitUntil("related product page", () -> currentFragment(activity) instanceof ProductDetailFragment
                && first.getString("id").equals(currentFragment(activity).getArguments().getString("productId")));
        assertEquals(first.getString("name"), activity.getActionBar().getTitle());
    }

    private static long volleyThreads() {
        // Counts live Volley dispatcher threads across the whole JVM, matched by class.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The landing activity on the product page its app link opens. */
    private HomeBaseLandingActivity openProductLink(String productId) {
        return productLink(productId).get();
    }

    /** The controller of that landing activity. */
    private ActivityController<HomeBaseLandingActivity> productLink(String productId) {
        // The app link path apppage/pdp/ followed by the id, with INITIAL_VIEW set to the
        // deep-link mode, makes the landing activity open straight on the product page.
        ActivityController<HomeBaseLandingActivity> landing = landingController(new Intent(RuntimeEnvironment.getApplication(), HomeBaseLandingActivity.class)
                .putExtra(HomeBaseLandingActivity.INITIAL_VIEW, HomeBaseLandingActivity.INITIAL_VIEW_DEEP_LINK)
                .putExtra(HomeBaseLandingActivity.DEEP_LINK_URL, "homebase://apppage/pdp/" + productId));
        waitUntil("product page", isShown(landing.get(), ProductDetailFragment.class));
        return landing;
    }

    /** The page's product fetch through WebProxy and its 'loaded' call with the answer; returns the answer. */
    private static JSONObject loadPage(WebView page, String productId) throws Exception {
        // WebProxy.call takes a version, an adapter, a procedure and the procedure's parameter
        // list, here [[id]]; a successful answer carries true followed by the result object.
        String answer = execFromPage(page, "WebProxy", "call", "[\"1.0.0\",\"Product\",\"getProductDetails\",[[\"" + productId + "\"]]]");
        assertTrue(answer, answer.contains(",true,{"));
        // The result object is the text from the first '{' to the last '}' of the answer string.
        JSONObject product = new JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1));
        // Only the ProductList part of the result is passed to loaded, wrapped in a new object.
        sendFromPage(page, "PageLoadHandler", "loaded",
                new JSONArray().put(new JSONObject().put("ProductList", product.getJSONObject("ProductList"))).toString());
        // settle(200) gives the fragment time to apply the loaded data before callers check the
        // title or error layout.
        settle(200);
        return product;
    }

    /**
     * A press and release at (10,10), 50 ms apart, inside the view; the gallery test relies on
     * this tap to open its current page.
     */
    private static void tap(ViewGroup view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
