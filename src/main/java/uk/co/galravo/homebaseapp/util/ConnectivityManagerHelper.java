/*
 * Answers whether the device has a connected network through the system ConnectivityManager, which
 * init must fetch from a context before hasNetwork is called.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum ConnectivityManagerHelper {

	INSTANCE;
	
	private ConnectivityManager connMngr;
	
	public void init(Context ctx) {
		
		// A null context throws IllegalStateException; a later init with a valid context replaces
		// the stored manager.
		if (ctx == null)
			throw new IllegalStateException("ConnectivityManagerHelper should not be initialised more than once");
		
		connMngr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	}
	
	
	public boolean hasNetwork() {
		
		if (connMngr == null)
			throw new IllegalStateException("ConnectivityManagerHelper should be initialized prior use (at app start)");
		
	    NetworkInfo activeNetwork = connMngr.getActiveNetworkInfo();
	    
	    return activeNetwork != null && activeNetwork.isConnected();
	}
	
}
