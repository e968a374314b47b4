/*
 * Drives the basket screen through the landing activity. Each test seeds the session's basket with
 * BasketRequest, opens it from the drawer's top list at position 3, and reads rows, total and
 * espots back from the list's adapter. That adapter puts a header at position 0 and a footer at
 * the last position, so product rows are positions 1 to count-2, and rows, total, pick and
 * espotUrl all rely on this layout. Quantities change by calling a row spinner's selection
 * listener directly, and edit mode is reached through the fragment's private mode field. seed,
 * openBasket and signInOnPage are package-level so CheckoutJobTest can reuse them.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Adapters;

import uk.co.galravo.homebaseapp.fragments.BasketFragment;
import uk.co.galravo.homebaseapp.fragments.LoginFragment;
import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.model.BasketListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.BasketRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;
import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;

/** The drawer's Basket item -> BasketFragment (Basket.getBasket + product details). */
public class BasketJobTest extends AppTestBase {

    /**
     * Two products seeded as 2 and 1 must come back as two rows, with the footer's total and the
     * header and footer espot pages filled in; tapping a row must open that product's page.
     */
    @Test
    public void basketFromDrawerListsQuantitiesTotalAndEspotsAndRowOpensProductPage() {
        HomeBaseLandingActivity activity = startLanding(null);
        // Arguments are id, quantity pairs: product 100003 twice and 100008 once.
        seed(activity, "100003", 2, "100008", 1);
        ListView list = openBasket(activity);

        assertEquals("[Folding Deck Chair=2, Barbecue Tool Set=1]", rows(list).toString());
        assertEquals("64.97", total(list));
        // With two product rows the adapter holds 4 positions: header 0, rows 1 and 2, footer 3.
        assertTrue(espotUrl(list, 0, R.id.web_view_info).endsWith("preview_basket_1.html"));
        assertTrue(espotUrl(list, 3, R.id.web_view_legal).endsWith("preview_basket_2.html"));
        // The badge counts items, not rows: 2 + 1 = 3.
        waitUntil("drawer count 3", () -> "3".equals(AddToBasketJobTest.basketBadge(activity)));

        // Position 2 is the second product row because position 0 is the header, so the product
        // page must be for 100008.
        list.performItemClick(null, 2, 0);
        waitUntil("product page", () -> currentFragment(activity) instanceof ProductDetailFragment);
        assertEquals("100008", currentFragment(activity).getArguments().getString("productId"));
    }

    /**
     * A spinner change must reach the server and come back as a new total, and edit mode must
     * delete checked rows until only the empty view is left.
     */
    @Test
    public void quantityChangeSendsTheDeltaAndEditModeDeletesCheckedRowsDownToTheEmptyBasket() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        seed(activity, "100003", 2, "100008", 1);
        ListView list = openBasket(activity);
        BasketFragment basket = (BasketFragment) currentFragment(activity);

        Spinner quantity = (Spinner) list.getAdapter().getView(1, null, list).findViewById(R.id.product_info_quantity);
        // Spinner index 4 is quantity 5, since index 0 is quantity 1; the deck chair goes from 2
        // to 5.
        quantity.getOnItemSelectedListener().onItemSelected(quantity, null, 4, 0);
        // The new total arrives asynchronously, so the test polls for it instead of reading it at
        // once.
        waitUntil("total of 5 + 1", () -> "139.94".equals(total(list)));
        assertEquals("[Folding Deck Chair=5, Barbecue Tool Set=1]", rows(list).toString());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.check_delete)).setChecked(true);
        ActionMode mode = editMode(basket);
        assertEquals("1 selected", mode.getSubtitle().toString());
        // scrolled: the checked product comes back in a recycled row whose box was unchecked
        list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        // The count must still be 1 after position 2 is rebound into row 1's view, so the
        // selection must not follow the recycled checkbox.
        assertEquals("1 selected", mode.getSubtitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        waitUntil("one row left", () -> rows(list).toString().equals("[Folding Deck Chair=5]"));

        // Only the deck chair is left now, at position 1, so deleting it empties the basket.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check_delete)).setChecked(true);
        editMode(basket).getMenu().performIdentifierAction(R.id.action_delete, 0);
        waitUntil("empty basket view", () -> texts(basket.getView()).contains("Your basket is empty"));
        // In the empty state the product list is hidden and the empty text shows in its place.
        assertEquals(View.GONE, list.getVisibility());
        waitUntil("no drawer count", () -> AddToBasketJobTest.basketBadge(activity) == null);
    }

    /**
     * Signs in through the drawer's Sign in row, seeds one product and opens the basket, then
     * makes the account sign in again outside the app before a quantity change.
     */
    @Test
    public void logoutTypeErrorOnAQuantityChangeIsRecoveredBySoftLogoutRememberMeLoginAndReload() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        ListView top = (ListView) activity.findViewById(R.id.left_drawer_top);
        waitUntil("drawer", () -> top.getAdapter() != null);
        ((ListView) activity.findViewById(R.id.left_drawer_bottom)).performItemClick(null, 1, 0);
        signInOnPage(activity, "jane.doe@example.com", "Garden123");
        seed(activity, "100013", 1);
        ListView list = openBasket(activity);
        // The row texts and the adapter instance are noted so the reload can be told apart from
        // the old list.
        String shown = rows(list).toString();
        Object adapter = list.getAdapter();

        JSONObject version = new JSONObject().put("version", "1.0.0");
        // Signs the same account in again straight through Adapters, and that call must report
        // success; the quantity change below is the one the test name says meets a logout-type
        // error.
        assertTrue(new Adapters().invoke("Customer", "doLogin",
                new Object[] {version, "jane.doe@example.com", "Garden123"}).getBoolean("isSuccessful"));
        Spinner quantity = (Spinner) list.getAdapter().getView(1, null, list).findViewById(R.id.product_info_quantity);
        // One index past the current selection is one more of the product.
        quantity.getOnItemSelectedListener().onItemSelected(quantity, null, quantity.getSelectedItemPosition() + 1, 0);
        // Recovery shows as a new adapter with the same rows as before and the list visible again.
        waitUntil("basket reloaded after remember-me login", () -> list.getAdapter() != adapter
                && list.getVisibility() == View.VISIBLE && rows(list).toString().equals(shown));
    }

    /** Quantities over the server's limit are told, also while another row's change reloads the basket. */
    @Test
    public void quantityOverTheServersLimitIsToldAlsoWhileAnotherChangeReloads() {
        // Two changes are made close together: the chair to 2, and the barbecue to 4, past what
        // its spinner lists. The first toast must appear even while the chair's change reloads the
        // basket.
        HomeBaseLandingActivity activity = startLanding(null);
        seed(activity, "100003", 1, "100007", 1);
        ListView list = openBasket(activity);
        pick(list, "Folding Deck Chair", 2);
        pick(list, "3 Burner Gas Barbecue", 4);
        // After the reload the barbecue row shows 1 again and exactly one toast has been shown.
        waitUntil("a toast and the reload", () -> ShadowToast.shownToastCount() == 1 && rows(list).contains("3 Burner Gas Barbecue=1"));
        // The same pick again, now with no other change in flight, must give the overstock toast
        // that names the limit of 3.
        pick(list, "3 Burner Gas Barbecue", 4);
        waitUntil("overstock toast", AddToBasketJobTest.toastIs("Only 3 of 3 Burner Gas Barbecue could be added to your basket"));
    }

    /** Picks a quantity on the product's row as its spinner reports it; one past the spinner's list stands for a limit lowered since the basket loaded. */
    private static void pick(ListView list, String name, int quantity) {
        // Skips the header at 0 and the footer at count-1; the loop does not stop at a match, so
        // every row with that title gets the pick.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.product_info_title)).getText())) {
                Spinner spinner = (Spinner) row.findViewById(R.id.product_info_quantity);
                // Index is quantity - 1, so quantity 4 asks for index 3, which is the one past the
                // list that the comment above the method describes.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, quantity - 1, 0);
            }
        }
    }

    /** A basket that is empty when first opened: its answer comes after the screen listens. */
    @Test
    public void emptyBasketOpenedFirstShowsTheEmptyView() {
        // No seed here, so the basket is empty when the screen first asks for it.
        HomeBaseLandingActivity activity = startLanding(null);
        ListView top = (ListView) activity.findViewById(R.id.left_drawer_top);
        waitUntil("drawer", () -> top.getAdapter() != null);
        // Opens the basket directly rather than through openBasket, whose wait for a visible list
        // would never pass on an empty basket.
        top.performItemClick(null, 3, 0);
        waitUntil("empty basket view", () -> currentFragment(activity) instanceof BasketFragment
                && texts(currentFragment(activity).getView()).contains("Your basket is empty"));
    }

    /** Signs in on the Login page shown as the page does (Authenticate 'authenticate'). */
    static void signInOnPage(HomeBaseLandingActivity activity, String email, String password) {
        // The fragment's view must exist, because its root is cast to the Cordova wrapper below.
        waitUntil("login page", () -> currentFragment(activity) instanceof LoginFragment
                && currentFragment(activity).getView() != null);
        WebView page = ((CordovaWebViewWrapper) currentFragment(activity).getView()).getWebView();
        // sendFromPage rather than execFromPage: signing in is checked by leaving the login page,
        // not by waiting for a page callback.
        sendFromPage(page, "Authenticate", "authenticate", new JSONArray().put(email).put(password).toString());
        // Done only when both hold: the login screen has gone and the authentication manager
        // reports a signed-in user.
        waitUntil("signed in", () -> !(currentFragment(activity) instanceof LoginFragment)
                && WorklightRequestManager.getInstance().getAuthenticationManager().isLoggedIn(activity));
    }

    /**
     * Reads BasketFragment's private mode field by reflection, so renaming that field breaks these
     * tests only at run time.
     */
    private static ActionMode editMode(BasketFragment basket) throws Exception {
        Field mode = BasketFragment.class.getDeclaredField("mode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(basket);
    }

    /** Seeds this session's basket (the product page's updateBasket call). */
    static void seed(HomeBaseLandingActivity activity, Object... idQuantity) {
        // An odd-length argument list throws ArrayIndexOutOfBoundsException, and a non-String id
        // or non-Integer quantity throws ClassCastException; a repeated id keeps its last
        // quantity.
        HashMap<String, Integer> items = new HashMap<String, Integer>();
        for (int i = 0; i < idQuantity.length; i += 2) items.put((String) idQuantity[i], (Integer) idQuantity[i + 1]);
        // A one-element array lets the anonymous listener set the flag that the lambda below
        // reads.
        final boolean[] done = new boolean[1];
        BasketRequest.createAddToBasketRequest(activity, BasketRequest.getUpdateBasketPayload(items),
                new OnResponseListener<BasketListerResponse>() {
                    @Override
                    public void onResponse(BasketListerResponse response) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(BasketListerResponse response) {
                    }
                });
        waitUntil("basket seeded", () -> done[0]);
    }

    /** Taps the drawer's Basket row and waits for the list. */
    static ListView openBasket(HomeBaseLandingActivity activity) {
        ListView top = (ListView) activity.findViewById(R.id.left_drawer_top);
        // The drawer's adapter is set after the activity starts, so the tap waits for it.
        waitUntil("drawer", () -> top.getAdapter() != null);
        top.performItemClick(null, 3, 0);
        waitUntil("basket screen", () -> currentFragment(activity) instanceof BasketFragment);
        ListView list = (ListView) activity.findViewById(R.id.product_list);
        // An empty basket hides this list, so openBasket times out when there is nothing in the
        // basket.
        waitUntil("basket rows", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Product name = selected quantity, per row. */
    static List<String> rows(ListView list) {
        // Each entry reads as title=selected quantity, for example Folding Deck Chair=2.
        List<String> rows = new ArrayList<String>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.product_info_title)).getText() + "="
                    + ((Spinner) row.findViewById(R.id.product_info_quantity)).getSelectedItem());
        }
        return rows;
    }

    static String total(ListView list) {
        // The footer is the adapter's last position.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) footer.findViewById(R.id.total_price_text)).getText().toString();
    }

    /** The URL loaded into the espot web view of the header (row 0) or footer (last row). */
    static String espotUrl(ListView list, int row, int id) {
        // Row 0 uses the header's info espot and the last row the footer's legal espot, as the
        // first test passes them.
        CustomWebViewWrapper espot = (CustomWebViewWrapper) list.getAdapter().getView(row, null, list).findViewById(id);
        return shadowOf(espot.getWebView()).getLastLoadedUrl();
    }
}
