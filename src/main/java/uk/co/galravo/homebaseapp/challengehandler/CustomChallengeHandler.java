/*
 * Handles the authentication challenges of one realm for the Worklight client; a single handler is
 * registered lazily and receives responses that carry an authStatus field. handleChallenge routes
 * each response three ways. A credentials request either reports the server's login error or
 * passes the challenge on. An explicit failure is reported as an error. A success holding a
 * realmObject stores the user tokens and completes the challenge. Passing a challenge either
 * resubmits a silent login with the stored remember-me User or shows the login web view. Each
 * response's invocation context is cast to IFragmentController, Context and BaseActivity, so it
 * must be an activity that implements IFragmentController.
 */
package uk.co.galravo.homebaseapp.challengehandler;

import android.content.Context;
import android.os.Bundle;

import com.worklight.wlclient.api.WLClient;
import com.worklight.wlclient.api.WLFailResponse;
import com.worklight.wlclient.api.WLProcedureInvocationData;
import com.worklight.wlclient.api.WLRequestOptions;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.challengehandler.ChallengeHandler;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.BaseActivity;
import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.WorklightRequestManager;
import uk.co.galravo.homebaseapp.controllers.IWebViewController;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.event.EventHelper;
import uk.co.galravo.homebaseapp.event.OnEventLoggedIn;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.event.error.helper.DefaultErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;
import uk.co.galravo.homebaseapp.event.error.helper.PassExpiredErrorCode;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.fragments.LoginFragment;
import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.model.loaders.SigninAnalyticsRequest;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

public class CustomChallengeHandler extends ChallengeHandler {

    /**
     * The handler is constructed with this realm name and registered with the client under it.
     */
    private static final String REALM = "WCSAuthenticationRealm";
    private boolean activeLogin;
    /**
     * Cordova callback of the latest authenticate call; error() sends the failure body to it. The
     * silent re-login in passChallenge passes null here, so errors from that attempt reach no
     * callback.
     */
    private CallbackContext currentCallback;
    /**
     * Last response given to handleChallenge, including a null one; submitFailure hands it back to
     * the base class.
     */
    private WLResponse lastChallenge;
    /**
     * While set, a credentials request triggers a silent re-login, and an error fails the
     * challenge instead of reaching Cordova. It is cleared on a successful login and on an error.
     */
    private User rememberMeToken;
    private String tag;
    private static CustomChallengeHandler challengeHandler;

    /**
     * Creates and registers the handler on the first call; later calls return the same instance
     * without registering again.
     */
    public static CustomChallengeHandler getChallengeHandler() {
        if (challengeHandler == null) {
            WLClient.getInstance().registerChallengeHandler(challengeHandler = new CustomChallengeHandler(REALM));
        }
        return challengeHandler;
    }

    /**
     * Private, so instances come only through getChallengeHandler.
     */
    private CustomChallengeHandler(String realm) {
        super(realm);
    }

    public void popOnLoginDismissed(String tag) {
        this.tag = tag;
    }

    public synchronized void setDisplayingLogin(IFragmentController l, boolean displayingLogin) {
        this.activeLogin = displayingLogin;
    }

    /**
     * The callback is stored before submitting, so an error response to this login can be reported
     * to it.
     */
    public void authenticate(WLProcedureInvocationData invocation, WLRequestOptions options, CallbackContext callbackToCordova) {
        this.currentCallback = callbackToCordova;
        super.submitAdapterAuthentication(invocation, options);
    }

    public void setInitialLoginToken(User rememberMeToken) {
        this.rememberMeToken = rememberMeToken;
    }

    /**
     * onSuccess and onFailure both route through handleChallenge, so adapter replies and failures
     * take the same path.
     */
    @Override
    public synchronized void onSuccess(WLResponse response) {
        handleChallenge(response);
    }

    @Override
    public synchronized void onFailure(WLFailResponse response) {
        handleChallenge(response);
    }

    @Override
    public synchronized void handleChallenge(WLResponse response) {

        // Stored before the null check, so even a null response replaces the previous challenge.
        this.lastChallenge = response;
        if (response == null || response.getResponseJSON() == null)
            return;

        String authStatus = getStr(response, "authStatus");
        // "required" means the server asks for credentials. A matched login error is reported;
        // otherwise the challenge is passed on. In both cases the registration flag is reset.
        if (authStatus.equals("required")) {
            //this is a requested credentials pass request, check if the user submited bad creds
            String wrongCreditentialsMsg = checkCreditentials(response);
            if (wrongCreditentialsMsg != null)
                error((Context) response.getInvocationContext(), response.getResponseJSON());
            else
                passChallenge((IFragmentController) response.getInvocationContext());

            ((IFragmentController) response.getInvocationContext()).setRegisterAuthentication(false);
        } else  if (response.getResponseJSON().optBoolean("isSuccessful", true)==false){
            error((Context) response.getInvocationContext(), response.getResponseJSON());
            ((IFragmentController) response.getInvocationContext()).setRegisterAuthentication(false);
        } else {
            JSONObject realmObject = response.getResponseJSON().optJSONObject("realmObject");
            // A realmObject marks a completed login. The remember-me user is cleared, sign-in
            // analytics are sent, and the id and userId are stored as tokens before the challenge
            // is completed.
            if (realmObject != null && realmObject.optString("trustToken") != null) {
                rememberMeToken = null;
                String id = null;
                String userId = null;

                SigninAnalyticsRequest.signinAnalyticsRequest((IFragmentController) response.getInvocationContext(), response.getResponseJSON());
                id = realmObject.optString("id");
                userId = realmObject.optString("userId");
                WorklightRequestManager.getInstance().getAuthenticationManager().setUserTokens((BaseActivity) response.getInvocationContext(), realmObject, id, userId);

                activeLogin = false;
                // If submitSuccess throws, an OnEventLoggedIn event is posted on the EventBus so
                // that listeners still learn of the login.
                try {
                    super.submitSuccess(response);
                } catch (Exception e) {
                    EventBus.getDefault().post(new OnEventLoggedIn());
                }
            } else {
                // A success without a realmObject is treated as a fresh challenge: a silent
                // re-login, or the login screen.
                passChallenge((IFragmentController) response.getInvocationContext());
                ((IFragmentController) response.getInvocationContext()).setRegisterAuthentication(false);
            }
        }
    }

    /**
     * Returns a localized message only when the ErrorMatcher maps the response to a specific
     * doLogin error. That is the expired-pass text for PassExpiredErrorCode and the credentials
     * text for any other match. It returns null for no match, for DefaultErrorCode or on any
     * exception.
     */
    private String checkCreditentials(WLResponse response) {
        String wrongPassMsg = null;
        ErrorMatcher em = new ErrorMatcher(EventErrorContext.CUSTOMER);
        try {
            JsonWrapperBase jwb = new JsonWrapperBase(response.getResponseJSON());
            ErrorCode errorCode = em.matchError("doLogin", jwb);
            if ((errorCode != null) && !(errorCode instanceof DefaultErrorCode)) { // not doLogin error or generic error
                if (errorCode instanceof PassExpiredErrorCode) {
                    wrongPassMsg = EventHelper.INSTANCE.getResourceString(R.string.error_expired_pass);
                } else {
                    wrongPassMsg = EventHelper.INSTANCE.getResourceString(R.string.error_creditentials);
                }
            }
        } catch (Exception ex) {
            //ignore exception
        }
        return wrongPassMsg;
    }

    @Override
    public boolean isCustomResponse(WLResponse response) {
        try {
            return response != null && response.getResponseJSON() != null && response.getResponseJSON().has("authStatus");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With a remember-me user, the silent login has failed: the user is dropped and the last
     * challenge is failed, so the next credentials request goes to the login screen. Otherwise the
     * web view is told that loading ended and the error body goes to the Cordova callback. With
     * neither, nothing is reported.
     */
    private void error(Context context, JSONObject body) {
        if (rememberMeToken != null) {
            rememberMeToken = null;
            super.submitFailure(lastChallenge);
        } else if (currentCallback != null) {
            IWebViewController wc = ((IFragmentController) context).getWebViewController();
            wc.handleLoaded();
            currentCallback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, body));
        }
    }

    /**
     * With a stored user, this builds a Customer doLogin call. Its parameters are the user id, a
     * null second parameter and a JSON object holding the token. It is sent with a null callback,
     * so a failure takes the remember-me branch of error().
     */
    private void passChallenge(IFragmentController lac) {
        if (rememberMeToken != null) {
            // log in again silently with the stored remember-me token
            IWLInvocationData invocationData = DI.get(IWLInvocationData.class);
            invocationData.init("Customer", "doLogin");
            JSONObject token = new JSONObject();
            try {
                token.put("rememberMeToken", rememberMeToken.getRememberMeToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invocationData.setParameters(new Object[] { rememberMeToken.getUserId(), null, token });
            authenticate(invocationData.get(), BaseRequest.createOptions((BaseActivity) lac), null);
        } else {
            // Interactive path: a login wrapper already on screen is told about the challenge;
            // otherwise a new LoginFragment is pushed with ForceLogin set to true.
            activeLogin = true;
            IWebViewController wc = lac.getWebViewController();
            CordovaWebViewWrapper cww = wc.getCurrentWebView();
            if (cww != null && cww instanceof LoginFragment.LoginWebViewWrapper) {
                ((LoginFragment.LoginWebViewWrapper) cww).receivedChallenge();
            } else {
                Bundle loginArguments = new Bundle();
                loginArguments.putBoolean("ForceLogin", true);
                LoginFragment lf = new LoginFragment();
                lf.setArguments(loginArguments);
                lac.pushFragmentWithAnimation(lf);
            }
        }
    }

    /**
     * A missing field gives an empty string from optString, so handleChallenge can call equals on
     * the result without a null check.
     */
    private String getStr(WLResponse r, String field) {
        String toRet = r.getResponseJSON().optString(field);
        return toRet != null ? toRet : "";
    }

    public User getRememberMeToken() {
        return rememberMeToken;
    }

    /**
     * Lets callers fail the stored last challenge from outside the response flow.
     */
    public void submitFailure() {
        super.submitFailure(lastChallenge);
    }


    public interface ILoginDismissCallback {
        public void handleLoginDismissed();
    }
}
