/*
 * Asks the Customer adapter's getDetails procedure about one user name and reports the outcome
 * through a GetDetailsResponse. The factory checks its input before building anything. It then
 * configures a DI-supplied invocation and wraps the caller's listener in one that forwards success
 * and error unchanged. Error replies carry the WLFailResponse.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import com.worklight.wlclient.api.WLFailResponse;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.GetDetailsResponse;

public class GetDetailsRequest extends BaseRequest<GetDetailsResponse> {

    private static final String ADAPTER_NAME = "Customer";
    private static final String GET_DETAILS = "getDetails";

    public static GetDetailsRequest getDetails(Context context, String userName, final OnResponseListener<GetDetailsResponse> onResponseListener) {

        // A null user name fails at once: the listener's onError gets an empty response, no
        // invocation is configured and null is returned. Callers must therefore allow for a null
        // request.
        if(userName == null){

            onResponseListener.onError(new GetDetailsResponse());
            return null;
        }

        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(ADAPTER_NAME, GET_DETAILS);

        // The user name is the only parameter.
        invocationData.setParameters(new Object[] {userName});

        return new GetDetailsRequest(context, invocationData, new OnResponseListener<GetDetailsResponse>(){

            @Override public void onResponse(GetDetailsResponse response) {
                onResponseListener.onResponse(response);
            }

            @Override public void onError(GetDetailsResponse response) {
                onResponseListener.onError(response);
            }
        });
    }

    @Override public GetDetailsResponse parseOfflineData() {
        // No offline data; null is returned.
        return null;
    }

    @Override public GetDetailsResponse parseLiveData(JSONObject response) {
        return new GetDetailsResponse();
    }

    private GetDetailsRequest(Context context,
                              IWLInvocationData invocationData,
                              OnResponseListener<GetDetailsResponse> onResponseListener) {
        super(context, invocationData, onResponseListener);
    }

    @Override public GetDetailsResponse parseErrorResponse(WLFailResponse wlFailResponse) {
        // The failure detail is attached so listeners can read the server status.
        GetDetailsResponse response = new GetDetailsResponse();

        response.setFailResponse(wlFailResponse);

        return response;
    }

    public interface LogoutObserver {
        void logoutSuccess();
        void logoutFailure();
    }
}
