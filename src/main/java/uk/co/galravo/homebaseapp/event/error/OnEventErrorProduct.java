/*
 * Product error event holding the message that ProductEventDispatcher makes from a matched error
 * code.
 */
package uk.co.galravo.homebaseapp.event.error;

import uk.co.galravo.homebaseapp.event.OnEventWithMessage;

public class OnEventErrorProduct extends OnEventWithMessage {

    public OnEventErrorProduct(String msg) {
        super(msg);
    }
}
