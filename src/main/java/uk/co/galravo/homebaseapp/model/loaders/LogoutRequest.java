/*
 * Calls the Customer adapter's onLogout procedure and finishes with a local logout on success, on
 * an unsuccessful reply and on error. A soft logout only posts OnEventLoggedOut. A full logout
 * also marks the authentication manager logged out and posts OnEventLoggedOut(true). Only a
 * successful reply also posts OnEventRefreshBasket.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.WorklightRequestManager;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.event.OnEventLoggedOut;
import uk.co.galravo.homebaseapp.event.OnEventRefreshBasket;

public class LogoutRequest extends BaseRequest<JSONObject> {

    private static final String ADAPTER_NAME = "Customer";
    private static final String LOGOUT = "onLogout";

    private LogoutRequest(Context context,
                          IWLInvocationData invocationData,
                          OnResponseListener<JSONObject> onResponseListener) {
        super(context, invocationData, onResponseListener);
    }

    public static LogoutRequest logout(final Context context, final boolean softLogout) {

        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(ADAPTER_NAME, LOGOUT);

        // An empty parameter array: the procedure takes no arguments.
        invocationData.setParameters(new Object[]{});

        return new LogoutRequest(context, invocationData, new OnResponseListener<JSONObject>() {

            @Override public void onResponse(JSONObject response) {

                // A reply without isSuccessful counts as a failure.
                boolean isSuccessful = response.optBoolean("isSuccessful", false);

                if (!isSuccessful) {

                    // Unsuccessful replies reuse the error path, so the user is still logged out
                    // locally but the basket refresh event is not posted.
                    onError(response);
                }
                else {

                    handleLogout(context, softLogout);

                    EventBus.getDefault().post(new OnEventRefreshBasket());
                }
            }

            @Override public void onError(JSONObject response) {

                handleLogout(context, softLogout);
            }

            private void handleLogout(Context context, boolean isSoftLogout){

                if (isSoftLogout) {

                    EventBus.getDefault().post(new OnEventLoggedOut());
                }
                else {

                    // The stored login state is changed before the logged-out event is posted.
                    WorklightRequestManager.getInstance().getAuthenticationManager().setLoggedOut(context);

                    EventBus.getDefault().post(new OnEventLoggedOut(true));
                }
            }
        });
    }

    @Override public JSONObject parseOfflineData() {
        return null;
    }

    /**
     * The raw JSON is passed on so onResponse can read isSuccessful.
     */
    @Override public JSONObject parseLiveData(JSONObject response) {

        return response;
    }
}
