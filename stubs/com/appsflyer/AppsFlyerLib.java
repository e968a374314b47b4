// Stands in for the AppsFlyer SDK (install attribution service): nothing is reported.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void setAppsFlyerKey(String key) {
    }

    public static void setCurrencyCode(String currencyCode) {
    }

    public static void sendTracking(Context context) {
    }
}
