/*
 * Application subclass that sets up process-wide services once, in onCreate. It sets up an
 * accept-all default cookie handler plus the device id cookie, then configures the image loader
 * with its memory and disc cache. Next it registers DI bindings, initialises the connectivity,
 * event, error-code and analytics helpers, and starts crash reporting outside development builds.
 * The constructor stores the instance so get() can return it from anywhere.
 */
package uk.co.galravo.homebaseapp;

import android.app.Application;
import android.graphics.Bitmap;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import uk.co.galravo.homebaseapp.event.EventHelper;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCodesHelper;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.ConnectivityManagerHelper;
import uk.co.galravo.homebaseapp.util.Utils;

public class HomeBaseApplication extends Application {
    public final static int IMAGE_FADE_IN_DURATION_MILIS = 300;
    public static final String PREF_NAME = "Homebase";
    /**
     * Holds "" until onCreate replaces it with the real package name.
     */
    public static String packageName = "";

    private static HomeBaseApplication sApp;

    /**
     * Assigned in the constructor, so get() returns null only before the application object
     * exists.
     */
    public HomeBaseApplication() {
        sApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        packageName = getPackageName();
        // A CookieManager built with a null store uses the default in-memory store and accepts all
        // cookies for HttpURLConnection traffic.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        Utils.addDeviceIDCookie();
        
        L.disableLogging();
        final File cacheDir = new File(getCacheDir(), "imgcachedir");
        // mkdir creates only the last directory level, which is enough here because getCacheDir()
        // already exists.
        if (!cacheDir.exists()) cacheDir.mkdir();

        // Each image fades in over 300 ms and is decoded as RGB_565, which uses 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                                            .cacheInMemory(true)
                                            .cacheOnDisc(true)
                                            .resetViewBeforeLoading(true)
                                            .displayer(new FadeInBitmapDisplayer(IMAGE_FADE_IN_DURATION_MILIS, true, true, false))
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .build();
        
        // Runs 5 loader threads at priority NORM_PRIORITY - 1, which is 4. It caps the memory
        // cache at 10 * 1024 * 1024 = 10,485,760 bytes and gives the disc cache no size limit.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                                            .threadPoolSize(5)
                                            .threadPriority(Thread.NORM_PRIORITY - 1)
                                            .denyCacheImageMultipleSizesInMemory()
                                            .memoryCacheSize(10 * 1024 * 1024)
                                            .discCache(new UnlimitedDiscCache(cacheDir))
                                            .defaultDisplayImageOptions(defaultOptions)
                                            .build();
        
        // ImageLoader must be initialised with this config before any image display call.
        ImageLoader.getInstance().init(config);
		
		// setup the dependencies
        DependencySetup.setup();
        
        // init helpers
        initHelpers();
        
        // intialize crashlytics errors reporting
        if (!Utils.isDevelopmentBuild()) {
            // Crash reporting starts only when Utils.isDevelopmentBuild() returns false.
            Crashlytics.start(this);
        }
        
        // init apps flyer tracking
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
        // Sets GBP as the currency code for AppsFlyer.
        AppsFlyerLib.setCurrencyCode("GBP");
    }

    /**
     * Each helper is a singleton initialised with the application context, so it does not hold on
     * to any activity.
     */
    private void initHelpers() {
        
        // network connectivity manager; monitors network connectivity
        ConnectivityManagerHelper.INSTANCE.init(getApplicationContext());
        
        // EventHelper responsible for registering to events to a central location
        EventHelper.INSTANCE.init(getApplicationContext());
        
        // responsible for storing and providing access to native errors (java side)
        ErrorCodesHelper.INSTANCE.init(getApplicationContext());
        // The error codes are requested once during initialisation.
        ErrorCodesHelper.INSTANCE.getErrorCodes();
        
        // responsible for tracking data
        AnalyticsHelper analyticsHelper = AnalyticsHelper.INSTANCE;
        analyticsHelper.init(getApplicationContext());
        // getAnalytics is called right after init.
        analyticsHelper.getAnalytics();
        
    }

    /**
     * Gives static access to the application instance that the constructor stored.
     */
    public static HomeBaseApplication get() {
        return sApp;
    }
}
