/*
 * Content error event carrying a message; ContentEventDispatcher posts it only when the code's
 * notifyUser flag is set.
 */
package uk.co.galravo.homebaseapp.event.error;

import uk.co.galravo.homebaseapp.event.OnEventWithMessage;

public class OnEventErrorContent extends OnEventWithMessage {


    public OnEventErrorContent(String msg) {
        super(msg);
    }
}
