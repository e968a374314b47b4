/*
 * Runs the basket and checkout pages of the web store inside the shared web view fragment and ties
 * them to the app. onAttach registers this fragment as the URL observer and stores the basket URL,
 * which FragmentWebView loads from onCreateView; the first load waits for a forced login, and
 * every load is preceded by a cookie sync that onDetach undoes. shouldOverrideUrlLoading watches
 * visited URLs: the order confirmation page marks the purchase complete, and session or error
 * pages leave checkout with a toast. Once the purchase is complete the menu button reads Done,
 * back no longer walks the web history, and finished pages are scanned for the purchase tag, which
 * is reported to the recommendation service.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.WorklightRequestManager;
import uk.co.galravo.homebaseapp.event.OnEventChangeBasketCount;
import uk.co.galravo.homebaseapp.event.OnEventRefreshBasket;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasketEmpty;
import uk.co.galravo.homebaseapp.model.loaders.ForceLoginRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.rec.RecommendedProductsService;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Utils;

public class CheckoutFragment extends FragmentWebView implements FragmentWebView.IWebClientObserver {

    /**
     * Key in the arguments bundle for the purchase-complete flag, which is kept there rather than
     * in a field.
     */
    private static final String PurchaseComplete = "PurchaseComplete";

    /**
     * Set by the JavaScript callback once the purchase page HTML has been passed on, which stops
     * further HTML extraction.
     */
    private boolean richRelevanceCallSent;
    /**
     * Set on the first load attempt, so the forced login is sent only once per fragment instance.
     */
    private boolean loginRequestSent;
    private View root;
    private View forceOrientationView;

    @Override
    public String getName() {
        return "CheckoutFragment";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.checkout_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.btn_checkout_menu);
        View actionView = menuItem.getActionView();
        // Taps on a custom action view do not reach onOptionsItemSelected on their own, so the
        // click is forwarded there.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.btn_checkout_menu);
        final TextView actionView = (TextView) menuItem.getActionView();
        // Reads Done after the purchase and Cancel before it; either way onOptionsItemSelected
        // pops the fragment.
        int resID = isPurchaseComplete() ? R.string.done : R.string.cancel;
        actionView.setText(resID);
        menuItem.setTitle(resID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.btn_checkout_menu) {
            handled = true;
            fragmentController.popFragment();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This must run before onCreateView, where FragmentWebView's tryAgain reads ArgLoadUrl;
        // the path is passed a second time so the tracking parameters are built for it.
        // getArguments must be non-null here.
        super.setWebClientObserver(this);

        getArguments()
                .putString(
                        ArgLoadUrl,
                        Utils.getWCSHost()
                                + "/webapp/wcs/stores/servlet/AjaxOrderItemDisplayView?langId=110&storeId=10201"
                                + Utils.getCoreMetricsParameters(
                                        fragmentController,
                                        "/webapp/wcs/stores/servlet/AjaxOrderItemDisplayView?langId=110&storeId=10201"));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BASKET);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(OnEventErrorBasketEmpty ev) {
        // An empty-basket error resets the shown basket count to zero.
        EventBus.getDefault().post(new OnEventChangeBasketCount(0));
    }

    @Override
    public void onDetach() {
        // Reverses the cookie sync that superLoad does before each page load.
        WorklightRequestManager.getInstance().getAuthenticationManager().unsyncCookies(getActivity());
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflated without a parent; checkForceOrientation adds it over the web view when needed.
        forceOrientationView = inflater.inflate(R.layout.checkout_orientation_error, null);
        
        // Leave checkout if the forced login was sent but the user is still not logged in
        if (loginRequestSent
                && !WorklightRequestManager.getInstance().getAuthenticationManager().isLoggedIn(getActivity())) {
            fragmentController.popFragment();
        }

        root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkForceOrientation();
        // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT, which
        // onPageFinishedActions calls.
        wv.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        checkForceOrientation();
    }

    private void checkForceOrientation() {
        // On a tablet in portrait the error view is appended as the last child, covering the page;
        // in any other case it is removed.
        if (Utils.isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ViewGroup) root).addView(
                    forceOrientationView, ((ViewGroup) root).getChildCount(),
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            ((ViewGroup) root).removeView(forceOrientationView);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Branch order matters: the two payment error pages and CookieErrorView also contain
        // "Error", so they are tested before the generic branch. The payment error pages load
        // normally; the session pages and any other error page pop checkout with a toast and
        // return true to stop the load. Returning false lets FragmentWebView show the spinner
        // while the page loads.
        boolean stopLoading = false;

        if (url.contains("OrderShippingBillingConfirmation")) {
            // Reaching the confirmation page sets the flag and invalidates the options menu on the
            // UI thread, so onPrepareOptionsMenu swaps Cancel for Done; a basket refresh event is
            // posted as well.
            getArguments().putBoolean(PurchaseComplete, true);
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.invalidateOptionsMenu();
                }
            });
            EventBus.getDefault().post(new OnEventRefreshBasket());
        } else if (url.contains("HBPaymentErrorView") || url.contains("HBm20TlgErrorView")) {
            // These error pages are left to load in the web view
        } else if (url.contains("ReLoginFormView")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragmentController.popFragment();
                    Toast.makeText(getActivity(), R.string.session_expired, Toast.LENGTH_LONG).show();
                }
            });
            stopLoading = true;
        } else if (url.contains("CookieErrorView")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragmentController.popFragment();
                    Toast.makeText(getActivity(), R.string.session_expired, Toast.LENGTH_LONG).show();
                }
            });
            stopLoading = true;
        } else if (url.contains("Error")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragmentController.popFragment();
                    Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            });
            stopLoading = true;
        }

        return stopLoading;
    }

    @Override
    public boolean onBackPressed() {
        // After the purchase, returns false so the web view's history is not walked back into the
        // checkout pages.
        return isPurchaseComplete() ? false : super.onBackPressed();
    }

    @Override
    protected void loadUrl(final String url) {
        // Make sure we log in before calling
        if (!loginRequestSent) {
            // On the first call only, the page load waits for the forced login: success loads it
            // and failure leaves checkout on the UI thread. Later calls, such as retries, load
            // straight away.
            loginRequestSent = true;
            ForceLoginRequest.createForceLoginRequest((Context) fragmentController, new OnResponseListener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    superLoad(url);
                }

                @Override
                public void onError(JSONObject response) {
                    // Leave checkout when the login fails
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragmentController.popFragment();
                        }
                    });
                }
            });
        } else {
            superLoad(url);
        }
    }

    private void superLoad(final String url) {
        // Cookies are synced into the web view before every load; onDetach reverses this.
        WorklightRequestManager.getInstance().getAuthenticationManager().syncCookies(fragmentController.getActivity());
        super.loadUrl(url);
    }

    private boolean isPurchaseComplete() {
        return getArguments().getBoolean(PurchaseComplete, false);
    }

    @Override
    protected synchronized void onPageFinishedActions() {
        // Runs after each finished page once the purchase is complete, until richRelevanceCallSent
        // is set.
        if (isPurchaseComplete() && !richRelevanceCallSent) {
            // This segment calls the JavaScript function we've just added and sends
            // it the entire page's html.
            wv.loadUrl("javascript:window.HTMLOUT.showHTML("
                    + "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
        }

    }

    /**
     * Called from page JavaScript; only HTML containing cmCreateShopAction9Tag is sent to
     * RecommendedProductsService, so for any other page the flag stays clear and the HTML is
     * requested again on the next finished page.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void showHTML(String html) {
            if (html.contains("cmCreateShopAction9Tag")) {
                richRelevanceCallSent = true;
                RecommendedProductsService.firePurchase(html);
            }
        }
    }

}
