/*
 * Static helpers; the caller decides when to check and whether to show the dialog.
 */
package uk.co.galravo.homebaseapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Tells whether any location provider is on, and builds the dialog that offers the location
 * settings when none is.
 */
public class LocationServicesHandler {

	/**
	 * Only the GPS and network providers are checked. If either one is enabled, location counts as
	 * on.
	 */
	public static boolean isLocationServicesEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * The dialog is only built, so the caller must call show(). The positive button opens the
	 * system location settings from the given activity; the negative button has no listener and
	 * just dismisses.
	 */
	public static AlertDialog createDialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle("Location services are off")
				.setMessage("Turn on location services to find the stores near you.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
