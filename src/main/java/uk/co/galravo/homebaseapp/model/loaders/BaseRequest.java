/*
 * Base for adapter calls: a request holds its context, invocation data and listener, builds
 * request options once, and sends the procedure through WorklightRequestManager with a shared
 * WLResponseListener. Subclasses override the parse hooks to turn the reply or failure into a T
 * for the caller. A static flag can make the next request run a remember-me login first.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;
import android.content.pm.PackageManager;

import com.worklight.wlclient.api.WLErrorCode;
import com.worklight.wlclient.api.WLFailResponse;
import com.worklight.wlclient.api.WLRequestOptions;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.WLResponseListener;

import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.AuthenticationManager;
import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.WorklightRequestManager;
import uk.co.galravo.homebaseapp.challengehandler.CustomChallengeHandler;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.ForceLoginResponse;

public class BaseRequest<T> {

    public static final int ERROR_UNKNOWN = -9999;

    protected Context context;
    protected WLRequestOptions options;
    protected IWLInvocationData invocationData;
    protected OnResponseListener<T> onResponseListener;
    private static final String HEADER_APP_NAME = "ShopMobileApp";

	/**
	 * When set, the next request first performs a remember-me login
	 */
	public volatile static boolean softLoginRequired = false;

    public BaseRequest(Context context) {
        this.context = context;
    }

	/**
	 * Sets the data and listener and sends at once; options made by an earlier call are kept.
	 */
	public void init(IWLInvocationData data, OnResponseListener<T> listener) {
		this.invocationData = data;
		this.onResponseListener = listener;

		if (options == null) {
			options = createOptions(context);
		}

		invokeProcedure();
	}

    /**
     * Sends from inside the constructor, which works because the listener field's initializer has
     * already run by then.
     */
    public BaseRequest(Context context, IWLInvocationData data, OnResponseListener<T> listener) {
        this.context = context;
        this.invocationData = data;
        this.onResponseListener = listener;

        if (options == null) {
            options = createOptions(context);
        }

        invokeProcedure();
    }

    /**
     * Takes the timeout from a resource and builds the User-Agent header from the app name,
     * version and the http.agent property; version 2.1 gives ShopMobileApp/2.1/ followed by that
     * property, and N/A is used if the package is not found.
     */
    public static WLRequestOptions createOptions(Context context) {
        String appVer = "N/A";

		try {
			appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

        WLRequestOptions theOptions = new WLRequestOptions();
        theOptions.setTimeout(context.getResources().getInteger(R.integer.worklight_adapter_call_timeout));
        theOptions.setInvocationContext(context);
        theOptions.getHeaders().add(new BasicHeader("User-Agent", HEADER_APP_NAME + "/" + appVer + "/" + System.getProperty("http.agent")));

        return theOptions;
    }

    /**
     * Sends again with the stored data, listener and options, so init or the full constructor must
     * have run first.
     */
    public void loadData() {
        invokeProcedure();
    }

    protected void invokeProcedure() {

		if (softLoginRequired) {
			// The flag is cleared before the login starts, so a later request does not start
			// another login.
			softLoginRequired = false;
			CustomChallengeHandler.getChallengeHandler().submitFailure();

			AuthenticationManager authManager = WorklightRequestManager.getInstance().getAuthenticationManager();
			authManager.performRememberMeLogin(context, new OnResponseListener<ForceLoginResponse>() {
				@Override
				public void onResponse(ForceLoginResponse response) {
					// Both outcomes send the original procedure, so the caller still gets a reply
					// when the login fails.
					WorklightRequestManager.getInstance().invokeProcedure(context, invocationData, listener, options);
				}

				@Override
				public void onError(ForceLoginResponse error) {
					WorklightRequestManager.getInstance().invokeProcedure(context, invocationData, listener, options);
				}
			});
		} else {
			WorklightRequestManager.getInstance().invokeProcedure(context, invocationData, listener, options);
		}

        String str = "";
        if (invocationData.getParameters() != null) {
            for (Object param : invocationData.getParameters()) {
                str += param.toString();
            }
        }
    }

    /**
     * These default hooks return null, so a subclass that does not override them passes null to
     * its listener.
     */
    public T parseLiveData(JSONObject response) {
        return null;
    }

    public T parseOfflineData() {
        return null;
    }

    public T parseErrorResponse(WLFailResponse errorResponse) {
        return null;
    }

    WLResponseListener listener = new WLResponseListener() {
        @Override
        public void onSuccess(WLResponse response) {

            T result = null;
			boolean parseFailed = false;

			try {
				result = parseLiveData(response.getResponseJSON());
			} catch (Exception e) {
				// A parse exception is routed to onFailure as UNEXPECTED_ERROR, so the listener
				// gets onError instead of onResponse.
				parseFailed = true;
				onFailure(new WLFailResponse(WLErrorCode.UNEXPECTED_ERROR, "Parse failure", null));
			}

			if (!parseFailed){
				// Exceptions thrown by the caller's handler are printed and swallowed rather than
				// becoming a failure callback.
				try{
					onResponseListener.onResponse(result);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
        }

        @Override
        public void onFailure(WLFailResponse wlFailResponse) {
			try {
				// If parseErrorResponse or onError throws, onError is called again with null when
				// a listener exists.
				onResponseListener.onError(parseErrorResponse(wlFailResponse));
			} catch (Exception e) {
				// fall back to a null error when the failure can't be parsed
				if (onResponseListener != null) {
					onResponseListener.onError(null);
				}
			}
        }
    };
}
