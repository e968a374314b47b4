package uk.co.galravo.homebaseapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HttpStandIn;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.IDependency;
import uk.co.galravo.homebaseapp.di.dependencies.IWLClient;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.plugins.PluginBlocker;

/**
 * Starts the app as its host does, on the stand-ins: the HTTP stand-in as Java's HTTP proxy, a
 * fresh Worklight client and the app's singletons reset, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected HttpStandIn http;
    private final List<ActivityController<?>> landings = new ArrayList<ActivityController<?>>();

    @Before
    public void startStandIns() throws Exception {
        resetStatic("com.worklight.wlclient.api.WLClient", "instance", null);
        // Screens of earlier tests are never stopped: a new bus drops their subscriptions
        resetStatic("de.greenrobot.event.EventBus", "defaultInstance", null);
        resetStatic("uk.co.galravo.homebaseapp.WorklightRequestManager", "singleton", null);
        resetStatic("uk.co.galravo.homebaseapp.challengehandler.CustomChallengeHandler", "challengeHandler", null);
        resetStatic("uk.co.galravo.homebaseapp.conf.ConfigurationService", "provider", -1);
        resetStatic("uk.co.galravo.homebaseapp.conf.ConfigurationService", "htmlContentProviderJson", null);
        resetStatic("uk.co.galravo.homebaseapp.rec.RecommendedProductsService", "service", null);
        resetStatic("uk.co.galravo.homebaseapp.model.loaders.BaseRequest", "softLoginRequired", false);
        resetStatic("uk.co.galravo.homebaseapp.fragments.RegisterFragment", "isRegistrationScreenVisible", false);
        for (String plugin : new String[] {"Authenticate", "FireOnClickURL", "AddToBasket", "PDPReviews",
                "SignInToRegistration", "CheckStock", "InAppGallery", "OpenRelatedProduct"}) {
            resetStatic("uk.co.galravo.homebaseapp.plugins." + plugin, "blocker", new PluginBlocker());
        }
        // the image loader is a process-wide singleton: an image an earlier test fetched is not fetched again
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
        http = HttpStandIn.start();
        http.useAsProxy();
    }

    @After
    public void stopStandIns() throws Exception {
        // as the test's process ends: its screens' late timers find no activity
        for (ActivityController<?> landing : landings) {
            landing.pause().stop().destroy();
        }
        http.stop();
        // AnalyticsHelper refuses a second init, which the next test's Application.onCreate makes
        for (String field : new String[] {"ctx", "analytics"}) {
            Field f = uk.co.galravo.homebaseapp.util.AnalyticsHelper.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(uk.co.galravo.homebaseapp.util.AnalyticsHelper.INSTANCE, null);
        }
    }

    private static void resetStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        if (Modifier.isFinal(f.getModifiers())) return;
        f.set(null, value);
    }

    /** The landing activity as a returning user reaches it (onboarding already seen). */
    protected HomeBaseLandingActivity startLanding(Intent intent) {
        return landingController(intent).get();
    }

    protected ActivityController<HomeBaseLandingActivity> landingController(Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeBaseApplication.PREF_NAME, 0)
                .edit().putBoolean("on_boarding_shown", true).commit();
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), HomeBaseLandingActivity.class);
        return landing(intent);
    }

    /** The landing activity started with the intent; it is destroyed after the test. */
    protected ActivityController<HomeBaseLandingActivity> landing(Intent intent) {
        ActivityController<HomeBaseLandingActivity> landing = Robolectric.buildActivity(HomeBaseLandingActivity.class, intent).setup();
        landings.add(landing);
        return landing;
    }

    /** Wraps the app's Worklight client (its DI seam) to note each procedure call sent, oldest first. */
    protected static List<IWLInvocationData> recordCalls() {
        final IWLClient client = DI.get(IWLClient.class);
        final List<IWLInvocationData> calls = new CopyOnWriteArrayList<IWLInvocationData>();
        final Object recording = Proxy.newProxyInstance(IWLClient.class.getClassLoader(), new Class<?>[] {IWLClient.class},
                (proxy, method, args) -> {
                    if (args != null && args[0] instanceof IWLInvocationData) calls.add((IWLInvocationData) args[0]);
                    return method.invoke(client, args);
                });
        DI.put(IWLClient.class, new IDependency() {
            @Override
            public <T> T create(Class<T> type) {
                return type.cast(recording);
            }
        });
        return calls;
    }

    /** Runs the main looper and lets the stand-ins' worker threads answer until the condition holds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception e) {
                // not there yet
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending work run for a while (for checks that something did not happen). */
    protected static void settle(int millis) {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected static Fragment currentFragment(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    /** The texts of the visible TextViews under the view, in drawing order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of the type under the root, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * cordova.exec(ok, fail, service, action, args) as the page makes it, without waiting for an
     * answer (some plugins never call back); returns the prefix of the page's callback URL.
     */
    protected static String sendFromPage(WebView webView, String service, String action, String argsJson) {
        String callbackId = service + System.nanoTime();
        ((CordovaWebView.Bridge) shadowOf(webView).getJavascriptInterface(CordovaWebView.BRIDGE_NAME))
                .exec(service, action, callbackId, argsJson);
        return "javascript:cordova.callbackFromNative(\"" + callbackId + "\"";
    }

    /**
     * Calls a plugin through the web view's Cordova bridge as the page does
     * (cordova.exec(ok, fail, service, action, args)) and returns the callback the page gets:
     * the javascript:cordova.callbackFromNative(...) URL.
     */
    protected static String execFromPage(final WebView webView, String service, String action, String argsJson) {
        final String prefix = sendFromPage(webView, service, action, argsJson);
        waitUntil(service + "." + action + " answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(webView).getLastLoadedUrl();
                return url != null && url.startsWith(prefix);
            }
        });
        return shadowOf(webView).getLastLoadedUrl();
    }
}
