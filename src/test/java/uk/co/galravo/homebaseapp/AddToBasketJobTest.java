/*
 * Drives the product page's WebView as the page's script would: showProductPage opens the page,
 * loadProduct fetches the product through WebProxy and passes its ProductList to
 * PageLoadHandler.loaded, and addFromPage calls the AddToBasket plugin. Results are read from the
 * latest toast and the drawer's basket count. openProductPage, addFromPage, basketBadge and
 * toastIs are package-visible so other tests can use them.
 */
package uk.co.galravo.homebaseapp;


import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.plugins.PluginBlocker;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

/** The product page's Add to basket button -> AddToBasket plugin -> Basket.updateBasket. */
public class AddToBasketJobTest extends AppTestBase {

    @Test
    public void addToBasketFromProductPageShowsToastAndCountsThenOverstockIsToldWithItsMessage() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        WebView page = openProductPage(activity, "100001");

        // Adds two units first, so the drawer count must read 2.
        addFromPage(page, "100001", 2);
        waitUntil("added toast", toastIs("Added to basket"));
        waitUntil("drawer count 2", () -> "2".equals(basketBadge(activity)));

        // Clears earlier toasts, so only toasts from the second add are looked at.
        ShadowToast.reset();
        // Waits PluginBlocker.DELAY between the two adds.
        Thread.sleep(PluginBlocker.DELAY);
        addFromPage(page, "100001", 4);
        waitUntil("overstock toast", toastIs("Only 5 of Bistro Table and Chairs Set could be added to your basket"));
    }

    /** The page's product arrives while the app is in the background: Add to basket still adds and tells. */
    @Test
    public void addAfterThePageLoadedInTheBackgroundIsAddedAndTold() throws Exception {
        // A controller is used so the activity can be paused and stopped after the page is shown
        // and before its product arrives.
        ActivityController<HomeBaseLandingActivity> landing = landingController(null);
        WebView page = showProductPage(landing.get(), "100001");
        landing.pause().stop();
        loadProduct(page, "100001");
        landing.start().resume();
        addFromPage(page, "100001", 1);
        waitUntil("added toast", toastIs("Added to basket"));
    }

    /** Opens the product page and makes the page's product fetch and 'loaded' call. */
    static WebView openProductPage(HomeBaseLandingActivity activity, String productId) throws Exception {
        WebView page = showProductPage(activity, productId);
        loadProduct(page, productId);
        return page;
    }

    private static WebView showProductPage(HomeBaseLandingActivity activity, String productId) {
        activity.productDetailsSelected(productId, null);
        waitUntil("product page", () -> currentFragment(activity) instanceof ProductDetailFragment
                && currentFragment(activity).getView() != null);
        return ((CordovaWebViewWrapper) currentFragment(activity).getView()).getWebView();
    }

    /** The page's product fetch and 'loaded' call. */
    private static void loadProduct(WebView page, String productId) throws Exception {
        // The product is fetched the way the page does, through the WebProxy plugin.
        String answer = execFromPage(page, "WebProxy", "call",
                "[\"1.0.0\",\"Product\",\"getProductDetails\",[[\"" + productId + "\"]]]");
        // The JSON object is taken from the first '{' to the last '}', since the answer may wrap
        // it in other text.
        JSONObject product = new JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1));
        // loaded gets a one-element array holding an object with the product's ProductList.
        sendFromPage(page, "PageLoadHandler", "loaded",
                new JSONArray().put(new JSONObject().put("ProductList", product.getJSONObject("ProductList"))).toString());
        settle(300);
    }

    static void addFromPage(WebView page, String productId, int quantity) {
        // Arguments are the id as a string and the quantity as a number, for example ["100001",2].
        sendFromPage(page, "AddToBasket", "addProductToBasket", "[\"" + productId + "\"," + quantity + "]");
    }

    /** The count shown on the drawer's Basket row, or null without one. */
    static String basketBadge(HomeBaseLandingActivity activity) {
        ListView top = (ListView) activity.findViewById(R.id.left_drawer_top);
        // Row 3 of the top drawer list is the basket row; a new view from the adapter shows the
        // adapter's current count.
        TextView count = (TextView) top.getAdapter().getView(3, null, top).findViewById(R.id.text_basket_count);
        return count == null ? null : count.getText().toString();
    }

    static Callable<Boolean> toastIs(final String text) {
        // Only the latest toast's text is compared, so an earlier match that was followed by
        // another toast fails.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }
}
