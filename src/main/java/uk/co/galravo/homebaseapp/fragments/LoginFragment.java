/*
 * Shows the sign-in page in a Cordova web view and runs a login request whenever the fragment
 * starts or a logged-out event arrives. A successful reply leads to a user-details request. If
 * that succeeds, the fragment posts OnEventLoggedIn; if it fails, it logs out. The loginStarted
 * flag keeps a second request from starting while one is pending. StartLoginOnResponseListener
 * races a six-second timer against the reply, so only one of the two paths runs.
 * LoginWebViewWrapper reveals its page once the HTML has loaded and a challenge has arrived, in
 * either order.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.WorklightRequestManager;
import uk.co.galravo.homebaseapp.challengehandler.CustomChallengeHandler;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.event.OnEventLoggedIn;
import uk.co.galravo.homebaseapp.event.OnEventLoggedOut;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponse;
import uk.co.galravo.homebaseapp.model.ForceLoginResponse;
import uk.co.galravo.homebaseapp.model.GetDetailsResponse;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.model.loaders.GetDetailsRequest;
import uk.co.galravo.homebaseapp.model.loaders.LogoutRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

public class LoginFragment extends BaseFragment {
	/**
	 * Root view of the fragment; hideKeyboard and the details-error path read its context and
	 * window token, so they rely on onCreateView having run.
	 */
	private LoginWebViewWrapper mCordovaWebView;
	/**
	 * Volatile because it is written from the timer's thread in onTimeout as well as from request
	 * callbacks.
	 */
	private volatile boolean loginStarted = false;
	public final static String ArgReceivedChallenge = "ForceLogin";
	public final static String LoginFragmentTag = "LoginFragment";

	public interface ILoginObserver {
		public void handleLoginSuccess();
	}

	public LoginFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		
		// Marks the login screen as displayed with the challenge handler before the web view
		// exists.
		CustomChallengeHandler.getChallengeHandler().setDisplayingLogin(fragmentController, true);
		
		// Loads the bundled index page and opens it with a generated JavaScript call to "Login"
		// with an empty JSON object.
		mCordovaWebView = new LoginWebViewWrapper(getActivity(), "file:///android_asset/www/default/index.html", Utils.generateJSCall("Login", new JSONObject()));
	
		// The page-view name depends on the drawer section: with the basket selected it is
		// reported as checkout, otherwise as account.
		if(fragmentController.getMenuSelectedItem() != Constants.MenuSections.DRAWER_OPTION_BASKET){
		    AnalyticsHelper.INSTANCE.getAnalytics().firePageView("My Account : Sign in or Register","ACCOUNT", new String[]{"mobile"});
		} else {
		    AnalyticsHelper.INSTANCE.getAnalytics().firePageView("Checkout : Sign in or Quick Checkout","CHECKOUT", new String[]{"mobile"});
		}
		mCordovaWebView.setActive(getActivity());

		
		return  mCordovaWebView;
}
	
	
	private void hideKeyboard(){
	    InputMethodManager imm = (InputMethodManager) mCordovaWebView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCordovaWebView.getWindowToken(), 0);
	}

	@Override
	public String getName() {
		return LoginFragmentTag;
	}

	/**
	 * Every exit path (response, error, timeout) clears loginStarted, so a later call can send
	 * again; a timeout that sends the request again leaves it set until that request answers.
	 */
	private void startLogin() {
		if (!loginStarted) {
			loginStarted = true;

			// The invocation data is set up with "Customer" and "fakeLogin". The timeout path
			// sends this same object again.
			IWLInvocationData data = DI.get(IWLInvocationData.class);
			data.init("Customer", "fakeLogin");

			new BaseRequest<ForceLoginResponse>(getActivity(), data, new StartLoginOnResponseListener() {

				@Override
				public void onResponseImpl(ForceLoginResponse response) {
					loginStarted = false;
					Activity a = getActivity();
					if (a != null) {
						checkUserFullyAuthenticated();
					}
				}

				@Override
				public void onErrorImpl(ForceLoginResponse response) {
					loginStarted = false;
					Activity a = getActivity();
					if (a != null) {
						if (response != null) {
							String s = "response: " + response.getFailResponse();
						}						
					}
				}

				@Override
				public void onTimeout() {
					// Runs on the Timer's thread, not the UI thread.
					loginStarted = false;
				    // While the registration screen shows, a timeout only clears the flag and
				    // sends nothing.
				    if(!RegisterFragment.isRegistrationScreenVisible){
			            CustomChallengeHandler.getChallengeHandler().submitFailure();
                        
                        //Fire  login request
                        Activity a = getActivity();
                        if (a != null) {
                            // Set again so startLogin cannot start a parallel request while this
                            // resend is pending.
                            loginStarted = true;
                            new BaseRequest<ForceLoginResponse>(a, data, getOnResponseListener());
                        }
					}
				}
			});
		}
		
	}

	/**
	 * @return the onResponseListener
	 */
	private OnResponseListener<ForceLoginResponse> getOnResponseListener() {
		// Listener for the request sent again after a timeout. It has no timer of its own, and
		// both outcomes clear loginStarted.
		return new OnResponseListener<ForceLoginResponse>() {
			@Override
			public void onResponse(ForceLoginResponse response) {
				loginStarted = false;
				checkUserFullyAuthenticated();
			}

			@Override
			public void onError(ForceLoginResponse response) {
				loginStarted = false;
				if (response != null) {
					String s = "response: " + response.getFailResponse();
				}
			}
		};
	}
    
	/**
	 * Looks up details for the authentication manager's current user id; the request succeeding is
	 * what counts as fully signed in.
	 */
	private void checkUserFullyAuthenticated() {
		GetDetailsRequest.getDetails(getActivity(), WorklightRequestManager.getInstance().getAuthenticationManager().getUserId(),
				new OnResponseListener<GetDetailsResponse>() {
					@Override
					public void onResponse(GetDetailsResponse response) {
						hideKeyboard();
						// Clears the flag that checkShouldLoad set once the login page appeared.
						BaseRequest.softLoginRequired = false;
						EventBus.getDefault().post(new OnEventLoggedIn());
					}

					@Override
					public void onError(GetDetailsResponse response) {
						// Uses the web view's context, so it needs onCreateView to have run.
						LogoutRequest.logout(mCordovaWebView.getContext(), true);
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registers before startLogin so logged-out events reach this fragment while it is
		// started; after onStop they are no longer delivered here.
		EventBus.getDefault().register(this);

		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_SIGN_IN_OUT);
		// Reset on every start so startLogin sends even if a request from an earlier visit never
		// answered.
		loginStarted = false;

		startLogin();
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	public void onEvent(OnEventLoggedOut ev) {
		// Moves the restart onto the UI thread because the event may be delivered on the posting
		// thread; it needs the fragment to be attached.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startLogin();
			}
		});
	}

	@SuppressWarnings("unused")
    public void onEvent(OnEventXplatformResponse ev) {
	    // Forwards to the controller's web view controller, not to this fragment's wrapper.
	    fragmentController.getWebViewController().handleLoaded();
	}
	
	public class LoginWebViewWrapper extends CordovaWebViewWrapper {
	    private boolean receivedChallenge;
	    private boolean htmlLoaded;

        public LoginWebViewWrapper(Context context, String loadUrl, String openWith) {
            super(context, loadUrl, openWith);
            
            getLoaderUIManager().getRootView().setBackgroundColor(Color.WHITE);
        }
        
        @Override
        public synchronized void handleLoaded() {
            htmlLoaded = true;
            checkShouldLoad();
        }
        
        public synchronized void receivedChallenge() {
            receivedChallenge = true;
            checkShouldLoad();
        }
	    
	    /**
	     * Each call made after both flags are set runs the base handleLoaded again.
	     */
	    private void checkShouldLoad() {
	        if (htmlLoaded && receivedChallenge) {
	            super.handleLoaded();
	            // Marks soft login as required until checkUserFullyAuthenticated succeeds.
	            BaseRequest.softLoginRequired = true;
	            getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (fragmentController != null) {
                            fragmentController.setScreenTitle(getActivity().getString(R.string.sign_in));
                        }
                    }
                });
	        }
	    }
	}

	/**
	 * The timer starts when the listener is constructed, which is when the BaseRequest is created,
	 * so the six seconds include the whole request.
	 */
	public static abstract class StartLoginOnResponseListener implements OnResponseListener<ForceLoginResponse> {

		public static final int TIMOUT_MILLIS = 6000;

		/**
		 * A Timer runs its own background thread; both the reply path and the timeout task cancel
		 * it.
		 */
		private Timer timer = new Timer();

		private TimerTask timeout = new TimerTask() {
			@Override
			public void run() {
				// Ends the timer's thread, which nothing else cancels once the timeout has fired.
				timer.cancel();
				onTimeout();
			}
		};

		public StartLoginOnResponseListener() {


			timer.schedule(timeout, TIMOUT_MILLIS);
		}

		@Override
		public void onResponse(ForceLoginResponse response) {

			// Cancelling the task succeeds only while it has not started, so either the reply or
			// onTimeout runs, never both. Cancelling the Timer ends its background thread.
			if (timeout.cancel()) {
				timer.cancel();
				timer.purge();

				onResponseImpl(response);
			}
		}

		@Override
		public void onError(ForceLoginResponse response) {

			// As in onResponse: if the timeout has already started, a late error is dropped.
			if (timeout.cancel()) {
				timer.cancel();
				timer.purge();

				onErrorImpl(response);
			}
		}

		public abstract void onResponseImpl(ForceLoginResponse response);

		public abstract void onErrorImpl(ForceLoginResponse response);

		public abstract void onTimeout();
	}

}
