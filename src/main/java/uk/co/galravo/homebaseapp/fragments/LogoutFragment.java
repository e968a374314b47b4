/*
 * Shows a "logging out" screen and sends the logout request once per fragment instance. While
 * started, it listens for OnEventLoggedOut. If it stops before that event arrives, it shows a
 * toast saying logout continues in the background.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.OnEventLoggedOut;
import uk.co.galravo.homebaseapp.model.loaders.LogoutRequest;
import uk.co.galravo.homebaseapp.util.Constants;

public class LogoutFragment extends BaseFragment{

	public static final String LogoutFragment = "LogoutFragment";
	private View view;
	/**
	 * Set by the logged-out event and never reset.
	 */
	private boolean complete = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is cached, so rebuilding it after a return from the back stack does not send
		// logout again.
		if(view == null){
			view = inflater.inflate(R.layout.error_layout, null);

			LogoutRequest.logout(getActivity(), false);
		}
		return view;
	}

	@Override
	public String getName() {
		return LogoutFragment;
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.logging_out);
	}

	@Override
	public void onStart(){
		super.onStart();

		EventBus.getDefault().register(this);

		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_SIGN_IN_OUT);
	}

	@Override
	public void onStop(){
		EventBus.getDefault().unregister(this);

		informIfLoggingOutInBackground();

		super.onStop();
	}

	private void informIfLoggingOutInBackground() {
		// Events are received only between onStart and onStop, so completion counts only if it was
		// seen while this screen was started.
		if (!complete) {
			Activity a = getActivity();
			if (a != null) {
				Toast.makeText(a, R.string.background_logout, Toast.LENGTH_LONG).show();
			}
			
		}
	}

	public void onEvent(OnEventLoggedOut ev) {
		complete = true;
	}


}
