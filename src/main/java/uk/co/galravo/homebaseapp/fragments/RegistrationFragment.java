/*
 * Shows the bundled registration page in a Cordova web view and passes the status code from the
 * arguments into the JavaScript call. While the view exists the window resizes for the keyboard,
 * and it switches back to panning when the view is destroyed.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

public class RegistrationFragment extends BaseFragment {

    /**
     * Key under which the caller stores ValFine or ValWrongUserPass.
     */
    public static final String ArgStatusCode = "Status";
    public static final int ValFine = 0;
    public static final int ValWrongUserPass = 1;
    private CordovaWebViewWrapper mCordovaWebView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHasOptionsMenu(true);

        if (mCordovaWebView != null) {
            return mCordovaWebView;
        }

        // Requires an arguments bundle; a missing status defaults to ValFine. The code is appended
        // to the call name, so ValWrongUserPass gives "Registration, 1". The view is built once
        // and reused on later view creations.
        mCordovaWebView = new CordovaWebViewWrapper(
                getActivity(),
                "file:///android_asset/www/default/index.html",
                Utils.generateJSCall("Registration, " + getArguments().getInt(ArgStatusCode, ValFine), new JSONObject()));
        return mCordovaWebView;
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_SIGN_IN_OUT);
    }

    @Override
    public void onDestroyView() {
        // Restores panning once the view is destroyed.
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }
}
