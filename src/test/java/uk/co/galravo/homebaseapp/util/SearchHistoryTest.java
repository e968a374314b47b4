/*
 * Checks SearchHistory's order and limits using Robolectric's application context: searches are
 * trimmed and kept newest first, blank input is ignored, a repeat that differs only in case
 * returns to the front with its new spelling, the limit of three drops the oldest entries, and
 * clearing leaves an empty array.
 */
package uk.co.galravo.homebaseapp.util;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchHistoryTest {

    @Test
    public void keepsNewestFirstWithoutCaseDuplicatesUpToMaxAndClears() {
        Context context = RuntimeEnvironment.getApplication();
        SearchHistory history = new SearchHistory("test_history", 3);
        history.addSearch(context, "c");
        history.addSearch(context, "b");
        history.addSearch(context, " a ");
        // A search of only spaces is dropped, so the list stays at a, b, c.
        history.addSearch(context, "   ");
        assertArrayEquals(new String[] {"a", "b", "c"}, history.getRecentSearches(context));
        history.addSearch(context, "B");
        assertArrayEquals(new String[] {"B", "a"}, history.getRecentSearches(context));
        // From B, a: adding d gives d, B, a, and adding e gives e, d, B, a, which is cut to the
        // three newest.
        history.addSearch(context, "d");
        history.addSearch(context, "e");
        assertArrayEquals(new String[] {"e", "d", "B"}, history.getRecentSearches(context));
        history.clearSearches(context);
        assertArrayEquals(new String[0], history.getRecentSearches(context));
    }
}
