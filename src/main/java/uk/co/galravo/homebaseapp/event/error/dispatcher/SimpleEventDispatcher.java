/*
 * Shared error path for the context dispatchers. dispatchEvent posts a network error event when
 * there is no response or no network. Otherwise it parses the failure JSON, asks the ErrorMatcher
 * for a code and hands that code to dispatchOnEventError. That method logs, then asks the subclass
 * hook for an event and posts it on the default EventBus unless the hook returns null.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import android.util.Log;

import de.greenrobot.event.EventBus;

import uk.co.galravo.homebaseapp.event.EventHelper;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;
import uk.co.galravo.homebaseapp.model.ErrorResponse;
import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.util.ConnectivityManagerHelper;

public abstract class SimpleEventDispatcher extends ContextEventDispatcher {
    public SimpleEventDispatcher(ErrorMatcher errorMatcher) {
        super(errorMatcher);
    }

    @Override
    public void dispatchEvent(ErrorResponse errorResponse, String prefix) {
        // Checked first, so a missing response never reaches parsing. If no network error event
        // has been built yet, EventHelper.init must already have run.
        if (errorResponse == null || !ConnectivityManagerHelper.INSTANCE.hasNetwork()) {
            EventBus.getDefault().post(EventHelper.INSTANCE.createNetworkErrorEvent());
            return;
        }
        ErrorCode errorCode;
        // Any exception while reading the failure response or matching falls back to the matcher's
        // default code, including the NullPointerException from a null fail response.
        try {
            JsonWrapperBase jwb = new JsonWrapperBase(errorResponse.getFailResponse().getResponseJSON());
            errorCode = getErrorMatcher().matchError(prefix, jwb);
        } catch (Exception e) {
            errorCode = getErrorMatcher().matchDefault();
        }

        dispatchOnEventError(errorCode);
    }

    private void dispatchOnEventError(ErrorCode errorCode) {
        // A null code, which is possible if matchError or matchDefault returns null, is only
        // logged; no event is posted.
        if (errorCode == null) {
            Log.e("Homebase", "Something wrong happened while matching error codes");
        } else {
            if (errorCode.logError) {
                Log.d("Homebase", errorCode.description);
            }
            Object event = getConcreteErrorWithMessageEvent(errorCode);
            if (event != null) {
                EventBus.getDefault().post(event);
            }
        }
    }
    protected abstract Object getConcreteErrorWithMessageEvent(ErrorCode errorCode);
}
