/*
 * Covers product search: queries typed into the action bar's SearchView, repeating and clearing
 * recent searches, search links followed from an espot web view or an app link, and
 * SearchUrlResolver's split of a link into a term and options. Tests start the landing activity
 * through startHome or startLink. They then poll with waitUntil, using the Callable predicates at
 * the bottom, which check the current fragment, a view's visibility or a text on screen.
 * openSearch and isShown are package-visible statics, and ProductPageJobTest reuses isShown.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.co.galravo.homebaseapp.fragments.EspotSearchLoadingFragment;
import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.fragments.ProductSearchFragment;
import uk.co.galravo.homebaseapp.fragments.SearchResultsFragment;
import uk.co.galravo.homebaseapp.util.SearchUrlResolver;

/** Product search from the search menu item, espot search links. */
public class ProductSearchJobTest extends AppTestBase {

    @Test
    public void searchFromHomeShowsNoResultsThenResultsList() {
        HomeBaseLandingActivity activity = startHome();
        SearchView searchView = openSearch(activity);
        // A query with no hits keeps the search fragment and shows its no-results layout rather
        // than opening a results screen.
        searchView.setQuery("xyzzy", true);
        waitUntil("no results view", isVisible(activity, R.id.layout_noresults));
        assertTrue(currentFragment(activity) instanceof ProductSearchFragment);

        searchView.setQuery("kettle", true);
        waitUntil("results", isShown(activity, SearchResultsFragment.class));
        // The count text is polled on its own because the results can render after the fragment's
        // view first appears.
        waitUntil("result count", shows(activity, "2 results"));
        List<String> texts = texts(currentFragment(activity).getView());
        assertTrue(texts.toString(), texts.contains("Stainless Steel Kettle") && texts.contains("Kettle Charcoal Barbecue"));
        assertEquals("kettle", activity.getActionBar().getTitle());
    }

    @Test
    public void singleHitOpensProductPageAndRecentSearchesRepeatAndClear() {
        HomeBaseLandingActivity activity = startHome();
        // The padded query hits one product, which opens directly, and is stored in history
        // trimmed to 'bench', as checked below.
        openSearch(activity).setQuery(" bench ", true);
        waitUntil("product page", isShown(activity, ProductDetailFragment.class));
        assertEquals("100005", currentFragment(activity).getArguments().getString("productId"));

        activity.onBackPressed();
        waitUntil("home again", isShown(activity, HomeFragment.class));
        openSearch(activity);
        ListView recent = (ListView) activity.findViewById(R.id.list_recent_searches);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("bench", recent.getAdapter().getItem(0));
        // Tapping the history entry repeats the search, and its single hit opens the product page
        // again.
        shadowOf(recent).performItemClick(0);
        waitUntil("product page from history", isShown(activity, ProductDetailFragment.class));

        activity.onBackPressed();
        waitUntil("home", isShown(activity, HomeFragment.class));
        openSearch(activity);
        // Clearing history empties the list, shows the no-recent-searches text and hides the
        // header bar.
        activity.findViewById(R.id.img_clear_history).performClick();
        recent = (ListView) activity.findViewById(R.id.list_recent_searches);
        assertEquals(0, recent.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_recent_searches).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bar_recent_searches).getVisibility());
    }

    @Test
    public void homeEspotSearchLinkRunsItsRefinedSearchAndListsResults() {
        HomeBaseLandingActivity activity = startHome();
        waitUntil("home espot", () -> find(currentFragment(activity).getView(), CordovaWebView.class) != null);
        WebView espot = find(currentFragment(activity).getView(), CordovaWebView.class);
        // The espot's WebViewClient is asked directly to handle the link; true means the app takes
        // over the navigation instead of the web view loading it.
        assertTrue(shadowOf(espot).getWebViewClient().shouldOverrideUrlLoading(espot, "homebase://appPage/search/Garden?facet=brand%3AVerdant"));
        waitUntil("results", isShown(activity, SearchResultsFragment.class));
        waitUntil("result count", shows(activity, "3 results"));
        List<String> texts = texts(currentFragment(activity).getView());
        assertTrue(texts.toString(), texts.contains("Bistro Table and Chairs Set") && texts.contains("Rattan Corner Sofa"));
        // The link's term 'Garden' appears as 'garden' in the title, while the brand facet narrows
        // the results to three.
        assertEquals("garden", activity.getActionBar().getTitle());
    }

    @Test
    public void espotSearchLinkWithOneHitOpensProductAndWithNoneOffersRetry() {
        HomeBaseLandingActivity activity = startLink("homebase://appPage/search/lamp?facet=brand%3Abrightline");
        waitUntil("product page", isShown(activity, ProductDetailFragment.class));
        assertEquals("100015", currentFragment(activity).getArguments().getString("productId"));

        // A second activity starts for a link with no hits; the espot loading fragment then shows
        // an error layout instead of results.
        activity = startLink("homebase://appPage/search/xyzzy");
        waitUntil("error view", isVisible(activity, R.id.layout_error));
        assertTrue(currentFragment(activity) instanceof EspotSearchLoadingFragment);
        activity.findViewById(R.id.btn_try_again).performClick();
        // Try again shows the spinner at once and retries, which ends in the error layout again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_spinner).getVisibility());
        waitUntil("error view again", isVisible(activity, R.id.layout_error));
    }

    @Test
    public void searchUrlResolverSplitsTermAndCollectsFacets() {
        // A term with no '?' gives the term and null options.
        assertArrayEquals(new String[] {"lamp", null}, SearchUrlResolver.resolve("lamp"));
        // Worked case: both facet values are gathered into one array in order and end up
        // percent-encoded ('category:c110' becomes 'category%3Ac110'); orderBy becomes a plain
        // option, and 'junk', which has no '=', is dropped.
        assertArrayEquals(new String[] {"garden", "{\"orderBy\":\"price\",\"facet\":[\"brand%3Averdant\",\"category%3Ac110\"]}"},
                SearchUrlResolver.resolve("garden?facet=brand%3Averdant&orderBy=price&junk&facet=category:c110"));
        // The term is percent-decoded, and an empty facet value still yields an empty facet array.
        assertArrayEquals(new String[] {"red paint", "{\"facet\":[]}"}, SearchUrlResolver.resolve("red%20paint?facet="));
        assertNull(SearchUrlResolver.resolve(null));
        // The term and plain options are decoded ('%26' becomes '&') while facet values stay
        // encoded, and an encoded '&' inside a value does not split parameters.
        assertArrayEquals(new String[] {"fish & chips", "{\"brand\":\"b&q\",\"facet\":[\"colour%3Dred\"]}"},
                SearchUrlResolver.resolve("fish%20%26%20chips?brand=b%26q&facet=colour%3Dred"));
        // A '%' that starts no valid escape is kept as it is, and the decode does not fail.
        assertArrayEquals(new String[] {"100% wool", null}, SearchUrlResolver.resolve("100% wool"));
    }

    private HomeBaseLandingActivity startHome() {
        // A null intent starts the landing activity without a deep link, which lands on Home.
        HomeBaseLandingActivity activity = startLanding(null);
        waitUntil("home", isShown(activity, HomeFragment.class));
        return activity;
    }

    private HomeBaseLandingActivity startLink(String link) {
        return startLanding(new Intent(RuntimeEnvironment.getApplication(), HomeBaseLandingActivity.class)
                .putExtra(HomeBaseLandingActivity.INITIAL_VIEW, HomeBaseLandingActivity.INITIAL_VIEW_DEEP_LINK)
                .putExtra(HomeBaseLandingActivity.DEEP_LINK_URL, link));
    }

    /** Taps the action bar's search item and returns the search screen's SearchView. */
    static SearchView openSearch(Activity activity) {
        // The search item is triggered through the options panel as a menu tap would; settle then
        // gives the SearchView time to be laid out before it is looked up.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.grid_default_search, 0);
        waitUntil("search screen", isShown(activity, ProductSearchFragment.class));
        settle(100);
        return find(activity.getWindow().getDecorView(), SearchView.class);
    }

    static Callable<Boolean> isShown(final Activity activity, final Class<?> type) {
        // Requires both the fragment type and a created view, since a fragment can be current
        // before its view exists.
        return () -> type.isInstance(currentFragment(activity)) && currentFragment(activity).getView() != null;
    }

    private static Callable<Boolean> isVisible(final Activity activity, final int id) {
        // Polled by waitUntil until the view with this id turns visible.
        return () -> activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        // Exact match against every text found in the current fragment's view.
        return () -> texts(currentFragment(activity).getView()).contains(text);
    }
}
