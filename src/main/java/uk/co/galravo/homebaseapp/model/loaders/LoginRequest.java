/*
 * Calls the Customer adapter's doLogin procedure and wraps the JSON reply in a LoginResponse.
 * CategoryRequest uses login to get a session before it builds a fresh request.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.LoginResponse;

public class LoginRequest extends BaseRequest<LoginResponse> {

    private LoginRequest(Context context,
                          IWLInvocationData invocationData,
                          OnResponseListener<LoginResponse> onResponseListener) {
        super(context, invocationData, onResponseListener);
    }

    public static LoginRequest login(Context context, OnResponseListener<LoginResponse> responseListener) {

        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init("Customer", "doLogin");

        // Two fixed string parameters are sent; the caller supplies none.
        invocationData.setParameters(new String[] {"user", "password"});

        return new LoginRequest(context, invocationData, responseListener);
    }

    /**
     * Only live parsing is overridden; offline and error parsing come from BaseRequest.
     */
    @Override public LoginResponse parseLiveData(JSONObject response) {
        return new LoginResponse(response);
    }
}
