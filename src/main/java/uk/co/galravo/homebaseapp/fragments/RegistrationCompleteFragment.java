/*
 * Confirmation screen that finishes the login flow when the user taps the screen, taps the Done
 * action or presses back. Each path goes through complete(), which calls loginComplete on the
 * controller at most once per fragment instance. The back callback is registered in onStart and
 * cleared in onStop, so back is intercepted only while the fragment is started.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.galravo.homebaseapp.R;

public class RegistrationCompleteFragment extends BaseFragment implements IFragmentController.IBackPressedCallback {

	public static final String SCREEN_NAME = "RegistrationComplete"; 
	
	private View content;
	/**
	 * Checked and set inside the synchronized complete(), so a double tap, or a tap followed by
	 * back, still completes only once.
	 */
	private volatile boolean isCompleted = false;

	@Override
	public String getName() {
		return SCREEN_NAME;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.registration_complete_fragment, container, false);
		content = view.findViewById(R.id.content);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				complete();
			}
		});
		
		return view;
	}
	
	private synchronized void complete() {
		if (!isCompleted) {
			isCompleted = true;
			fragmentController.loginComplete();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		fragmentController.registerBackPressedCallback(this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.registration_complete_menu, menu);
		
		final MenuItem menuItem = menu.findItem(R.id.btn_registration_complete_menu);
		View view = menuItem.getActionView();
		// A custom action view handles its own clicks and does not select the menu item, so clicks
		// are forwarded to onOptionsItemSelected.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(menuItem);
			}
		});
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.btn_registration_complete_menu);
		// The action view is cast to a TextView; its text and the item's title both use the done
		// string.
		TextView tv = (TextView) menuItem.getActionView();
		int resId = R.string.done;
		tv.setText(resId);
		menuItem.setTitle(resId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.id.btn_registration_complete_menu) {
			complete();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onStop() {
		fragmentController.registerBackPressedCallback(null);
		super.onStop();
	}
	
	@Override
	public boolean onBackPressed() {
		complete();
		// Returning true consumes the back press after completing.
		return true;
	}
	
}
