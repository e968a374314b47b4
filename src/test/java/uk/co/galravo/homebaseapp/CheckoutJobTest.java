/*
 * Covers checkout from the basket. openCheckout seeds one product as a guest, taps Checkout, signs
 * in on the Login page and waits for the checkout web view's first URL. The tests then call the
 * page's WebViewClient directly with chosen order-page URLs to check cookies, the action bar
 * labels, the basket count refresh after confirmation, the purchase sent to the recommendation
 * service, and which error pages leave checkout.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import uk.co.galravo.homebaseapp.fragments.BasketFragment;
import uk.co.galravo.homebaseapp.fragments.CheckoutFragment;

/** The basket's Checkout button -> sign in -> CheckoutFragment (the web store's order pages). */
public class CheckoutJobTest extends AppTestBase {

    /**
     * Common prefix of the web store's order pages, used to build the URLs passed to the
     * WebViewClient.
     */
    private static final String ORDER_PAGES = "https://www.store.example/webapp/wcs/stores/servlet/";

    @Test
    public void checkoutAfterSignInLoadsOrderPagesWithCookiesAndReportsThePurchase() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        WebView page = openCheckout(activity);

        // The first page is the order item view with langId 110 and storeId 10201.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(ORDER_PAGES + "AjaxOrderItemDisplayView?langId=110&storeId=10201"));
        // Signing in must carry the session cookie into the web view's cookie store for the
        // store's domain.
        assertTrue(CookieManager.getInstance().getCookie("https://www.store.example").contains("WC_PERSISTENT="));
        View bar = activity.getWindow().getDecorView();
        assertEquals("[Checkout, Cancel]", texts(bar).toString());

        // The badge is noted now because the seed below adds 2 items, so after confirmation it
        // must read count + 2.
        int count = Integer.parseInt(AddToBasketJobTest.basketBadge(activity));
        BasketJobTest.seed(activity, "100019", 2);
        String confirmation = ORDER_PAGES + "OrderShippingBillingConfirmationView?orderId=5001";
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The confirmation page is not overridden; reaching it changes the bar to Done and
        // refreshes the basket count.
        assertFalse(client.shouldOverrideUrlLoading(page, confirmation));
        waitUntil("Done label", () -> texts(bar).contains("Done"));
        waitUntil("basket count refreshed", () -> String.valueOf(count + 2).equals(AddToBasketJobTest.basketBadge(activity)));

        // Finishing the confirmation page makes the client load a javascript: URL that hands the
        // page's HTML to HTMLOUT.
        client.onPageFinished(page, confirmation);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.showHTML("));
        Object htmlOut = shadowOf(page).getJavascriptInterface("HTMLOUT");
        Method showHtml = htmlOut.getClass().getMethod("showHTML", String.class);
        // Without @JavascriptInterface the web view would not expose showHTML to the page's
        // script.
        assertNotNull("showHTML must be visible to the page", showHtml.getAnnotation(JavascriptInterface.class));
        showHtml.setAccessible(true);
        showHtml.invoke(htmlOut, "<html><script>cmCreateShopAction9Tag(\"100020\",\"Masking Tape 3 Pack\",\"1\",\"4.50\","
                + "\"2001\",\"5001\",\"4.50\",\"C400\");</script></html>");
        // The tag's order 5001, product 100020 and quantity 1 must reach the recommendation
        // service, with the price 4.50 sent as ppc=450.
        waitUntil("purchase sent to the recommendation service", () -> http.getRequests().stream()
                .anyMatch(u -> u.startsWith("http://recs.store.example/") && u.contains("o=5001&") && u.contains("productId=100020&q=1&ppc=450&")));
    }

    @Test
    public void paymentErrorPageStaysButOtherErrorPagesLeaveCheckoutWithTheirToast() {
        HomeBaseLandingActivity activity = startLanding(null);
        WebView page = openCheckout(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // The payment error page returns false, so it loads and checkout stays; settle(300) gives
        // 6 idle rounds to prove that nothing moves.
        assertFalse(client.shouldOverrideUrlLoading(page, ORDER_PAGES + "HBPaymentErrorView?code=declined"));
        settle(300);
        assertTrue(currentFragment(activity) instanceof CheckoutFragment);

        // Any other error page returns true, goes back to the basket and shows the generic toast.
        assertTrue(client.shouldOverrideUrlLoading(page, ORDER_PAGES + "GenericApplicationError?storeId=10201"));
        waitUntil("back on the basket", () -> currentFragment(activity) instanceof BasketFragment);
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
    }

    /** Basket (guest, one product) -> Checkout -> Login page -> signed in -> checkout web view. */
    static WebView openCheckout(HomeBaseLandingActivity activity) {
        // The basket needs a product for its Checkout button, and the user is still a guest at
        // this point.
        BasketJobTest.seed(activity, "100020", 1);
        BasketJobTest.openBasket(activity);
        // A guest tapping Checkout is sent to the Login page first, and signInOnPage completes
        // that sign-in.
        activity.findViewById(R.id.btn_checkout).performClick();
        BasketJobTest.signInOnPage(activity, "jane.doe@example.com", "Garden123");
        // The web view is looked up only once the checkout fragment has laid it out.
        waitUntil("checkout screen", () -> currentFragment(activity) instanceof CheckoutFragment
                && activity.findViewById(R.id.web_view) != null);
        WebView page = (WebView) activity.findViewById(R.id.web_view);
        waitUntil("checkout page", () -> shadowOf(page).getLastLoadedUrl() != null);
        return page;
    }
}
