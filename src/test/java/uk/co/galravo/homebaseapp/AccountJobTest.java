/*
 * Tests two drawer flows on the landing activity, sign out and My account, using helpers shared
 * from SignInJobTest and the waiting and settling helpers of AppTestBase. Results are checked
 * through the current fragment, drawer texts, toasts, the stored token and the WebView's loaded
 * URL and cookies.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.galravo.homebaseapp.SignInJobTest.JANE;
import static uk.co.galravo.homebaseapp.SignInJobTest.clickDrawer;
import static uk.co.galravo.homebaseapp.SignInJobTest.details;
import static uk.co.galravo.homebaseapp.SignInJobTest.drawerTexts;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Adapters;
import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.LoginFragment;
import uk.co.galravo.homebaseapp.fragments.MyAccountFragment;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.staggeredgridview.StaggeredGridView;

public class AccountJobTest extends AppTestBase {

    @Before
    public void deviceId() {
        // Every test starts with the device id set.
        SignInJobTest.setDeviceId();
    }

    /** Signed in (remembered), drawer Sign out -> LogoutFragment -> onLogout -> credentials cleared, toast, Home (each product once). */
    @Test
    public void signOutFromTheDrawer() throws Exception {
        // Stores the user from the login call's realmObject, so the activity starts already signed
        // in.
        SignInJobTest.storeUser(new Adapters().invoke("Customer", "doLogin",
                new Object[] {Utils.getVersionPayload(1, 0, 0), JANE, "Garden123"}).getJSONObject("realmObject"));
        HomeBaseLandingActivity activity = startLanding(null);
        waitUntil("signed in", () -> details(activity, JANE));
        // Nine tiles are one espot and eight products, counted as children of Home's grid.
        waitUntil("Home's espot and 8 products", () -> homeTiles(activity) == 9);
        // Index 1 of the bottom drawer list is the sign-out row.
        clickDrawer(activity, R.id.left_drawer_bottom, 1);
        waitUntil("signed out, Home", () -> currentFragment(activity) instanceof HomeFragment
                && drawerTexts(activity).contains("Sign in"));
        waitUntil("Home's tiles again", () -> homeTiles(activity) == 9);
        // After settling, the count must still be 9, so a product added twice after sign-out would
        // show here.
        settle(500);
        assertEquals(9, homeTiles(activity));
        assertTrue(ShadowToast.showedToast("You have signed out"));
        // the logout's answer reached its screen: no "goes on in the background" toast
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(SignInJobTest.storedToken());
        assertFalse(details(activity, JANE));
    }

    /** Drawer My account -> sign in -> the account pages with the session's cookies; signed out underneath, it goes back to sign in. */
    @Test
    public void myAccountAfterSignIn() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        // Index 0 of the bottom drawer list opens My account, which first asks for sign-in.
        clickDrawer(activity, R.id.left_drawer_bottom, 0);
        WebView login = SignInJobTest.loginPage(activity);
        // Credentials go to the Authenticate plugin as a JSON array of email and password.
        sendFromPage(login, "Authenticate", "authenticate", "[\"" + JANE + "\",\"Garden123\"]");
        waitUntil("My account", () -> currentFragment(activity) instanceof MyAccountFragment);
        WebView page = (WebView) activity.findViewById(R.id.web_view);
        // The loaded URL is the assertion message, so a failure shows what was opened.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                "https://www.store.example/webapp/wcs/stores/servlet/AjaxLogonForm?myAcctMain=1&langId=110&storeId=10201"));
        // The session cookie must be in the WebView's cookie store for the account pages to open
        // signed in.
        assertTrue(CookieManager.getInstance().getCookie("https://www.store.example").contains("WC_PERSISTENT="));

        clickDrawer(activity, R.id.left_drawer_bottom, 1);
        waitUntil("signed out, back to sign in", () -> currentFragment(activity) instanceof LoginFragment && !details(activity, JANE));
    }

    /**
     * Equals the number of tiles because the grid keeps one child per adapter item.
     */
    private static int homeTiles(HomeBaseLandingActivity activity) {
        return find(currentFragment(activity).getView(), StaggeredGridView.class).getChildCount();
    }
}
