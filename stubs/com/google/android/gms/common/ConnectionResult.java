// Stands in for Google Play services' connection result (common): the status codes the app compares.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_INVALID = 9;
}
