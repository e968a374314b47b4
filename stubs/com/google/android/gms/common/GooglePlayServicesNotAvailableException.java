// Stands in for Google Play services' "not available" exception (common).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
