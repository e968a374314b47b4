/*
 * Hosts the registration page in a Cordova web view, loaded from the bundled assets with a
 * "Registration" JavaScript call and an empty JSON argument. While the view exists the window
 * resizes for the keyboard, and destroying the view switches it back to panning. Between onStart
 * and onStop the fragment listens on the EventBus and holds a static flag raised that other code
 * can read.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.challengehandler.CustomChallengeHandler;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponse;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

public class RegisterFragment extends BaseFragment {

    /**
     * Volatile so readers on other threads see the latest value; true only between onStart and
     * onStop.
     */
    public static volatile boolean isRegistrationScreenVisible = false;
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
    protected CharSequence getTitle() {
        return getActivity().getString(R.string.join);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHasOptionsMenu(true);
        // Before the page is shown, the pending challenge is failed and soft login is no longer
        // required.
        CustomChallengeHandler.getChallengeHandler().submitFailure();
        BaseRequest.softLoginRequired = false;
        // The web view is built once per fragment instance; later view creations return the same
        // object without constructing a new one.
        if (mCordovaWebView != null) {
            return mCordovaWebView;
        }
        mCordovaWebView = new CordovaWebViewWrapper(
                getActivity(),
                "file:///android_asset/www/default/index.html",
                Utils.generateJSCall("Registration", new JSONObject()),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                new EspotObserver(fragmentController));
        return mCordovaWebView;
    }

    @Override
    public void onDestroyView() {
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        
        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_SIGN_IN_OUT);
        
        isRegistrationScreenVisible = true;

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        
        isRegistrationScreenVisible = false;
        
        super.onStop();
    }

    public void onEvent(OnEventXplatformResponse ev){
        // Each cross-platform response event tells the web view controller that loading has
        // finished; events arrive only while registered.
        fragmentController.getWebViewController().handleLoaded();
    }

}
