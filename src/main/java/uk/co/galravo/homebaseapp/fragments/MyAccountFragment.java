/*
 * Shows the store's account page in a FragmentWebView. Authentication cookies are synced on attach
 * and unsynced on detach. The fragment is its own web client observer. Account-page URLs that
 * signal an expired session or an error pop the fragment and show a toast, and other URLs load
 * normally. On resume, if the user is no longer logged in, it hands control back to the
 * controller's myAccountSelected.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Toast;

import uk.co.galravo.homebaseapp.AuthenticationManager;
import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.WorklightRequestManager;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Utils;

public class MyAccountFragment extends FragmentWebView implements FragmentWebView.IWebClientObserver {

	public MyAccountFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		WorklightRequestManager.getInstance().getAuthenticationManager().syncCookies(fragmentController.getActivity());

		super.setWebClientObserver(this);

		// Written into the arguments during attach. The URL is the WCS host plus the logon path
		// plus core-metrics parameters built for that same path. The arguments bundle must already
		// be set.
		getArguments().putString(ArgLoadUrl, Utils.getWCSHost() + "/webapp/wcs/stores/servlet/AjaxLogonForm?myAcctMain=1&langId=110&storeId=10201" + Utils.getCoreMetricsParameters(fragmentController, "/webapp/wcs/stores/servlet/AjaxLogonForm?myAcctMain=1&langId=110&storeId=10201"));
	}

	@Override
	public void onStart() {
		super.onStart();

		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_MY_ACCOUNT);
	}

	@Override
	public void onResume() {
		super.onResume();

		AuthenticationManager authenticationManager = WorklightRequestManager.getInstance().getAuthenticationManager();
		if (!authenticationManager.isLoggedIn(getActivity())) {
			fragmentController.myAccountSelected();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean result = true;

		// Order matters: both specific names also contain "Error", so they must be tested first.
		// For example, ".../CookieErrorView" takes the second branch and shows session expired,
		// not the generic error.
		if (url.contains("ReLoginFormView")) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					fragmentController.popFragment();
					Toast.makeText(getActivity(), R.string.session_expired, Toast.LENGTH_LONG).show();
				}
			});
		}
		else if (url.contains("CookieErrorView")) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					fragmentController.popFragment();
					Toast.makeText(getActivity(), R.string.session_expired, Toast.LENGTH_LONG).show();
				}
			});
		}
		else if (url.contains("Error")) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					fragmentController.popFragment();
					Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_LONG).show();
				}
			});
		}
		else {
			// Returning false lets the WebView load the URL itself.
			result = false;
		}
		return result;
	}

	@Override
	public String getName() {
		return "MyAccountFragment";
	}

	@Override
	public void onDetach() {
		// Unsyncs before super.onDetach, while fragmentController is still set.
		WorklightRequestManager.getInstance().getAuthenticationManager().unsyncCookies(fragmentController.getActivity());

		super.onDetach();
	}
}
