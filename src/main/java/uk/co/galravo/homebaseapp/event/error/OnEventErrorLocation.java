/*
 * Location error event carrying the message that LocationEventDispatcher builds from each matched
 * code.
 */
package uk.co.galravo.homebaseapp.event.error;

import uk.co.galravo.homebaseapp.event.OnEventWithMessage;

public class OnEventErrorLocation extends OnEventWithMessage {

    public OnEventErrorLocation(String msg) {
        super(msg);
    }
}
