/*
 * Opens screens from the landing activity's drawer lists and checks what the More rows and the
 * Develop row start or show. clickDrawer waits until the list has an adapter and enough rows, then
 * clicks the row and settles. tap reads a row's first text before clicking it, so each step
 * asserts the row's title together with its effect. Started activities are read one at a time from
 * the shadow activity's queue, so each getNextStartedActivity call consumes the intent it checks.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.galravo.homebaseapp.fragments.BuildVersionFragment;
import uk.co.galravo.homebaseapp.fragments.CategoryListerFragment;
import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.MoreFragment;

public class MoreJobTest extends AppTestBase {

    /** More rows -> mail chooser, browser after confirm, store page in the web view whose links route in-app. */
    @Test
    public void moreRowsOpenMailBrowserAndStorePages() {
        final HomeBaseLandingActivity activity = startLanding(null);
        // Position 4 of the top drawer list is the row that opens More.
        clickDrawer(activity, R.id.left_drawer_top, 4);
        waitUntil("More list", () -> currentFragment(activity) instanceof MoreFragment
                && ((ListView) activity.findViewById(R.id.list_more)).getCount() == 12);
        ListView list = (ListView) activity.findViewById(R.id.list_more);

        assertEquals("Send feedback", tap(list, 7));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a mailto URI; joining the scheme and the scheme-specific part compares the
        // full address.
        assertEquals("mailto:feedback@store.example", mail.getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals("Facebook", tap(list, 9));
        // This row asks for confirmation first: nothing is started until the dialog's positive
        // button is pressed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.facebook.com/", browser.getDataString());

        assertEquals("Customer services", tap(list, 1));
        waitUntil("store page", () -> currentFragment(activity) instanceof FragmentWebView);
        WebView web = find(currentFragment(activity).getView(), WebView.class);
        // The loaded URL carries a cm_mc_uid parameter whose value is not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.store.example/en/shop/app-customer-services?cm_mc_uid="));
        // False lets the web view load store pages itself, while the homebase scheme link is taken
        // over by the app and routes to category browse.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.store.example/en/shop/app-faqs"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "homebase://appPage/categoryBrowse"));
        waitUntil("browse", () -> currentFragment(activity) instanceof CategoryListerFragment);
    }

    /** Develop (bottom drawer row 2) -> BuildVersionFragment -> its button opens the Worklight settings. */
    @Test
    public void developOpensWorklightSettings() {
        final HomeBaseLandingActivity activity = startLanding(null);
        clickDrawer(activity, R.id.left_drawer_bottom, 2);
        waitUntil("Develop screen", () -> currentFragment(activity) instanceof BuildVersionFragment);
        activity.findViewById(R.id.wl_button).performClick();
        // The Develop screen's button is expected to start the settings activity from the
        // com.worklight.common library.
        assertEquals("com.worklight.common.WLPreferences",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static void clickDrawer(HomeBaseLandingActivity activity, int listId, final int position) {
        final ListView list = (ListView) activity.findViewById(listId);
        // Waiting for more than position rows keeps the click below within range.
        waitUntil("drawer", () -> list.getAdapter() != null && list.getCount() > position);
        // getView with a null convertView builds a fresh row only to pass as the clicked view; the
        // position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle(200);
    }

    static String tap(ListView list, int position) {
        // The title is read from a freshly built row before the click, since the click may replace
        // the screen.
        String title = texts(list.getAdapter().getView(position, null, list)).get(0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle(100);
        return title;
    }
}
