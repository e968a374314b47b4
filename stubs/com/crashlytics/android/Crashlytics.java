// Stands in for the Crashlytics SDK (crash reporting service): nothing is reported.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}
