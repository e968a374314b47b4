package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import uk.co.galravo.homebaseapp.controllers.IEspotActionController;
import uk.co.galravo.homebaseapp.controllers.IProductSearchController;
import uk.co.galravo.homebaseapp.controllers.ISearchController;
import uk.co.galravo.homebaseapp.controllers.IWebViewController;
import uk.co.galravo.homebaseapp.model.category.Category;
import uk.co.galravo.homebaseapp.model.location.Store;
import uk.co.galravo.homebaseapp.model.media.AssociatedMedia;
import uk.co.galravo.homebaseapp.model.product.Product;

/**
 * Controls navigation and user interaction between fragments.
 */
public interface IFragmentController {

  /**
   * 
   * @param callback
   */
  void registerBackPressedCallback(IBackPressedCallback callback);

  /**
   * HomeFragment calls handleLoaded on this for every xplatform espot response.
   */
  IWebViewController getWebViewController();

  ISearchController getSearchController();

  IProductSearchController getProductSearchController();

  IEspotActionController getEspotActionController();

  /**
   * The activity that hosts the controlled fragments.
   */
  Activity getActivity();

  void onBackPressed();

  /**
   * Pop a fragment
   */
  void popFragment();

  /**
   * 
   * @param tag
   */
  void popInclusiveTag(String tag);

  /**
   * Push a fragment onto the back stack
   * 
   * @param fragment
   *          A {@link BaseFragment} to add onto the back stack
   */
  void pushFragmentWithAnimation(final BaseFragment fragment);

  /**
   * 
   * @param tag
   */
  Fragment findFragmentByTag(String tag);

  FragmentTransaction beginTransaction();

  /**
   * Whether the fragment back stack is empty
   * 
   * @return a boolean.
   */
  boolean isFragmentBackstackEmpty();

  /**
   * Set the basket count on the button
   * 
   * @param count
   *          number of items.
   */
  void setBasketCount(int count);

  /**
   * Set title of screen
   * 
   * @param title
   *          string.
   */
  void setScreenTitle(CharSequence title);

  /**
   * 
   * @param payload
   * @param totalResults
   * @param products
   * @param categoryId
   */
  void receivedProductList(String payload, int totalResults, ArrayList<Product> products, String categoryId);

  /**
   * 
   * @param productId
   * @param productName
   */
  void productDetailsSelected(String productId, String productName);

  /**
   * 
   * @param categories
   */
  void receivedSubcategoryList(ArrayList<Category> categories);

  /**
   * 
   * @param categoryId
   * @param categoryName
   */
  void productCategorySelected(String categoryId, String categoryName);
  
  /**
   * 
   * @param payload
   * @param categoryId
   * @param categoryName
   * @param totalResults
   * @param products
   * @param sortValue
   * @param defaultSize
   */
  void receivedRefinedProductList(String payload, String categoryId, String categoryName, 
      int totalResults, ArrayList<Product> products, String sortValue, String defaultSize);

  /**
   * 
   * @param espotId
   * @param encodedKeyword
   */
  void launchEspotSearch(String espotId, String encodedKeyword);

  void closeDrawer();

  void storeLocatorSelected();

  void homeSelected();

  void browseSelected();

  void moreSelected();

  /**
   * 
   * @param store
   * @param storeId
   * @param storeName
   */
  void storeDetailsSelected(Store store, String storeId, String storeName);

  void basketSelected();

  void myAccountSelected();

  void developSelected();

  /**
   * 
   * @param loginType
   */
  void launchRegistration(int loginType);

  /**
   * 
   * @param url
   */
  void launchBrowser(String url);

  int getMenuSelectedItem();

  /**
   * 
   * @param position
   */
  boolean setMenuSelectedItem(int position);

  /**
   * Are we doing a end to end registration
   * 
   * @return a boolean.
   */
  boolean isRegisterAuthentication();

  /**
   * Setup if we are to do a end to end registration
   * 
   * @param registerAuthentication
   *          a boolean.
   */
  void setRegisterAuthentication(boolean registerAuthentication);

  /**
   * 
   * @param media
   */
  void receivedProductMedia(AssociatedMedia media);

  /**
   * 
   * @param productId
   * @param screenProductReviews
   */
  void productReviewsSelected(String productId, String screenProductReviews);

  /**
   * Get the current category Id where they may have started browsing from the Home Screen Categories
   * @return a String.
   */
  String getCurrentCategoryId();

  /**
   * We may want to check what the current product is for things like ratings and reviews
   * @return a String.
   */
  String getCurrentProductId();
  
  
  /**
   * Update the menu in the current view if there is one
   */
  void updateMenu();

  /**
   * Set a task to run when the drawer closes
   * @param runnable a Runnable Object
   */
  void setOnDrawerClosedTask(Runnable runnable);

  void launchCheckout();
  
  /**
   * 
   * @param position
   */
  void updateMenuSelectedItem(int position);

  void refreshBasket();

  boolean isDrawerOpened();

  String getCurrentCategoryWebId();
  
  /**
   * 
   * @param error
   */
  void handleErrorDuringLoad(String error);

  void loginComplete();

  void loginNotCompleted();

  void logoutComplete();
  
  /**
   * 
   * @param bmps
   */
  void launch360Media(List<Bitmap> bmps);
  
  /**
   * Navigate to the CurrentStoreStockSearch
   * @param productId
   */
  void stockSearchByStoreLocator(String productId);

  void signInToRegistrationSelected();
  
  /**
   * 
   * Creates on FragmentWebView where the controller is not needed for communication between JS and Native
   * 
   * @param url
   * @param fragmentName
   */
  void launchWebView(String url, String fragmentName);
  
  /**
   * 
   * Creates on FragmentWebView where the controller is needed for communication between JS and Native
   * 
   * @param url
   * @param fragmentName
   * @param observer
   */
  void launchWebView(String url, String fragmentName, FragmentWebView.IWebClientObserver observer);
  
  /**
   * 
   * @interface IBackPressedCallback
   */
  public interface IBackPressedCallback {
    /**
     * Callback when back is pressed on the main activity.
     * Needs to be registered with the controller.
     */
    boolean onBackPressed();
  }
}
