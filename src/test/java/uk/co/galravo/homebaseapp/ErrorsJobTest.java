/*
 * Drives a product search with the emulated network removed and then restored, checking the error
 * path and the retry. The NetworkInfo that was active at the start is kept so that exactly that
 * object can be put back. The same SearchView is used for both submissions, so the retry runs on
 * the screen the failed search left behind.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.fragments.ProductSearchFragment;

public class ErrorsJobTest extends AppTestBase {

    /** A search made offline -> network error toast, the search screen stays; online again it runs. */
    @Test
    public void offlineSearchShowsNetworkErrorToastThenWorksOnline() {
        final HomeBaseLandingActivity activity = startLanding(null);
        waitUntil("home feed", () -> currentFragment(activity) instanceof HomeFragment
                && texts(currentFragment(activity).getView()).contains("Bistro Table and Chairs Set"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before clearing, because without restoring it at step 44 the retry would still see
        // no active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.grid_default_search, 0);
        waitUntil("search screen", () -> currentFragment(activity) instanceof ProductSearchFragment);
        settle(100);
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);

        search.setQuery("bench", true);
        // Offline, only a toast appears: the checks below confirm that the search fragment stays
        // current and the no-results layout is not shown.
        waitUntil("network toast", () -> "No network connection. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(currentFragment(activity) instanceof ProductSearchFragment);
        assertTrue(activity.findViewById(R.id.layout_noresults).getVisibility() != View.VISIBLE);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The same query, once online, is expected to lead straight to a product page.
        search.setQuery("bench", true);
        waitUntil("product page", () -> currentFragment(activity) instanceof ProductDetailFragment);
    }
}
