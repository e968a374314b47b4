/*
 * Network error event; EventHelper.createNetworkErrorEvent builds it with the cached resource
 * string.
 */
package uk.co.galravo.homebaseapp.event.error;

import uk.co.galravo.homebaseapp.event.OnEventWithMessage;

public class OnEventErrorNetworkError extends OnEventWithMessage {

    public OnEventErrorNetworkError(String msg) {
        super(msg);
    }
}
