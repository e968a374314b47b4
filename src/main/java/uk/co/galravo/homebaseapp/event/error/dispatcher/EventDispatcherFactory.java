/*
 * Maps an EventErrorContext to a dispatcher for it, returned as a ContextEventDispatcher. Each
 * call builds a fresh instance, so no dispatcher state is shared between calls.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import android.util.Log;

public class EventDispatcherFactory {
    public final static String PREFIX_DEFAULT = "Default";

    /**
     * Only seven contexts have dispatchers. CUSTOMER, REVIEWS and ALL reach the default branch,
     * which logs the exception and then throws it. A null context throws NullPointerException from
     * the switch before any branch is reached.
     */
    public static ContextEventDispatcher route(EventErrorContext eventCtx) {
        SimpleEventDispatcher dispatcher;
        switch (eventCtx) {
            case LOCATION:
                dispatcher = new LocationEventDispatcher();
                break;
            case SEARCH:
                dispatcher = new SearchEventDispacher();
                break;
            case PRODUCT:
                dispatcher = new ProductEventDispatcher();
                break;
            case CATEGORY:
                dispatcher = new CategoryEventDispatcher();
                break;
            case BASKET:
                // Built without a quantity or product name, so an overstock event from this
                // dispatcher carries 0 and null.
                dispatcher = new BasketEventDispatcher();
                break;
            case CONTENT:
                dispatcher = new ContentEventDispatcher();
                break;
            case STOCK:
                dispatcher = new StockEventDispatcher();
                break;
            default: {
                IllegalStateException ex = new IllegalStateException("Must provide EventContext");
                Log.e(EventDispatcherFactory.class.getSimpleName(), ex.getMessage(), ex);
                throw ex;
            }
        }
        return dispatcher;
    }
}
