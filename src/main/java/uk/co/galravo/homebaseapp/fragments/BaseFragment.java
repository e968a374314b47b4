/*
 * Base for the app's fragments: while attached it binds to the host activity as an
 * IFragmentController and pushes the "title" argument to the screen title on attach and on resume.
 * It sets a flag on destruction and forwards analytics events to the shared analytics helper.
 * Subclasses may override getName and startDataSourceRequest, which do nothing here.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.worklight.wlclient.api.WLProcedureInvocationData;

import uk.co.galravo.homebaseapp.util.AnalyticsHelper;

/**
 * Common base class for all the fragment classes
 * 
 */
public class BaseFragment extends Fragment {

    /**
     * Argument key for the CharSequence title read by getTitle.
     */
    public static final String ArgTitle = "title";
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    protected IFragmentController fragmentController;

    protected boolean detached; // set once the fragment has been destroyed

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement IFragmentController; any other host fails at attach
        // time.
        if (!(activity instanceof IFragmentController)) {
            throw new ClassCastException(activity.toString() + " must implemenet IFragmentControler");
        }

        fragmentController = (IFragmentController) activity;

        CharSequence title = getTitle();
        if (title != null) {
            fragmentController.setScreenTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied again on resume so the title is restored each time this fragment resumes.
        CharSequence title = getTitle();
        if (title != null) {
            fragmentController.setScreenTitle(title);
        }
    }

    @Override
    public void onDestroy() {
        // Nothing in this class resets the flag once it is set.
        detached = true;
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentController = null;
    }



    protected CharSequence getTitle() {
        Bundle args = getArguments();
        // Null when there are no arguments or no title entry; callers then leave the screen title
        // unchanged.
        return args == null ? null : args.getCharSequence(ArgTitle);
    }

    protected void startDataSourceRequest(WLProcedureInvocationData invocationData) {
    }

    /*
     * Override me
     */
    public String getName(){
        return null;
    }


        public void firePageView(String pageId, String category, String[] ignoreListAttrs){
           // Each fire method hands its arguments to the analytics object from
           // AnalyticsHelper.INSTANCE, passing ignoreListAttrs through unchanged.
           AnalyticsHelper.INSTANCE.getAnalytics().firePageView(pageId, category, ignoreListAttrs);
        }

        public void firePageView(String pageId, String category, String searchTerm, int searchResultCount, String[] ignoreListAttrs){
           AnalyticsHelper.INSTANCE.getAnalytics().firePageView(pageId, category, searchTerm, searchResultCount, ignoreListAttrs);
        }

        public void fireProductView(String pageId, String productId, String productName, String currencyCode, String[] ignoreListAttrs){
        AnalyticsHelper.INSTANCE.getAnalytics().fireProductView(pageId, productId, productName, currencyCode,ignoreListAttrs);
        }

        public void fireShopAction5(String productId, String productName, String quantity, String basePrice, String currencyCode, String categoryId,
                                       String[] ignoreListAttrs){
        AnalyticsHelper.INSTANCE.getAnalytics().fireShopAction5(productId, productName, quantity,basePrice, currencyCode, categoryId, ignoreListAttrs);
        }

        public void fireElement(String elementName, String elementType, String[] ignoreListAttrs){
        // elementType is passed ahead of elementName in the forwarded call.
        AnalyticsHelper.INSTANCE.getAnalytics().fireElement(elementType, elementName, ignoreListAttrs);
        }

        public void fireRegistration(String customerId, String email, String venueId, String result, String postalCode, String[] ignoreListAttrs){
        // Only customerId, email and postalCode are forwarded; venueId and result are not passed
        // on.
        AnalyticsHelper.INSTANCE.getAnalytics().fireRegistration(customerId, email, postalCode, ignoreListAttrs);
        }
}
