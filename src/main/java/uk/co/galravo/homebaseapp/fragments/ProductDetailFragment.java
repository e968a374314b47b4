/*
 * Shows a product detail page inside a Cordova web view and connects it to the basket, the share
 * menu and analytics. onCreateView builds the web view from the productId argument, or reuses it
 * if it is still valid. Between onStart and onStop the fragment is registered on EventBus, so its
 * onEvent methods run only while it is started. A response from the web view is parsed into
 * productDetails, which enables sharing, fills in a missing title and reports the view once.
 * Add-to-basket events send a basket request whose callbacks read that same productDetails.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.analytics.IAnalytics;
import uk.co.galravo.homebaseapp.event.OnEventAddToBasket;
import uk.co.galravo.homebaseapp.event.OnEventRefreshBasket;
import uk.co.galravo.homebaseapp.event.OnEventToastMessage;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponse;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponseError;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasket;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasketOverstocked;
import uk.co.galravo.homebaseapp.event.error.dispatcher.BasketEventDispatcher;
import uk.co.galravo.homebaseapp.model.BasketListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.BasketRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Espot2PlacementMapper;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.ShareIntentProvider;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;

public class ProductDetailFragment extends BaseFragment {
    /**
     * Argument keys read through getStrArg; ArgProductId drives the page, and ArgProductName is
     * used only for analytics.
     */
    public static final String ArgProductName = "productName";
    public static final String ArgProductId = "productId";
    /**
     * The %s is filled with the espot_device_type string resource to form the placement id looked
     * up in onCreateView.
     */
    private static final String ESPOT_ID = "sa_%s_pdp_promotion_recomendation";

    /**
     * Held only weakly, so the wrapper can be collected between view creations; every use calls
     * get() and onCreateView rebuilds it when get() returns null.
     */
    private WeakReference<CordovaWebViewWrapper> cordovaWebViewWrapper;
    private String mProductId;
    private Product productDetails;
    private String shareUrl;
    private Context mContext;
    private MenuItem shareItem;
    /**
     * Orientation at the time the current web view was built; a different orientation in
     * onCreateView forces a rebuild.
     */
    private int orientation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the add-to-basket success callback can resolve the toast string.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        // Reuse the existing web view unless it was collected, the orientation changed or it is still attached elsewhere
        if (cordovaWebViewWrapper == null || cordovaWebViewWrapper.get() == null || orientation != getResources().getConfiguration().orientation || cordovaWebViewWrapper.get().getParent()!=null)
        {  orientation=getResources().getConfiguration().orientation;
            setHasOptionsMenu(true);

            mProductId = getProductId();
            try {
                // The flag is the inverse of the placement's isNew: "false" for a new placement,
                // "true" otherwise.
                String flag = Espot2PlacementMapper.getPlacementInfo(String.format(ESPOT_ID, getActivity().getString(R.string.espot_device_type))).isNew?"false":"true";
                // Loads the bundled index.html and runs the generated "Product" call with the
                // productId, so the web side fetches and renders this product.
                cordovaWebViewWrapper = new WeakReference<CordovaWebViewWrapper>(new CordovaWebViewWrapper(getActivity(),
                        "file:///android_asset/www/default/index.html",
                        Utils.generateJSCallForPDP("Product", new JSONObject().put("productId", mProductId), flag),
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ,new EspotObserver(fragmentController)));
            } catch (Exception e) {
            }

            rootView = cordovaWebViewWrapper.get();
        }
        else {
            rootView = cordovaWebViewWrapper.get();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with unregister in onStop; without it, the basket and response
        // handlers below would never fire.
        EventBus.getDefault().register(this);

        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BROWSE);
        IAnalytics analytics = AnalyticsHelper.INSTANCE.getAnalytics();
        // Stores the current product so that analyticsReportShare can read it back later through
        // getInfo.
        analytics.getInfo().setCurrentProduct(getProductName(), getProductId());
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pdp_menu, menu);

        shareItem = menu.findItem(R.id.action_share);
        // Sharing stays disabled until onHandleXplatformResponse finds a non-empty website URL and
        // enables shareItem.
        if (shareUrl == null)
            shareItem.setEnabled(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                analyticsReportShare();

                Intent intent = ShareIntentProvider.with(getActivity())
                        .populateDefaults(shareUrl)
                        .createChooser();
                getActivity().startActivity(intent);
                break;
        }

        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    private void analyticsReportShare() {
        IAnalytics analytics = AnalyticsHelper.INSTANCE.getAnalytics();
        IAnalytics.IAnalyticsInfo info = analytics.getInfo();
        // For example, product "Lamp" with id "123" is reported as "PDP: Share: Lamp (123)".
        analytics.firePageView(String.format("PDP: Share: %s (%s)", info.getCurrentProductName(), info.getCurrentProductId()),
                info.getCurrentCategoryId(), new String[] {"mobile"});
    }

    private String getProductName() {
        return getStrArg(ArgProductName);
    }

    private String getProductId() {
        return getStrArg(ArgProductId);
    }

    private String getStrArg(String argName) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key and missing arguments both give "".
            return bundle.getString(argName, "");
        }

        return "";
    }

    /**
     * Shows the web view's loading state, then sends the basket update. On success it reports the
     * purchase in GBP at the loaded product's current price (none before the product has reached
     * this screen), shows a toast and asks the basket to refresh. On failure it hands the response
     * to BasketEventDispatcher.
     */
    private void onAddToBasket(final String productId, final int quantity) {
        final CordovaWebViewWrapper baseWebViewController = cordovaWebViewWrapper == null ? null : cordovaWebViewWrapper.get();
        // Each callback below calls handleLoaded, which ends this loading state on both success
        // and error.
        baseWebViewController.startLoading();

        final JSONObject updateBasketPayload = BasketRequest.getUpdateBasketPayload(productId, quantity);

        BasketRequest
                .createAddToBasketRequest(getActivity(), updateBasketPayload,
                                          new OnResponseListener<BasketListerResponse>() {
                                              @Override
                                              public void onResponse(BasketListerResponse response) {
                                                  CharSequence fragmentTitle = ProductDetailFragment.this.getTitle();
                                                  // A null title is reported as "".
                                                  String title = fragmentTitle == null ? "" : fragmentTitle.toString();

                                                  IAnalytics analytics = AnalyticsHelper.INSTANCE.getAnalytics();
                                                  IAnalytics.IAnalyticsInfo analyticsInfo = analytics.getInfo();
                                                  // The price is null when no product response has
                                                  // been parsed yet.
                                                  fireShopAction5(productId, title, String.valueOf(quantity), productDetails == null ? null : productDetails.getCurrentPrice(), "GBP", analyticsInfo.getCurrentCategoryId(), null);

                                                  baseWebViewController.handleLoaded();

                                                  EventBus eventBus = EventBus.getDefault();
                                                  eventBus.post(new OnEventToastMessage(mContext.getString(R.string.basket_product_added)));
                                                  eventBus.post(new OnEventRefreshBasket());
                                              }

                                              @Override
                                              public void onError(BasketListerResponse response) {
                                                  baseWebViewController.handleLoaded();
                                                  BasketEventDispatcher dispatcher;
                                                  if (productDetails != null) {
                                                      // The loaded product's max quantity and name go to
                                                      // the dispatcher; without a product, the no-argument
                                                      // constructor is used.
                                                      dispatcher = new BasketEventDispatcher(productDetails.getMaxQuantity(), productDetails.getName());
                                                  } else {
                                                      dispatcher = new BasketEventDispatcher();
                                                  }
                                                  // "updateBasket" names the operation whose response
                                                  // is being dispatched.
                                                  dispatcher.dispatchEvent(response, "updateBasket");
                                              }
                                          });
    }

    /**
     * Expects a JSON array whose first element has the shape {"ProductList":{"Product":[{...}]}}.
     * Only the first product is read. Any parse failure clears the product and puts the web view
     * into its error state.
     */
    private void onHandleXplatformResponse(String rawArgs) {
        try {
            // A new Product replaces the old one before parsing, and the catch sets it to null, so
            // a failed parse never leaves stale details.
            productDetails = new Product();

            JSONObject jsonObjectRequest = new JSONArray(rawArgs).getJSONObject(0);
            JSONObject jsonObjectProduct = jsonObjectRequest.getJSONObject("ProductList");
            JSONObject jo = jsonObjectProduct.getJSONArray("Product").getJSONObject(0);
            productDetails.init(jo);

            shareUrl = productDetails.getWebsite();

            // Menu and title changes are posted with runOnUiThread because this method runs from
            // an EventBus handler rather than a UI callback.
            if(shareUrl != null && !shareUrl.equals(""))
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        shareItem.setEnabled(true);
                    }
                });
            // The product name becomes the screen title only when the fragment has no title of its
            // own.
            if(getTitle() == null || getTitle().equals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        fragmentController.setScreenTitle(productDetails.getName());
                    }
                });
            }

            analyticsReportPDP(productDetails.getName(), productDetails.getId(), productDetails.getCategoryId());
            // Loading is ended on fragmentController's web view controller, while the error path
            // uses this fragment's own wrapper.
            fragmentController.getWebViewController().handleLoaded();

        } catch (Exception e) {
            productDetails = null;
            CordovaWebViewWrapper baseWebViewController = cordovaWebViewWrapper == null ? null : cordovaWebViewWrapper.get();
            baseWebViewController.handleError();
        }
    }

    /**
     * Guards analyticsReportPDP so that page and product views fire only once per fragment
     * instance, even when several responses arrive.
     */
    private boolean reportedToCoremetrics = false;

    private void analyticsReportPDP(String productName, String productId, String categoryId) {
        if (!reportedToCoremetrics) {
            reportedToCoremetrics = true;

            IAnalytics analytics = AnalyticsHelper.INSTANCE.getAnalytics();
            analytics.firePageView(String.format("PDP: %s (%s)", productName, productId),
                                   categoryId, new String[] {"mobile"});
            analytics.fireProductView(String.format("PDP: %s (%s)", productName, productId),
                                      productId, productName, categoryId, new String[] {"mobile"});
        }
    }

    /**
     * EventBus picks each onEvent overload by the event's type.
     */
    public void onEvent(OnEventAddToBasket event) {
        onAddToBasket(event.getProductId(), event.getQuantity());
    }

    public void onEvent(OnEventErrorBasketOverstocked event) {
        // The message is formatted with the event's quantity and product name, in that order.
        String errorMessage = getActivity().getString(R.string.error_basket_quantity_changed_error,
                                                      event.getQuantity(),
                                                      event.getProductName());
        EventBus.getDefault().post(new OnEventToastMessage(errorMessage));
    }

    public void onEvent(OnEventErrorBasket event) {
        String errorMessage = event.getMessage();
        EventBus.getDefault().post(new OnEventToastMessage(errorMessage));
    }

    public void onEvent(OnEventXplatformResponse event) {
        // An empty "[]" response is skipped; parsing it would fail at getJSONObject(0) and switch
        // the web view to its error state.
        if (!event.getRawArgs().equals("[]")) {
            onHandleXplatformResponse(event.getRawArgs());
        }
    }

    /**
     * Error responses are received but not acted on.
     */
    public void onEvent(OnEventXplatformResponseError event) {
    }
}
