/*
 * Writes info-level log lines under one tag, each prefixed with the current time as minutes,
 * seconds and milliseconds, so events exactly an hour apart print the same time.
 */
package uk.co.galravo.homebaseapp.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfilingUtils {

    public static final String TAG = "HomebaseProfiling";
    public static SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SSS");

    public static void logEvent(String eventDescription){
        Log.i(TAG, String.format("%s : %s", getTimeForMilis(System.currentTimeMillis()), eventDescription));
    }

    public static String getTimeForMilis(long milis){
        return sdf.format(new Date(milis));
    }
}
