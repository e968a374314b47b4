/*
 * Process-wide enum singleton that holds an application Context so event code can read string
 * resources without a Context of its own. init must run before getResourceString, and before the
 * first createNetworkErrorEvent, which reads the network error text once and caches it.
 */
package uk.co.galravo.homebaseapp.event;

import android.content.Context;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorNetworkError;

public enum EventHelper {
    INSTANCE;
    private Context context;

    /**
     * Filled by the first createNetworkErrorEvent and reused afterwards, so later calls skip the
     * resource lookup and the Context check.
     */
    private String networkErrorMsg = null;

    public void init(Context ctx) {
        if (ctx == null) throw new IllegalStateException("EventHelper should not be initialised more than once");
        this.context = ctx;
    }

    private void ensureValidState() {
        if (context == null)
            throw new IllegalStateException("EventHelper should be initialized prior use (at app start)");
    }

    public String getResourceString(int strResId) {
        ensureValidState();
        return context.getString(strResId);
    }

    public OnEventErrorNetworkError createNetworkErrorEvent() {
        if (networkErrorMsg == null) {
            networkErrorMsg = getResourceString(R.string.error_network);
        }
        return new OnEventErrorNetworkError(networkErrorMsg);
    }
}
