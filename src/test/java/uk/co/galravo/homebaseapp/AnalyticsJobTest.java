/*
 * Tests tagging by reading each sent tag as a request URL recorded by http and counting unsent
 * tags in the tags table of tagging.db. param pulls one decoded query value from a URL, and tag
 * finds the first request with a given type and page id. The tests cover tags sent from the More
 * screens, tags kept while http is stopped and sent in order afterwards, and the fields of a
 * screen's element tag.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.URLDecoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.HttpStandIn;
import uk.co.galravo.homebaseapp.analytics.Analytics;
import uk.co.galravo.homebaseapp.analytics.IAnalytics;
import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.MoreFragment;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;

public class AnalyticsJobTest extends AppTestBase {

    /** More menu and a More row send page tags whose visitor/session ids are the web flow's URL parameters. */
    @Test
    public void morePageTagsReachTaggingHostWithTheWebFlowIds() throws Exception {
        final HomeBaseLandingActivity activity = startLanding(null);
        MoreJobTest.clickDrawer(activity, R.id.left_drawer_top, 4);
        // The More list is ready once it shows 12 rows.
        waitUntil("More list", () -> currentFragment(activity) instanceof MoreFragment
                && ((ListView) activity.findViewById(R.id.list_more)).getCount() == 12);
        MoreJobTest.tap((ListView) activity.findViewById(R.id.list_more), 1);
        waitUntil("store page", () -> currentFragment(activity) instanceof FragmentWebView);
        // Waits until the row's tag has been sent and no tag is left in the database.
        waitUntil("page tags sent", () -> tag("pageview", "APP_Customer services") != null && storedTags() == 0);

        String menuTag = tag("pageview", "APP_More Menu");
        String rowTag = tag("pageview", "APP_Customer services");
        assertEquals("STATIC", param(rowTag, "cg"));
        // The last URL loaded in the store page's WebView supplies the visitor and session ids the
        // tags must carry.
        String page = shadowOf(find(currentFragment(activity).getView(), WebView.class)).getLastLoadedUrl();
        assertEquals(param(page, "cm_mc_uid"), param(menuTag, "uid"));
        assertEquals(param(page, "cm_mc_uid"), param(rowTag, "uid"));
        assertEquals(param(page, "cm_mc_sid_80000001"), param(rowTag, "sid"));
    }

    /** Each tag kind carries its fields; tags are kept while the host is down and sent in order later; ids outlive the instance. */
    @Test
    public void tagsAreKeptUntilTheHostAnswersAndIdsStayAcrossInstances() throws Exception {
        IAnalytics analytics = AnalyticsHelper.INSTANCE.getAnalytics();
        // With http stopped, sends fail and tags stay in the database.
        http.stop();
        // The expected at value "mobile-_--_-x" is "mobile", an empty entry for null, and "x"
        // joined by "-_-".
        analytics.fireProductView("PDP: Lamp (100015)", "100015", "Lamp", "C300", new String[] {"mobile", null, "x"});
        analytics.fireShopAction5("100015", "Lamp", "2", "19.99", "GBP", "C300", null);
        analytics.fireElement("VALIDATION_ERRORS", "Login - email", null);
        analytics.fireRegistration("2001", "jane.doe@example.com", "NP19 4TX", null);
        waitUntil("4 kept", () -> storedTags() == 4);
        // Settles and counts again, so a tag sent or dropped in the background would show.
        settle(300);
        assertEquals(4, storedTags());

        // A new http is started and used as proxy; the fifth tag makes the four kept ones go out
        // first, giving five requests in firing order.
        http = HttpStandIn.start();
        http.useAsProxy();
        analytics.firePageView("Search", "SEARCH", "lamp", 2, null);
        waitUntil("all sent", () -> storedTags() == 0);
        assertEquals(5, http.getRequests().size());
        String product = http.getRequests().get(0);
        // Page ids are sent with the prefix APP_.
        assertEquals("productview 100015 Lamp C300 mobile-_--_-x APP_PDP: Lamp (100015)", param(product, "tid") + " "
                + param(product, "pr") + " " + param(product, "pm") + " " + param(product, "cg") + " " + param(product, "at") + " " + param(product, "pi"));
        String shop = http.getRequests().get(1);
        assertEquals("shopaction5 100015 2 19.99 GBP C300", param(shop, "tid") + " " + param(shop, "pr") + " "
                + param(shop, "qt") + " " + param(shop, "bp") + " " + param(shop, "cc") + " " + param(shop, "cg"));
        String element = http.getRequests().get(2);
        assertEquals("element Login - email VALIDATION_ERRORS", param(element, "tid") + " " + param(element, "eid") + " " + param(element, "ecat"));
        String registration = http.getRequests().get(3);
        assertEquals("registration 2001 jane.doe@example.com NP19 4TX", param(registration, "tid") + " "
                + param(registration, "cd") + " " + param(registration, "em") + " " + param(registration, "zp"));
        String page = http.getRequests().get(4);
        assertEquals("pageview APP_Search SEARCH lamp 2", param(page, "tid") + " " + param(page, "pi") + " "
                + param(page, "cg") + " " + param(page, "se") + " " + param(page, "sr"));
        for (String tag : http.getRequests()) {
            // Every tag, kept or fresh, carries this instance's visitor and session ids.
            assertEquals(analytics.getCjuid() + " " + analytics.getCjsid(), param(tag, "uid") + " " + param(tag, "sid"));
        }

        // A new Analytics for the same application must read the same ids, so they are stored, not
        // held only in memory.
        IAnalytics next = new Analytics(RuntimeEnvironment.getApplication());
        assertEquals(analytics.getCjuid() + " " + analytics.getCjsid(), next.getCjuid() + " " + next.getCjsid());
    }

    /** A screen's element tag names the element as its id and the element's type as its category. */
    @Test
    public void screenElementTagCarriesTheElementsNameAndType() throws Exception {
        // A fresh MoreFragment fires the element tag without being shown.
        new MoreFragment().fireElement("Sign in", "BUTTON", null);
        waitUntil("element sent", () -> storedTags() == 0 && http.getRequests().size() == 1);
        String element = http.getRequests().get(0);
        assertEquals("element Sign in BUTTON", param(element, "tid") + " " + param(element, "eid") + " " + param(element, "ecat"));
    }

    /**
     * Returns the first request whose tid and pi match, or null if none does.
     */
    private String tag(String type, String pageId) throws Exception {
        for (String url : http.getRequests()) {
            if (type.equals(param(url, "tid")) && pageId.equals(param(url, "pi"))) return url;
        }
        return null;
    }

    private static long storedTags() {
        // Opens tagging.db in private mode and counts rows of its tags table.
        return DatabaseUtils.queryNumEntries(RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("tagging.db", Context.MODE_PRIVATE, null), "tags");
    }

    private static String param(String url, String name) throws Exception {
        // Takes the text after the first '?', or the whole string when there is none since indexOf
        // gives -1; for "x?tid=element&eid=Sign+in" the name eid gives "Sign in", and a missing
        // name gives null.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return null;
    }
}
