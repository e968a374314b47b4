/*
 * Tests sign-in through the Login page's Authenticate plugin and silent sign-in at start from a
 * stored remember-me token. It also covers the sign-out that follows when the session has no user
 * stored by the app. Each test first sets a fixed ANDROID_ID, then starts the landing activity;
 * openLogin clicks the drawer and returns the loaded Login page. Results are read from the
 * drawer's texts, the current fragment, the page's last loaded URL and the token stored in shared
 * preferences. details runs Customer.getDetails through the app and spins the main looper until it
 * answers, so it also works as a waitUntil predicate for a signed-in session.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import com.worklight.wlclient.api.WLClient;
import com.worklight.wlclient.api.WLFailResponse;
import com.worklight.wlclient.api.WLProcedureInvocationData;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.WLResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Adapters;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.LoginFragment;
import uk.co.galravo.homebaseapp.model.GetDetailsResponse;
import uk.co.galravo.homebaseapp.model.loaders.GetDetailsRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.util.Utils;

public class SignInJobTest extends AppTestBase {

    static final String JANE = "jane.doe@example.com";

    @Before
    public void deviceId() {
        // Runs before each test so every test stores and reads the token under the same device id.
        setDeviceId();
    }

    /** EncryptionUtil keys the stored token with the device's ANDROID_ID (16 characters on a device; none under Robolectric). */
    static void setDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0b7e31d4c6");
    }

    /** Drawer Sign in -> Login page -> Authenticate 'authenticate' -> signed in, token kept encrypted, drawer Sign out, Home. */
    @Test
    public void signInFromTheLoginPage() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        WebView page = openLogin(activity);
        String callback = sendFromPage(page, "Authenticate", "authenticate", "[\"" + JANE + "\",\"Garden123\"]");
        // On success the page is not answered through its callback, since the app navigates on
        // natively.
        assertFalse("the page got " + shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(callback));
        waitUntil("signed in, back Home", () -> currentFragment(activity) instanceof HomeFragment
                && drawerTexts(activity).contains("Sign out"));
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith(callback));
        String stored = storedToken();
        // The stored value must not contain its own decrypted text, so the token is kept
        // encrypted.
        assertFalse(stored.contains(EncryptionUtil.decryptFromHex(activity, stored)));
        // A new AuthenticationManager reads the user back from storage, as after a restart.
        AuthenticationManager restarted = new AuthenticationManager(activity);
        assertEquals(JANE, restarted.getUserId());
        assertEquals("2001", restarted.getId());
    }

    /** Wrong and expired passwords come back to the page's fail callback with the server's message; Forgotten password asks, then opens the browser. */
    @Test
    public void loginPageErrorsAndForgottenPassword() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        WebView page = openLogin(activity);
        // pageError posts the credentials and returns errors[0] from the fail answer.
        assertEquals("The e-mail address or password is wrong.", pageError(page, JANE, "garden123"));
        // Waits out the plugins' 2 s repeat guard so the next Authenticate call is not ignored.
        pluginBlockerPasses();
        assertEquals("Your password has expired.", pageError(page, "old.user@example.com", "Expired123"));
        assertTrue(currentFragment(activity) instanceof LoginFragment);
        assertTrue(drawerTexts(activity).contains("Sign in"));
        pluginBlockerPasses();
        sendFromPage(page, "Authenticate", "forgotPassword", "[]");
        settle(100);
        // Forgotten password asks first: no activity starts until the dialog's positive button is
        // pressed.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.store.example/ResetPasswordGuestErrorView?catalogId=10011&langId=110&storeId=10201", browser.getDataString());
    }

    /** A start with a user stored by an earlier run signs the session in silently with the remember-me token. */
    @Test
    public void rememberedUserSignsInSilentlyOnTheNextStart() throws Exception {
        // The login is invoked directly through Adapters, outside the app, to get a realm object
        // with the cookies an earlier run would have stored.
        JSONObject earlier = new Adapters().invoke("Customer", "doLogin", new Object[] {Utils.getVersionPayload(1, 0, 0), JANE, "Garden123"});
        storeUser(earlier.getJSONObject("realmObject"));
        HomeBaseLandingActivity activity = startLanding(null);
        // details succeeds only once the silent sign-in has given the session the customer's
        // details.
        waitUntil("details of the signed-in session", () -> details(activity, JANE));
        assertTrue(currentFragment(activity) instanceof HomeFragment);
        assertTrue(drawerTexts(activity).contains("Sign out"));
    }

    /** A refused remember-me token: the stored user is dropped and the start stays signed out, on Home. */
    @Test
    public void refusedRememberMeTokenIsForgotten() throws Exception {
        // Stores a user whose only cookie, WC_PERSISTENT, holds a value the server refuses.
        storeUser(new JSONObject().put("webCookies", new JSONArray().put(new JSONObject().put("name", "WC_PERSISTENT").put("value", "no-longer-valid"))));
        HomeBaseLandingActivity activity = startLanding(null);
        // Both conditions are polled together because dropping the user and refreshing the drawer
        // happen asynchronously.
        waitUntil("stored user dropped", () -> storedToken() == null && drawerTexts(activity).contains("Sign in"));
        assertTrue(currentFragment(activity) instanceof HomeFragment);
        assertFalse(WorklightRequestManager.getInstance().getAuthenticationManager().isLoggedIn(activity));
    }

    /** Login counts only once the customer's details load: a session signed in without the app's user is signed out again, with no details call for no user. */
    @Test
    public void failingDetailsSignTheSessionOut() throws Exception {
        HomeBaseLandingActivity activity = startLanding(null);
        // The invocations collected in calls are checked at the end for onLogout and getDetails.
        List<IWLInvocationData> calls = recordCalls();
        // the session gets signed in behind the app's back (no user stored by the app)
        WLProcedureInvocationData login = new WLProcedureInvocationData("Customer", "doLogin");
        login.setParameters(new Object[] {Utils.getVersionPayload(1, 0, 0), JANE, "Garden123"});
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read.
        final boolean[] done = new boolean[1];
        WLClient.getInstance().invokeProcedure(login, new WLResponseListener() {
            public void onSuccess(WLResponse response) { done[0] = true; }
            public void onFailure(WLFailResponse response) { }
        });
        waitUntil("session signed in", () -> done[0] && details(activity, JANE));
        // Opening the login page finds a session with no user stored by the app, and the session
        // is signed out.
        openLogin(activity);
        waitUntil("session signed out", () -> !details(activity, JANE));
        settle(500);
        assertTrue(currentFragment(activity) instanceof LoginFragment);
        assertTrue(drawerTexts(activity).contains("Sign in"));
        // Exactly one onLogout call, and no getDetails call whose parameters lack JANE, so details
        // were never fetched for a missing user.
        assertEquals(1, calls.stream().filter(c -> "onLogout".equals(c.getProcedureName())).count());
        assertEquals(0, calls.stream().filter(c -> "getDetails".equals(c.getProcedureName()) && !Arrays.asList(c.getParameters()).contains(JANE)).count());
    }

    static void storeUser(JSONObject realmObject) {
        // Stores the realm object with id '2001' and user JANE, the values signInFromTheLoginPage
        // reads back.
        new AuthenticationManager(RuntimeEnvironment.getApplication()).setUserTokens(RuntimeEnvironment.getApplication(), realmObject, "2001", JANE);
    }

    /** Customer.getDetails through the app's request: true when the session has the customer's details and hands them on. */
    static boolean details(HomeBaseLandingActivity activity, String user) throws InterruptedException {
        // A boxed Boolean lets null mean no answer yet, which is different from a false answer.
        final Boolean[] answer = new Boolean[1];
        GetDetailsRequest.getDetails(activity, user, new OnResponseListener<GetDetailsResponse>() {
            public void onResponse(GetDetailsResponse response) { answer[0] = response != null; }
            public void onError(GetDetailsResponse response) { answer[0] = false; }
        });
        // the call goes out from the main looper
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            // Up to 250 rounds of idling the main looper and sleeping 20 ms each, about 5 s,
            // before giving up.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // No answer within the time limit counts as false.
        return Boolean.TRUE.equals(answer[0]);
    }

    static WebView openLogin(HomeBaseLandingActivity activity) {
        clickDrawer(activity, R.id.left_drawer_bottom, 1);
        return loginPage(activity);
    }

    /** The Login page once shown and loaded. */
    static WebView loginPage(HomeBaseLandingActivity activity) {
        waitUntil("Login page", () -> currentFragment(activity) instanceof LoginFragment);
        WebView page = find(currentFragment(activity).getView(), WebView.class);
        // The Login page is marked loaded before it is returned, as registrationPage does for the
        // Registration page.
        sendFromPage(page, "PageLoadHandler", "loaded", "[]");
        return page;
    }

    private String pageError(WebView page, String email, String password) throws Exception {
        // The credentials are placed inside the JSON array without escaping, so they must not
        // contain quotes or backslashes.
        return pageError(execFromPage(page, "Authenticate", "authenticate", "[\"" + email + "\",\"" + password + "\"]"));
    }

    /** The message the page shows from its fail callback: the answer's errors[0]. */
    static String pageError(String url) throws Exception {
        assertTrue(url, url.contains(",false,{"));
        // For a URL ending in ',false,{"errors":["msg"]},false)', the text from just after
        // ',false,' (7 characters) up to the last ',false)' is the answer object.
        JSONObject answer = new JSONObject(url.substring(url.indexOf(",false,") + 7, url.lastIndexOf(",false)")));
        return answer.getJSONArray("errors").getString(0);
    }

    /** The plugins ignore a second tap within 2 s (PluginBlocker). */
    static void pluginBlockerPasses() throws InterruptedException {
        // 2100 ms leaves a 100 ms margin over the 2 s block.
        Thread.sleep(2100);
    }

    static void clickDrawer(HomeBaseLandingActivity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Waits until the drawer's adapter exists and holds the position, so getView below stays
        // in range.
        waitUntil("drawer", () -> list.getAdapter() != null && list.getCount() > position);
        // The ListView's performItemClick needs a row view, which is built here from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle(200);
    }

    static java.util.List<String> drawerTexts(HomeBaseLandingActivity activity) {
        return texts(activity.findViewById(R.id.left_drawer_bottom));
    }

    static String storedToken() {
        // Returns null when no token is stored, which refusedRememberMeTokenIsForgotten waits for.
        return RuntimeEnvironment.getApplication().getSharedPreferences("828706437631", Context.MODE_PRIVATE).getString("923234662801", null);
    }
}
