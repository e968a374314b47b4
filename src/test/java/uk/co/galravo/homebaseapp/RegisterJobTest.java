/*
 * Tests registration from the login page. The drawer opens the Login page, the
 * SignInToRegistration plugin moves to the Registration page, and the page's Authenticate
 * 'register' call either signs the user in and shows the completion screen or fails back to the
 * page with the server's message. SignInJobTest's drawer, login page and error-parsing helpers are
 * reused, and registrationPage runs before any form is posted, so the Registration page has been
 * marked loaded first.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.galravo.homebaseapp.SignInJobTest.drawerTexts;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;

import uk.co.galravo.homebaseapp.fragments.MyAccountFragment;
import uk.co.galravo.homebaseapp.fragments.RegisterFragment;
import uk.co.galravo.homebaseapp.fragments.RegistrationCompleteFragment;

public class RegisterJobTest extends AppTestBase {

    /** Login page Register -> Registration page -> Authenticate 'register' -> signed in -> complete -> Done continues to My account. */
    @Test
    public void registerFromTheLoginPage() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        SignInJobTest.clickDrawer(activity, R.id.left_drawer_bottom, 0);
        WebView page = registrationPage(activity);
        // A nanoTime-based address gives each run an e-mail that has not been registered, so the
        // server does not refuse it.
        String email = "new" + System.nanoTime() + "@example.com";
        String callback = sendFromPage(page, "Authenticate", "register", "[" + form(email) + "]");
        // The page's last loaded URL must not be the callback, so the page gets no answer and the
        // app moves on natively.
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith(callback));
        waitUntil("registration complete", () -> currentFragment(activity) instanceof RegistrationCompleteFragment);
        assertTrue(drawerTexts(activity).contains("Sign out"));
        // A click on the completion screen's view acts as Done.
        currentFragment(activity).getView().performClick();
        waitUntil("My account", () -> currentFragment(activity) instanceof MyAccountFragment);
    }

    /** A refused registration (e-mail already registered) comes back to the page's fail callback with the server's message. */
    @Test
    public void refusedRegistrationComesBackToThePage() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        SignInJobTest.clickDrawer(activity, R.id.left_drawer_bottom, 1);
        WebView page = registrationPage(activity);
        // execFromPage returns the callback URL, from which pageError reads the server's message.
        String url = execFromPage(page, "Authenticate", "register", "[" + form(SignInJobTest.JANE) + "]");
        assertEquals("An account with this e-mail address exists.", SignInJobTest.pageError(url));
        // After a pause the app must still be on the Registration page and signed out.
        settle(500);
        assertTrue(currentFragment(activity) instanceof RegisterFragment);
        assertTrue(drawerTexts(activity).contains("Sign in"));
    }

    /** Login page -> Register -> the Registration page, loaded. */
    private static WebView registrationPage(HomeBaseLandingActivity activity) {
        sendFromPage(SignInJobTest.loginPage(activity), "SignInToRegistration", "start", "[]");
        waitUntil("Registration page", () -> currentFragment(activity) instanceof RegisterFragment);
        WebView page = find(currentFragment(activity).getView(), WebView.class);
        // The Registration page is marked loaded before it is returned, so the form is posted to a
        // loaded page.
        sendFromPage(page, "PageLoadHandler", "loaded", "[]");
        return page;
    }

    static String form(String email) throws Exception {
        // A complete registration form for the given e-mail as a JSON string, passed as the single
        // argument of register.
        return new JSONObject().put("title", "Ms").put("firstName", "Ann").put("lastName", "Example").put("email", email)
                .put("password", "Secret123").put("postCode", "np19 4tx").put("share", false).put("offers", true).toString();
    }
}
