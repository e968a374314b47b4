/*
 * Drives the app's start paths through Robolectric: the splash activity, the onboarding screen,
 * the landing activity and the deep links handled by EspotManager. Each test builds an activity
 * from a real intent and reads the next started intent from that activity's shadow. It then builds
 * the landing activity from that intent and waits for the fragment it should show. Onboarding
 * state lives in the HomeBaseApplication shared preferences under on_boarding_shown, and sign-in
 * state goes through AuthenticationManager, so tests set both before starting the splash. Tests
 * that idle the main looper for measured spans expect the splash to start the landing screen two
 * seconds after it starts.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.fragments.CategoryListerFragment;
import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.LoginFragment;
import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.fragments.StoreLocatorFragment;
import uk.co.galravo.homebaseapp.fragments.SubCategoryListerFragment;
import uk.co.galravo.homebaseapp.util.EspotManager;
import uk.co.galravo.homebaseapp.util.PanningView;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

/** Start and deep link, from the launcher activity. */
public class StartJobsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Frames only as the clock moves: the onboarding's panning never ends, so unpaused frames would never let the looper idle. */
    private static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Polls through waitUntil until the shadow reports a started intent. The one-element array is
     * how the lambda hands that intent back, since a lambda can only capture effectively final
     * locals. Robolectric's getNextStartedActivity removes the intent it returns, so a later call
     * sees only later starts.
     */
    private static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Checks the intent's target first, so a start aimed at the wrong activity fails here rather
     * than later as a timed-out fragment wait.
     */
    private HomeBaseLandingActivity started(Intent intent) {
        assertEquals(HomeBaseLandingActivity.class.getName(), intent.getComponent().getClassName());
        return landing(intent).get();
    }

    private void onBoardingSeen() {
        // commit() writes synchronously, so the flag is in place before the next splash reads it.
        app.getSharedPreferences(HomeBaseApplication.PREF_NAME, 0).edit().putBoolean("on_boarding_shown", true).commit();
    }

    private boolean onBoardingShown() {
        // A missing key reads as false, so a fresh install counts as onboarding not yet shown.
        return app.getSharedPreferences(HomeBaseApplication.PREF_NAME, 0).getBoolean("on_boarding_shown", false);
    }

    /** A remembered customer (its token is encrypted with the device id SignInJobTest sets). */
    private void signedIn() throws Exception {
        // Must run before setUserTokens, because the stored token depends on the device id.
        SignInJobTest.setDeviceId();
        new AuthenticationManager(app).setUserTokens(app,
                new JSONObject("{\"webCookies\":[{\"name\":\"WC_PERSISTENT\",\"value\":\"t\"}]}"), "2001", "jane.doe@example.com");
        // Guards the later assertFalse(loggedIn()) checks, which would pass trivially if sign-in
        // had never taken effect.
        assertTrue(loggedIn());
    }

    private boolean loggedIn() {
        return new AuthenticationManager(app).isLoggedIn(app);
    }

    private Activity startSplash(String link) {
        // A null link gives an ACTION_VIEW intent with no data, which the splash treats as a plain
        // launcher start.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        intent.setClass(app, SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunShowsOnboardingWhoseLoginOpensSignIn() {
        pauseFrames();
        Activity splash = startSplash(null);
        final OnBoardingActivity onBoarding = Robolectric
                .buildActivity(OnBoardingActivity.class, nextStarted(splash)).setup().get();
        // The login tap is made only once the onboarding's panning view holds a bitmap.
        waitUntil("a welcome image", () -> ((PanningView) onBoarding.findViewById(R.id.panningView2)).getImageBitmap() != null);

        onBoarding.findViewById(R.id.text_login).performClick();
        Intent next = nextStarted(onBoarding);
        // The login tap stores the onboarding flag too, not only Skip.
        assertTrue(onBoardingShown());
        assertEquals(HomeBaseLandingActivity.INITIAL_VIEW_LOGIN, next.getIntExtra(HomeBaseLandingActivity.INITIAL_VIEW, 0));
        final HomeBaseLandingActivity landing = started(next);
        waitUntil("sign in", () -> currentFragment(landing) instanceof LoginFragment);
    }

    @Test
    public void skipStoresTheFlagAndLaterRunsOpenHomeAfterTwoSeconds() {
        pauseFrames();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        onBoarding.findViewById(R.id.text_skip).performClick();
        // Skip opens the landing screen with no INITIAL_VIEW extra, so it falls back to its
        // default screen.
        assertFalse(nextStarted(onBoarding).hasExtra(HomeBaseLandingActivity.INITIAL_VIEW));
        assertTrue(onBoardingShown());

        Activity left = startSplash(null);
        // This first splash is finished before its delay ends; the check on its shadow further
        // down expects it never to start anything.
        left.finish();
        Activity splash = startSplash(null);
        // 1900 ms and then 100 ms bracket the splash's delay: nothing has started at 1.9 s, and an
        // intent is waiting at 2.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNull(shadowOf(left).getNextStartedActivity());
        assertFalse(next.hasExtra(HomeBaseLandingActivity.INITIAL_VIEW));
        final HomeBaseLandingActivity landing = started(next);
        waitUntil("Home", () -> currentFragment(landing) instanceof HomeFragment);
    }

    /** A splash recreated within its 2 s (a tablet turned) opens the landing screen once. */
    @Test
    public void splashRecreatedWithinItsTwoSecondsOpensTheLandingScreenOnce() {
        // With the flag stored, the splash heads for the landing screen rather than onboarding.
        onBoardingSeen();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Recreated 1 s into the 2 s delay; after 3 s more, the first read finds one start and the
        // second finds none, so the delay must not fire twice.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void previewLinkTurnsPreviewOnLogsOutAndOpensTheProductPage() throws Exception {
        onBoardingSeen();
        signedIn();
        List<IWLInvocationData> calls = recordCalls();
        // The previewToken query switches preview mode on, and the splash signs the customer out
        // before any idling, as the three checks that follow show.
        Activity splash = startSplash("homebase://apppage/pdp/100001?previewToken=ab%2Bcd%2F%253D");
        assertTrue(Utils.isTimeWarp());
        // %2B and %2F come out as + and /, while %253D comes out as %3D, so the token is
        // percent-decoded exactly once.
        assertEquals("ab+cd/%3D", Utils.getTimeWarpToken());
        assertFalse(loggedIn());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(2, next.getIntExtra(HomeBaseLandingActivity.INITIAL_VIEW, 0));
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the landing screen replaces the
        // whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        final HomeBaseLandingActivity landing = started(next);
        waitUntil("the product page", () -> currentFragment(landing) instanceof ProductDetailFragment);
        // The product id is taken from the last path segment of the pdp link.
        assertEquals("100001", currentFragment(landing).getArguments().getString("productId"));
        waitUntil("the page", () -> currentFragment(landing).getView() != null);
        // the page fetches its product through the app (WebProxy)
        // (answered, so the call's parameters are complete)
        execFromPage(((CordovaWebViewWrapper) currentFragment(landing).getView()).getWebView(), "WebProxy", "call",
                "[\"1.0.0\",\"Product\",\"getProductDetails\",[[\"100001\"]]]");
        // The preview token has to travel into the first parameter of the product call the page
        // makes.
        IWLInvocationData call = calls.stream().filter(c -> "getProductDetails".equals(c.getProcedureName())).findFirst().get();
        assertEquals("ab+cd/%3D", new JSONObject(call.getParameters()[0].toString()).getString("previewToken"));
    }

    @Test
    public void previewModeEndsOnAPlainStartAndALinkWithoutTokenKeepsItOff() throws Exception {
        onBoardingSeen();
        // Both flags are preset as if a preview session had been left running.
        Utils.setTimeWarpMode(true);
        Utils.setLastMode(true);
        signedIn();
        // A plain start ends preview mode, clears the remembered-mode flag and signs the customer
        // out.
        startSplash(null);
        assertFalse(Utils.isTimeWarp());
        assertFalse(Utils.wasInTimeWarpMode());
        assertFalse(loggedIn());

        signedIn();
        // A link without previewToken leaves preview off and keeps the customer signed in.
        Activity splash = startSplash("homebase://apppage/storelocator");
        assertFalse(Utils.isTimeWarp());
        assertTrue(loggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The splash forwards the link unchanged in the DEEP_LINK_URL extra.
        assertEquals("homebase://apppage/storelocator", shadowOf(splash).getNextStartedActivity().getStringExtra("DEEP_LINK_URL"));
    }

    @Test
    public void appLinksOpenTheirScreens() {
        HomeBaseLandingActivity landing = startLanding(null);
        assertLinkOpens(landing, "homebase://apppage/categorybrowse", CategoryListerFragment.class);
        assertLinkOpens(landing, "homebase://apppage/categorybrowse/C100", SubCategoryListerFragment.class);
        // The mixed-case appPage host is still routed; a search link is expected to land on the
        // product page.
        assertLinkOpens(landing, "homebase://appPage/search/bench", ProductDetailFragment.class);
        assertLinkOpens(landing, "homebase://openlink/webview?url=http%3A%2F%2Fwww.store.example%2Fhelp.html&title=Help",
                FragmentWebView.class);
        assertLinkOpens(landing, "homebase://apppage/storelocator", StoreLocatorFragment.class);
        assertLinkOpens(landing, "homebase://apppage/home", HomeFragment.class);
        // An unknown page is refused with false rather than opening any screen.
        assertFalse(EspotManager.handleEspotUrl(landing, "homebase://apppage/nowhere"));

        // A browserstatic link first asks for confirmation; only the positive button opens the
        // page on the WCS host.
        assertTrue(EspotManager.handleEspotUrl(landing, "homebase://openlink/browserstatic/help.html"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(Uri.parse(Utils.getWCSHost() + "/help.html"), shadowOf(landing).getNextStartedActivity().getData());

        // A mailto link starts an intent whose EXTRA_INTENT holds the ACTION_SENDTO mail; the
        // subject Hello is expected to arrive as hello.
        assertTrue(EspotManager.handleEspotUrl(landing, "mailto:help@store.example?subject=Hello"));
        Intent mail = shadowOf(landing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@store.example", mail.getData().getSchemeSpecificPart());
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static void assertLinkOpens(final HomeBaseLandingActivity landing, String url, final Class<?> screen) {
        // The url doubles as the failure message, so a failing link names itself.
        assertTrue(url, EspotManager.handleEspotUrl(landing, url));
        waitUntil(screen.getSimpleName() + " from " + url, () -> screen.isInstance(currentFragment(landing)));
        // at a user's pace: the screen change's 300 ms transition ends before the next link
        settle(400);
    }
}
