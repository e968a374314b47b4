package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;

/**
 * A method which calls customer.fakeLogin to ensure session is established.
 *
 */
public class ForceLoginRequest {

    public static void createForceLoginRequest(Context context, OnResponseListener<JSONObject> onResponseListener){
        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        // Calls Customer.fakeLogin. Live data is passed through unparsed, so the listener receives
        // the raw adapter JSON.
        invocationData.init("Customer", "fakeLogin");

        new BaseRequest<JSONObject>(context, invocationData, onResponseListener) {
            /**
             * return the raw response instead of parsing it
             */
            @Override public JSONObject parseLiveData(JSONObject wlResponse) {
                return wlResponse;
            }
        };

    }

}
