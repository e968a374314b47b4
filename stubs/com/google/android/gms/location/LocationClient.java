// Stands in for Google Play services' location client (a device's location service): it hands on Android's LocationManager fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private final Runnable onConnected;

    /**
     * The failure listener is never stored or called in this stub, unlike Play services, which
     * reports failed connections through it.
     */
    public LocationClient(Context context, final ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        onConnected = new Runnable() {
            @Override
            public void run() {
                connected = true;
                callbacks.onConnected(null);
            }
        };
    }

    @Override
    public void connect() {
        if (!connected) {
            handler.removeCallbacks(onConnected);
            handler.post(onConnected);
        }
    }

    @Override
    public void disconnect() {
        handler.removeCallbacks(onConnected);
        connected = false;
    }

    /** The newest last known fix of the enabled providers (the more accurate of equally old ones), or null. */
    public Location getLastLocation() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime()
                    || fix.getTime() == best.getTime() && fix.getAccuracy() < best.getAccuracy())) {
                best = fix;
            }
        }
        return best;
    }
}
