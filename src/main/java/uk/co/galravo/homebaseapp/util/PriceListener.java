package uk.co.galravo.homebaseapp.util;

/**
 * Helper listener class which inform that price has been updated.
 *
 */
public interface PriceListener {

    /**
     * Executed when price has been updated.
     */
    void priceUpdated();

    /**
     * Executed when error on updating price.
     */
    void errorReceived();
}
