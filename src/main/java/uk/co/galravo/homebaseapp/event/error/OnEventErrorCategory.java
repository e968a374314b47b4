/*
 * Category error event carrying a message; CategoryEventDispatcher posts it for every matched
 * code.
 */
package uk.co.galravo.homebaseapp.event.error;

import uk.co.galravo.homebaseapp.event.OnEventWithMessage;

public class OnEventErrorCategory extends OnEventWithMessage {


    public OnEventErrorCategory(String msg) {
        super(msg);
    }
}
