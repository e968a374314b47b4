/*
 * Refine result event whose only payload is the message inherited from OnEventWithMessage.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventRefineResult extends OnEventWithMessage {

    public OnEventRefineResult(String msg) {
        super(msg);
    }
};
