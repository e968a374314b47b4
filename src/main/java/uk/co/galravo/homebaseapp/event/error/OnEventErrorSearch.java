/*
 * Search error event holding the message that SearchEventDispacher makes from a matched error
 * code.
 */
package uk.co.galravo.homebaseapp.event.error;

import uk.co.galravo.homebaseapp.event.OnEventWithMessage;

public class OnEventErrorSearch extends OnEventWithMessage {

     public OnEventErrorSearch(String msg) {
        super(msg);
    }
}
