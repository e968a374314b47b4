/*
 * Shows the reviews for one product in a Cordova web view that loads the bundled index.html with a
 * "Reviews" call for the productId argument. The view is created once and returned again on later
 * onCreateView calls. While started, the fragment listens on EventBus and marks the web view as
 * loaded when a response arrives.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponse;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

public class ProductReviewsFragment extends BaseFragment {

    private String mProductId;

    /**
     * Kept across view recreations, so the web page is not reloaded each time the view is rebuilt.
     */
    private CordovaWebViewWrapper cordovaWebViewWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Once a wrapper exists, it is returned as is and the arguments are not read again.
        if (cordovaWebViewWrapper != null)
            return cordovaWebViewWrapper;
        else {
            Bundle args = getArguments();
            // The key comes from a string resource, and getArguments must be non-null at this
            // point.
            mProductId = args.getString(getString(R.string.bundle_argument_productId));

            try {
                cordovaWebViewWrapper = new CordovaWebViewWrapper(getActivity(),
                        "file:///android_asset/www/default/index.html",
                        Utils.generateJSCall("Reviews", new JSONObject().put("productId", mProductId)),
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (JSONException e) {
                // Returning null leaves the fragment without a view; the next onCreateView tries
                // to build the wrapper again.
                cordovaWebViewWrapper = null;
            }

            return cordovaWebViewWrapper;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so responses are handled only while the fragment is
        // started.
        EventBus.getDefault().register(this);

        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BROWSE);
    }

    @Override
    public void onStop() {

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    public void onEvent(OnEventXplatformResponse event) {
        // Any response ends the loading state; its contents are not examined.
        fragmentController.getWebViewController().handleLoaded();
    }

}
