/*
 * Exercises the product grids reached from browse and from search against the test server's
 * catalogue. The leaf-category test drives the sort list and the Refine dialog. The dialog's web
 * page is imitated by reading the JavaScript the wrapper was opened with and sending plugin calls
 * back through sendFromPage. The paging tests search "o", record the invocations from then on, and
 * reach the end of the grid with scrollToEnd, which selects the last row and calls the fragment's
 * scroll listener directly. names reads products from the grid's adapter, not from laid-out views,
 * so it also counts rows that are off screen.
 */
package uk.co.galravo.homebaseapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.fragments.ProductListerFragment;
import uk.co.galravo.homebaseapp.fragments.ProductSearchFragment;
import uk.co.galravo.homebaseapp.fragments.SearchResultsFragment;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;
import uk.co.galravo.homebaseapp.view.HeaderFooterGridView;
import uk.co.galravo.homebaseapp.view.IProductView;

/** A leaf category's list with header espot, sort, refine (cancel, apply) and tap. */
public class ProductListJobTest extends AppTestBase {

    @Test
    public void leafListSortsRefinesKeepingSortAndTitleAndOpensProduct() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        BrowseJobTest.openBrowse(activity);
        BrowseJobTest.tapTile(activity, "Kitchen");
        waitUntil("list", () -> currentFragment(activity) instanceof ProductListerFragment
                && BrowseJobTest.shown(activity).contains("5 results"));
        assertEquals("Kitchen", activity.getActionBar().getTitle());
        assertEquals("Wooden Chopping Board", names(activity).get(0));
        WebView header = find(grid(activity), WebView.class);
        // String.valueOf turns a not-yet-loaded null URL into "null", so the condition stays false
        // instead of throwing.
        waitUntil("header espot", () -> String.valueOf(shadowOf(header).getLastLoadedUrl()).endsWith("/espot/sa_plp_phone.html"));

        activity.findViewById(R.id.button_sort).performClick();
        ListView sort = (ListView) activity.findViewById(R.id.sort_list);
        assertEquals("Price (High - Low)", sort.getAdapter().getItem(1));
        // Position 1 is Price (High - Low); afterwards all five names must come in the order
        // listed below.
        sort.performItemClick(sort.getAdapter().getView(1, null, sort), 1, 1);
        waitUntil("sorted", () -> names(activity).equals(asList("Non-stick Pan Set", "4 Slice Toaster",
                "Stainless Steel Kettle", "Kitchen Pedal Bin 50L", "Wooden Chopping Board")));

        Dialog refine = openRefine(activity);
        // Cancel from the page closes the dialog without touching the list, which still has five
        // names.
        fromPage(refine, "cancel", "[]");
        waitUntil("refine closed", () -> !refine.isShowing());
        assertEquals(5, names(activity).size());

        Dialog refine2 = openRefine(activity);
        // Starts from the state the dialog was opened with, so the only change in its
        // searchOptions is the added brand facet.
        JSONObject state = new JSONObject(refinePayload(refine2));
        JSONObject options = state.getJSONObject("searchOptions").put("facet", new JSONArray().put("brand:Brightline"));
        // The page's args are an array holding one string: a JSON object with an empty response,
        // non-default appliedRefinements carrying the same facet, and the updated searchOptions.
        // toString is therefore applied twice: once to the inner object and once to the array.
        fromPage(refine2, "applyRefinements", new JSONArray().put(new JSONObject().put("response", new JSONObject())
                .put("appliedRefinements", new JSONObject().put("isDefault", false).put("facet", options.get("facet")))
                .put("searchOptions", options).toString()).toString());
        waitUntil("refined list", () -> BrowseJobTest.shown(activity).contains("2 results"));
        assertFalse(refine2.isShowing());
        // the refined search keeps the chosen sort order
        assertEquals(asList("4 Slice Toaster", "Stainless Steel Kettle"), names(activity));

        BrowseJobTest.tapTile(activity, "4 Slice Toaster");
        waitUntil("product page", () -> currentFragment(activity) instanceof ProductDetailFragment);
        assertEquals("100010", currentFragment(activity).getArguments().getString("productId"));
        // Back from the product returns to the refined list, which is checked to be resumed before
        // its title is read.
        activity.onBackPressed();
        waitUntil("refined list again", () -> currentFragment(activity) instanceof ProductListerFragment
                && currentFragment(activity).isResumed());
        // the refined list keeps the list's title
        assertEquals("Kitchen", activity.getActionBar().getTitle());
    }

    /** Search "o" has 15 hits in pages of 10: the end of page 1 loads page 2, the end of page 2 loads nothing. */
    @Test
    public void scrollingToTheEndLoadsNextPageUntilTheTotal() {
        HomeBaseLandingActivity activity = searchO();
        assertEquals(10, names(activity).size());
        // Recording starts after page 1 is in, so only later searches are seen.
        List<IWLInvocationData> calls = recordCalls();

        scrollToEnd(activity);
        waitUntil("page 2", () -> names(activity).size() == 15);
        scrollToEnd(activity);
        // When nothing should load there is no condition to wait on, so a fixed settle leaves time
        // for any stray request.
        settle(1000);
        // Exactly one more search was sent, for page 2: the second scroll, at 15 of 15 results,
        // sends none.
        assertEquals(asList(2), searchPages(calls));
        assertEquals(15, names(activity).size());
    }

    /** A sort picked while the next page loads is not half taken: picked once that page is in, it sorts from page 1. */
    @Test
    public void sortPickedWhileTheNextPageLoadsSortsWhenPickedAgain() {
        HomeBaseLandingActivity activity = searchO();
        scrollToEnd(activity);
        activity.findViewById(R.id.button_sort).performClick();
        ListView sort = (ListView) activity.findViewById(R.id.sort_list);
        // The sort is picked while page 2 is in flight; page 2 still appends (15 rows), and only
        // the second pick restarts the list from page 1 (10 rows).
        sort.performItemClick(sort.getAdapter().getView(1, null, sort), 1, 1);
        waitUntil("page 2", () -> names(activity).size() == 15);
        sort.performItemClick(sort.getAdapter().getView(1, null, sort), 1, 1);
        waitUntil("sorted page 1", () -> names(activity).size() == 10);
    }

    /** Search "o": 15 hits, the first 10 shown. */
    private HomeBaseLandingActivity searchO() {
        HomeBaseLandingActivity activity = startLanding(null);
        waitUntil("home", () -> currentFragment(activity) instanceof HomeFragment);
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.grid_default_search, 0);
        waitUntil("search", () -> currentFragment(activity) instanceof ProductSearchFragment);
        settle(100);
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("o", true);
        waitUntil("results", () -> currentFragment(activity) instanceof SearchResultsFragment
                && BrowseJobTest.shown(activity).contains("15 results"));
        return activity;
    }

    /** The page number of each product search sent. */
    private static List<Integer> searchPages(List<IWLInvocationData> calls) {
        List<Integer> pages = new ArrayList<Integer>();
        for (IWLInvocationData data : calls) {
            if (!"searchForProducts".equals(data.getProcedureName())) continue;
            // Every JSONObject parameter with a pageNumber key is counted; parameters of any other
            // kind are ignored.
            for (Object p : data.getParameters()) {
                if (p instanceof JSONObject && ((JSONObject) p).has("pageNumber")) pages.add(((JSONObject) p).optInt("pageNumber"));
            }
        }
        return pages;
    }

    private static HeaderFooterGridView grid(Activity activity) {
        return find(currentFragment(activity).getView(), HeaderFooterGridView.class);
    }

    /** The product names in the grid's adapter, in order. */
    private static List<String> names(Activity activity) {
        ListAdapter adapter = grid(activity).getAdapter();
        List<String> names = new ArrayList<String>();
        // A null adapter gives an empty list instead of failing, so waitUntil conditions can run
        // before the grid is filled. Items that are not IProductView are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof IProductView) {
                names.add(((Product) ((IProductView) adapter.getItem(i)).getItem()).getName());
            }
        }
        return names;
    }

    /** Selects the last row and tells the list's scroll listener that scrolling stopped, as a fling does. */
    private static void scrollToEnd(Activity activity) {
        HeaderFooterGridView grid = grid(activity);
        // getCount() - 1 is the last position the grid reports, whatever it holds.
        grid.setSelection(grid.getCount() - 1);
        settle(200);
        ((AbsListView.OnScrollListener) currentFragment(activity)).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Dialog openRefine(Activity activity) {
        activity.findViewById(R.id.button_filter).performClick();
        settle(200);
        // Relies on the refine dialog being the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The refine state the dialog's page is opened with: javascript:nativeNavigate('Refine', {...}); */
    private static String refinePayload(Dialog dialog) {
        String js = find(dialog.getWindow().getDecorView(), CordovaWebViewWrapper.class).getJS();
        assertTrue(js, js.startsWith("javascript:nativeNavigate('Refine', "));
        // Takes the text between the first comma and the last ')'. For
        // "javascript:nativeNavigate('Refine', {...});" that is " {...}". The asserted prefix
        // makes sure the first comma is the one after 'Refine'.
        return js.substring(js.indexOf(',') + 1, js.lastIndexOf(')'));
    }

    /** The Refine page's cordova.exec(ok, fail, 'Refinements', action, args); the plugin answers nothing. */
    private static void fromPage(Dialog dialog, String action, String argsJson) {
        WebView webView = find(dialog.getWindow().getDecorView(), CordovaWebViewWrapper.class).getWebView();
        sendFromPage(webView, "Refinements", action, argsJson);
        // The plugin gives no answer to wait on, so a settle gives the app time to act.
        settle(200);
    }
}
