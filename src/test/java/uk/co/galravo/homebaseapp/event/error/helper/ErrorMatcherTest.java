/*
 * Checks that error dispatchers turn an adapter failure into the right typed event on the default
 * EventBus. The test registers itself as a subscriber and collects only the app's own events.
 * dispatch wraps a given JSON in an ErrorResponse, runs a dispatcher for a procedure name, and
 * returns the single event it posted. failure builds that JSON with the status and codes in fixed
 * slots of its errors array. The cases cover the basket, category, content, product, search,
 * location and stock contexts, a failure without errors, no response at all, and no network.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.worklight.wlclient.api.WLErrorCode;
import com.worklight.wlclient.api.WLFailResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.co.galravo.homebaseapp.AppTestBase;
import uk.co.galravo.homebaseapp.event.OnEventLogout;
import uk.co.galravo.homebaseapp.event.OnEventWithMessage;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasket;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasketEmpty;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasketOverstocked;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorCategory;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorContent;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorLocation;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorNetworkError;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorProduct;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorSearch;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorStock;
import uk.co.galravo.homebaseapp.event.error.dispatcher.BasketEventDispatcher;
import uk.co.galravo.homebaseapp.event.error.dispatcher.ContextEventDispatcher;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.model.ErrorResponse;

/** Adapter failure JSON -> ErrorCodes.json key -> typed event, per error kind. */
public class ErrorMatcherTest extends AppTestBase {

    private final List<Object> events = new ArrayList<Object>();

    /**
     * Receives every event posted on the bus; only classes in the app's package are kept, so other
     * posted events cannot upset the one-event count.
     */
    public void onEvent(Object event) {
        if (event.getClass().getName().startsWith("uk.co.galravo")) events.add(event);
    }

    @Test
    public void failuresBecomeTheirTypedEvents() throws Exception {
        EventBus.getDefault().register(this);
        try {
            BasketEventDispatcher basket = (BasketEventDispatcher) EventDispatcherFactory.route(EventErrorContext.BASKET);
            // On getBasket, a 404 means an empty basket rather than a load error.
            assertEquals(OnEventErrorBasketEmpty.class, dispatch(basket, "getBasket", failure(404, "9999", "")).getClass());
            // A 401 with code 0002 logs out on either procedure, with or without the
            // invalid-cookie key.
            assertEquals(OnEventLogout.class, dispatch(basket, "getBasket", failure(401, "0002", "_ERR_INVALID_COOKIE")).getClass());
            assertEquals(OnEventLogout.class, dispatch(basket, "updateBasket", failure(401, "0002", "")).getClass());
            // A dispatcher built with a quantity and name carries both into the overstocked event.
            OnEventErrorBasketOverstocked over = (OnEventErrorBasketOverstocked) dispatch(new BasketEventDispatcher(99, "Lamp"),
                    "updateBasket", failure(400, "9999", "key:_ERR_INVALID_INPUT"));
            assertEquals(99 + " Lamp", over.getQuantity() + " " + over.getProductName());
            assertEquals(OnEventErrorBasketOverstocked.class,
                    dispatch(basket, "updateBasket", failure(400, "9999", "_ERR_RETRIEVE_PRICE")).getClass());
            // A 500 with no matching key falls back to the basket's generic message.
            assertMessage(OnEventErrorBasket.class, "Sorry, Your basket could not be loaded. Please try again.",
                    dispatch(basket, "getBasket", failure(500, "9999", "")));

            assertMessage(OnEventErrorCategory.class, "Sorry, Categories could not be loaded. Please try again.",
                    dispatch(EventDispatcherFactory.route(EventErrorContext.CATEGORY), "getChildren", failure(404, "9999", "")));
            assertMessage(OnEventErrorContent.class, "This page could not be found.",
                    dispatch(EventDispatcherFactory.route(EventErrorContext.CONTENT), "getContent", failure(404, "9999", "")));
            assertEquals(OnEventErrorProduct.class, dispatch(EventDispatcherFactory.route(EventErrorContext.PRODUCT),
                    "getProductDetails", failure(404, "9999", "")).getClass());
            assertEquals(OnEventErrorSearch.class, dispatch(EventDispatcherFactory.route(EventErrorContext.SEARCH),
                    "searchForProducts", failure(404, "9999", "")).getClass());
            assertEquals(OnEventErrorLocation.class, dispatch(EventDispatcherFactory.route(EventErrorContext.LOCATION),
                    "getLocation", failure(404, "9999", "")).getClass());
            assertEquals(OnEventErrorStock.class, dispatch(EventDispatcherFactory.route(EventErrorContext.STOCK),
                    "getInventory", failure(404, "9999", "")).getClass());
            // A failure JSON with no errors array still yields the generic basket message.
            assertMessage(OnEventErrorBasket.class, "Sorry, Your basket could not be loaded. Please try again.",
                    dispatch(basket, "getBasket", new JSONObject().put("isSuccessful", false)));

            // A null response means the call got no answer, so it becomes a network error.
            assertEquals(OnEventErrorNetworkError.class, dispatch(basket, "getBasket", null).getClass());
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network even a 404 is reported as a network error, with that event's
            // message.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            assertMessage(OnEventErrorNetworkError.class, "No network connection. Please try again.",
                    dispatch(basket, "getBasket", failure(404, "9999", "")));
        } finally {
            // Unregisters even when an assertion fails, so the bus does not keep this instance for
            // later tests.
            EventBus.getDefault().unregister(this);
        }
    }

    /** The adapters' failure answer: errors[3] and errors[6] are what the keys match. */
    private static JSONObject failure(int status, String code, String key) throws Exception {
        // The status also appears as text at index 2 and as statusCode; indexes 4 and 5 stay
        // empty.
        return new JSONObject().put("isSuccessful", false).put("statusCode", status)
                .put("errors", new JSONArray().put("message").put("procedure").put("" + status).put(code).put("").put("").put(key));
    }

    /** Dispatches the failure (null = no response) and returns the one event posted. */
    private Object dispatch(ContextEventDispatcher dispatcher, String procedure, final JSONObject json) {
        ErrorResponse response = null;
        if (json != null) {
            response = new ErrorResponse() { };
            // Overriding getResponseJSON makes the dispatcher read the given JSON whatever the
            // constructor was passed.
            response.setFailResponse(new WLFailResponse(WLErrorCode.PROCEDURE_ERROR, "", null) {
                @Override
                public JSONObject getResponseJSON() {
                    return json;
                }
            });
        }
        // Cleared first so that only this dispatch's events are counted, and exactly one must
        // arrive.
        events.clear();
        dispatcher.dispatchEvent(response, procedure);
        assertEquals(1, events.size());
        return events.get(0);
    }

    private static void assertMessage(Class<?> type, String message, Object event) {
        assertEquals(type, event.getClass());
        // Message events share OnEventWithMessage, so one cast reads the message of any of them.
        assertEquals(message, ((OnEventWithMessage) event).getMessage());
    }
}
