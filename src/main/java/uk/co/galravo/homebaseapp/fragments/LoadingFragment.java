/*
 * Loads the category named in the fragment's arguments and passes the result to the fragment
 * controller. A subcategory list or a product list is sent, each after a page view built from the
 * current analytics info. While it loads, the view swallows all touches and LoaderUIManager shows
 * progress. Retry reruns startDataSourceRequest. onStart registers on EventBus and sends the
 * request only if none has been sent. Category error events show the loader's error message on the
 * UI thread. onDetach and handleResponse share one lock, so a response arriving after detach is
 * ignored.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.analytics.IAnalytics;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorCategory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.CategoryRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Utils;

public class LoadingFragment extends BaseFragment {

  private LoaderUIManager loaderManager;

  private String mCategoryId;
  private boolean mDetached;
  /**
   * Set when a request starts and never cleared, so a later onStart does not resend. Retry still
   * sends a new request.
   */
  private boolean mRequestSent;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.loading_fragment, null);

    // Loader Management
    loaderManager = new LoaderUIManager(v, new LoaderUIManager.ILoaderUIManagerCallback() {
      @Override
      public void tryAgain() {
        startDataSourceRequest();
      }
    });
    
    // Consume all touch events
    v.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch, so the views beneath get none while loading.
        return true;
      }
    });

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();

    EventBus.getDefault().register(this);
    if (!mRequestSent) {
      startDataSourceRequest();
    }
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  public void startDataSourceRequest() {
    mRequestSent = true;
    loaderManager.startLoading(getActivity());
    
    // The argument key itself is a string resource.
    mCategoryId = getArguments().getString(
        getString(R.string.bundle_argument_categoryId));

    try {
      // If the argument is missing, toUpperCase throws, the catch ignores it, and mCategoryId
      // stays null.
      mCategoryId = mCategoryId.toUpperCase();
    } catch (Exception e) {
      
    }

    CategoryRequest.createCategorySelectedRequest(getActivity(), mCategoryId,
        new OnResponseListener<ProductListerResponse>() {
          @Override
          public void onResponse(ProductListerResponse response) {
              handleResponse(response);
          }

          @Override
          public void onError(ProductListerResponse response) {
            EventDispatcherFactory.route(EventErrorContext.CATEGORY).
              dispatchEvent(response, "getChildren");
          }
        });
  }

  @Override
  public synchronized void onDetach() {
    super.onDetach();
    // Synchronized with handleResponse, so the flag cannot change partway through handling a
    // response.
    mDetached = true;
  }

  private synchronized void handleResponse(ProductListerResponse response) {
    if (!mDetached) {
      if (response != null) {
        // Analytics info comes from here
        IAnalytics.IAnalyticsInfo info = AnalyticsHelper.INSTANCE.getAnalytics().getInfo();
        // A Categories response goes to receivedSubcategoryList. Every other response type is
        // treated as a product list.
        if (response.getResponseType() == ProductListerResponse.ResponseType.Categories) {
  
          firePageView(
              "Category: " + info.getCurrentCategoryName(),
              info.getCurrentCategoryId(), new String [] { "mobile" });

          fragmentController
            .receivedSubcategoryList(response.getCategories());
        } else {
          firePageView(
              "Product List: " + info.getCurrentCategoryName(),
              info.getCurrentCategoryId(), new String [] { "mobile" });
          // The raw response is rewritten with the category id, the "Relevance" sort value and the
          // page size before it is passed on with the total count and products.
          fragmentController.receivedProductList(Utils.modifyRefinePayload(
              response.getResponse(), null, mCategoryId.toString(), null, null,
              Utils.getSortValue("Relevance"), Utils.getPageSize()), response.getTotalResults(),
              response.getProducts(), mCategoryId.toString());
        }
      } else {
        // A null response is routed the same way as onError, to the CATEGORY dispatcher tagged
        // "getChildren".
        EventDispatcherFactory.route(EventErrorContext.CATEGORY).
          dispatchEvent(response, "getChildren");
      }
    }
  }

  /**
   * <p>
   * On Error Category event handler
   * </p>
   * 
   * @param ev
   */
  public void onEvent(final OnEventErrorCategory ev) {
    // The error is posted to the UI thread because the loader changes views and the event may
    // arrive on another thread.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loaderManager.error(getActivity(), ev.getMessage());  
      }
    });
  }
}
