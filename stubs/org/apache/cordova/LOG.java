// Stand-in for Apache Cordova 3's LOG: logging through android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
