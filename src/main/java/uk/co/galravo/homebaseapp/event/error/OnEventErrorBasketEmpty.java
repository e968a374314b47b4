/*
 * Event with no data that BasketEventDispatcher posts for basket-empty error codes.
 */
package uk.co.galravo.homebaseapp.event.error;

public class OnEventErrorBasketEmpty {

}
