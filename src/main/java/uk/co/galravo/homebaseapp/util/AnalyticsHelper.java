/*
 * Holds one app-wide analytics object in an enum singleton: init stores the context once, then
 * getAnalytics builds the Analytics from it on first use and returns that same instance
 * afterwards.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;

import uk.co.galravo.homebaseapp.analytics.Analytics;
import uk.co.galravo.homebaseapp.analytics.IAnalytics;

public enum AnalyticsHelper {

	INSTANCE;

	private Context ctx;
	
	private IAnalytics analytics;
	
	public void init(Context ctx) {
		
		// A second init call throws, so the stored context can't be swapped.
		if (this.ctx != null)
			throw new IllegalStateException("AnalyticsHelper should not be initialised more than once");
		
		this.ctx = ctx;
		
		getAnalytics(); // Preload analytics
		
	}
	
	
	public IAnalytics getAnalytics() {
		
		if (analytics == null) {
			
			synchronized (this) {
				
				// The second null check inside the lock stops two threads from each building an
				// instance.
				if (analytics == null) {
					analytics = new Analytics(ctx);
				}
				
			}
			
		}
		
		return analytics;
		
	}
	
	
	
}
