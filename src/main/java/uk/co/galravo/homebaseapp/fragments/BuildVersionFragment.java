/*
 * Shows a build version screen whose button opens the Worklight WLPreferences settings activity.
 * Each time the fragment starts, it also marks the develop entry as selected in the menu.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.worklight.common.WLPreferences;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.util.Constants;

public class BuildVersionFragment extends BaseFragment {
	private View root;
	private View wlButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		root = inflater.inflate(R.layout.build_version_fragment, null);
		
		wlButton = root.findViewById(R.id.wl_button);
		wlButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchWLSettings();
			}
		});
		return root;
	}
	
	private void launchWLSettings() {
		// An explicit intent opens the WLPreferences activity class from the Worklight library.
		Intent i = new Intent(getActivity(), WLPreferences.class);
		startActivity(i);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because this runs on every start, returning to this screen selects the develop menu
		// entry again.
		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_DEVELOP);
	}
}
