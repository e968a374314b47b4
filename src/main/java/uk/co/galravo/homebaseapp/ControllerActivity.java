/*
 * Runs the app's screen navigation inside one placeholder container, using the fragment back
 * stack. Each screen request builds a fragment, fills a Bundle with a title and data, and either
 * stacks it on top or first clears the whole stack for the top-level drawer sections. A category
 * load shows a temporary loading fragment, which a received-data callback or an error then swaps
 * out. Screens that need a login store a deferred action in loginSuccess and push a login screen;
 * loginComplete runs that action once. Back presses go first to a weakly held fragment callback,
 * then to the stack rules in handleFragmentStack.
 */
package uk.co.galravo.homebaseapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.galravo.homebaseapp.analytics.IAnalytics;
import uk.co.galravo.homebaseapp.controllers.EspotActionController;
import uk.co.galravo.homebaseapp.controllers.IEspotActionController;
import uk.co.galravo.homebaseapp.controllers.IProductSearchController;
import uk.co.galravo.homebaseapp.controllers.ISearchController;
import uk.co.galravo.homebaseapp.controllers.IWebViewController;
import uk.co.galravo.homebaseapp.controllers.ProductSearchController;
import uk.co.galravo.homebaseapp.controllers.SearchController;
import uk.co.galravo.homebaseapp.controllers.WebViewController;
import uk.co.galravo.homebaseapp.fragments.BaseFragment;
import uk.co.galravo.homebaseapp.fragments.BasketFragment;
import uk.co.galravo.homebaseapp.fragments.BuildVersionFragment;
import uk.co.galravo.homebaseapp.fragments.CategoryListerFragment;
import uk.co.galravo.homebaseapp.fragments.CheckoutFragment;
import uk.co.galravo.homebaseapp.fragments.EspotSearchLoadingFragment;
import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.HomeFragment;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.fragments.Image360Fragment;
import uk.co.galravo.homebaseapp.fragments.LoadingFragment;
import uk.co.galravo.homebaseapp.fragments.LoginFragment;
import uk.co.galravo.homebaseapp.fragments.LogoutFragment;
import uk.co.galravo.homebaseapp.fragments.MediaGalleryFragment;
import uk.co.galravo.homebaseapp.fragments.MoreFragment;
import uk.co.galravo.homebaseapp.fragments.MyAccountFragment;
import uk.co.galravo.homebaseapp.fragments.ProductDetailFragment;
import uk.co.galravo.homebaseapp.fragments.ProductListerFragment;
import uk.co.galravo.homebaseapp.fragments.ProductReviewsFragment;
import uk.co.galravo.homebaseapp.fragments.RegisterFragment;
import uk.co.galravo.homebaseapp.fragments.RegistrationCompleteFragment;
import uk.co.galravo.homebaseapp.fragments.RegistrationFragment;
import uk.co.galravo.homebaseapp.fragments.SearchResultsFragment;
import uk.co.galravo.homebaseapp.fragments.StoreDetailFragment;
import uk.co.galravo.homebaseapp.fragments.StoreLocatorFragment;
import uk.co.galravo.homebaseapp.fragments.SubCategoryListerFragment;
import uk.co.galravo.homebaseapp.model.category.Category;
import uk.co.galravo.homebaseapp.model.location.Store;
import uk.co.galravo.homebaseapp.model.media.AssociatedMedia;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.rec.RecommendedProductsService;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Constants.MenuSections;
import uk.co.galravo.homebaseapp.util.EspotObserver;

/**
 * Abstract base that a concrete activity extends; every navigation request from fragments lands
 * here through IFragmentController.
 */
abstract class ControllerActivity extends BaseActivity implements
		IFragmentController {

	/**
	 * Starts at -1, so the first setMenuSelectedItem call with any other value counts as a change.
	 */
	protected int menuSelectedItem = -1;

	/**
	 * Held weakly so that registering a fragment's handler does not keep that fragment alive after
	 * it leaves the screen.
	 */
	private WeakReference<IBackPressedCallback> mBackPressedCallback;
	private EspotActionController espotActionController;
	private SearchController searchController;
	private ProductSearchController productSearchController;
	private WebViewController webViewController;
	private String mCurrentCategoryName;
	private String mCurrentCategoryId;
	private String mCurrentCategoryWebId;
	private String mProductIdSelected;

	/**
	 * Deferred action to run once after the next successful login; launchCheckout and
	 * myAccountSelected set it, and loginNotCompleted clears it.
	 */
	private Runnable loginSuccess;
	/**
	 * Volatile because the dismiss listener resets it outside the synchronized block in
	 * launchBrowser, and the next check must see that write.
	 */
	private volatile boolean canOpenLaunchBrowser = true;
	private boolean isRegisterAuthentication = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void popInclusiveTag(String aTag) {
		getFragmentManager().popBackStackImmediate(aTag,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ISearchController getSearchController() {

		// Created on first request and reused afterwards; the same lazy pattern is used by the
		// three getters below, none of them synchronized.
		searchController = searchController != null ? searchController
				: new SearchController(this);

		return searchController;
	}

	@Override
	public IEspotActionController getEspotActionController() {

		espotActionController = espotActionController != null ? espotActionController
				: new EspotActionController(this);

		return espotActionController;
	}

	@Override
	public IProductSearchController getProductSearchController() {

		productSearchController = productSearchController != null ? productSearchController
				: new ProductSearchController(this);

		return productSearchController;
	}

	@Override
	public IWebViewController getWebViewController() {

		webViewController = webViewController != null ? webViewController
				: new WebViewController();

		return webViewController;
	}

	@Override
	public void pushFragmentWithAnimation(BaseFragment fragment) {
		addFragmentToLayout(fragment);
	}

	@Override
	public void popFragment() {
		getFragmentManager().popBackStack();
	}

	@Override
	public Fragment findFragmentByTag(String tag) {
		return getFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public FragmentTransaction beginTransaction() {
		return getFragmentManager().beginTransaction();
	}

	@Override
	public void handleErrorDuringLoad(final String aError) {
		// Posted to the UI thread so a loader can report failure from a worker thread while the
		// fragment transaction still runs on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeLoadingFragmentWithError(aError);
			}
		});
	}

	@Override
	public void launch360Media(List<Bitmap> bmps) {
		BaseFragment fragment = new Image360Fragment(bmps);
		addFragmentToLayout(fragment);
	}

	@Override
	public void stockSearchByStoreLocator(String product_id) {
		// Only opens the locator when Play services pass the check; otherwise
		// playServicesAvailable has already shown a toast.
		if (playServicesAvailable()) {
			Bundle bundle = new Bundle();
			bundle.putCharSequence("title",
					getString(R.string.title_check_stock_store_locator));
			bundle.putCharSequence("ProductId", product_id);
			StoreLocatorFragment fragment = new StoreLocatorFragment();
			fragment.setArguments(bundle);
			// Pushed on top of the current product screen rather than clearing the stack, unlike
			// storeLocatorSelected, so back returns to the product.
			addFragmentToLayout(fragment);
		}

	}

	@Override
	public int getMenuSelectedItem() {

		return menuSelectedItem;
	}

	@Override
	public boolean setMenuSelectedItem(int newMenuSelectedItem) {
		// Returns true when the selection changed or for the sign-in entry, and false only when
		// the same item is chosen again. Example: current 2, new 2 gives false; new 3 stores 3 and
		// gives true.
		boolean ret = true;
		// The sign-in entry (6) never becomes the selected menu item
		if (newMenuSelectedItem != MenuSections.DRAWER_OPTION_SIGN_IN_OUT) {
			if (menuSelectedItem != newMenuSelectedItem) {
				menuSelectedItem = newMenuSelectedItem;

			} else {
				ret = false;
			}
		}

		return ret;
	}

	@Override
	public void homeSelected() {

		AnalyticsHelper.INSTANCE.getAnalytics().firePageView("Home Page",
				"BROWSE", null);
		IAnalytics.IAnalyticsInfo info = AnalyticsHelper.INSTANCE.getAnalytics().getInfo();
		// Clears the category that analytics reports, since the home page belongs to no category.
		info.setCurrentCategory(null, null);
		HomeFragment fragment = new HomeFragment();

		Bundle bundle = new Bundle();
		bundle.putCharSequence("title", getString(R.string.title_home));
		fragment.setArguments(bundle);

		// Top-level sections empty the back stack first, so back from here reaches
		// handleFragmentStack's single-entry rule.
		addFragmentToLayoutPoppingStack(fragment);
		updateMenuSelectedItem(MenuSections.DRAWER_OPTION_HOME);

	}

	@Override
	public void browseSelected() {

		AnalyticsHelper.INSTANCE.getAnalytics().firePageView("Worlds",
				"BROWSE", new String[] { "mobile" });

		BaseFragment fragment = new CategoryListerFragment();
		Bundle bundle = new Bundle();

		bundle.putCharSequence("title",
				getString(R.string.title_browse));
		fragment.setArguments(bundle);
		addFragmentToLayoutPoppingStack(fragment);
		updateMenuSelectedItem(MenuSections.DRAWER_OPTION_BROWSE);
	}

	@Override
	public void storeLocatorSelected() {

		if (playServicesAvailable()) {
			StoreLocatorFragment fragment = new StoreLocatorFragment();

			Bundle bundle = new Bundle();

			bundle.putCharSequence("title",
					getString(R.string.title_store_locator));
			fragment.setArguments(bundle);
			addFragmentToLayoutPoppingStack(fragment);
			updateMenuSelectedItem(MenuSections.DRAWER_OPTION_STORE_LOCATOR);
		}
	}

	/*
	 * Method checks for the availability of the Google Play Services
	 */
	private boolean playServicesAvailable() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		// Returns false only for a failing code that Play services marks user-recoverable, after
		// showing a long toast; a failing code that is not recoverable falls through and returns
		// true.
		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// Notifies the user of the problem
				if (resultCode == ConnectionResult.SERVICE_INVALID) {

					Toast.makeText(this, R.string.store_locator_play_services_error, Toast.LENGTH_LONG).show();

				} else {

					Toast.makeText(this, R.string.store_locator_play_services_error, Toast.LENGTH_LONG).show();

				}

				return false;
			}
		}

		return true;
	}

	@Override
	public void basketSelected() {

		AnalyticsHelper.INSTANCE.getAnalytics().firePageView(
				"Basket: Preview", "BASKET", null);

		BaseFragment fragment = new BasketFragment();

		Bundle bundle = new Bundle();

		bundle.putCharSequence("title", getString(R.string.title_basket));

		fragment.setArguments(bundle);
		addFragmentToLayoutPoppingStack(fragment);
		updateMenuSelectedItem(MenuSections.DRAWER_OPTION_BASKET);
	}

	@Override
	public void moreSelected() {

		AnalyticsHelper.INSTANCE.getAnalytics().firePageView("More Menu",
				"STATIC", null);

		BaseFragment fragment = new MoreFragment();

		Bundle bundle = new Bundle();
		bundle.putCharSequence("title", getString(R.string.title_more));
		fragment.setArguments(bundle);
		addFragmentToLayoutPoppingStack(fragment);
		updateMenuSelectedItem(MenuSections.DRAWER_OPTION_MORE);
	}

	@Override
	public void developSelected() {
		// Pushed without clearing the stack, yet it still updates the menu selection.
		BaseFragment fragment = new BuildVersionFragment();

		addFragmentToLayout(fragment);
		updateMenuSelectedItem(MenuSections.DRAWER_OPTION_DEVELOP);
	}

	@Override
	public void myAccountSelected() {

		// The selection is updated before the early return, so it changes even when a login screen
		// is already showing.
		updateMenuSelectedItem(MenuSections.DRAWER_OPTION_MY_ACCOUNT);
		try {
			// Back-stack names are the tags that addFragmentToLayout stores from
			// fragment.getName(). An empty stack makes the index -1 and a null name makes equals
			// fail; both throw, and the empty catch lets the flow continue.
			if (getFragmentManager()
					.getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1)
					.getName().equals("LoginFragment")) {
				return;
			}
		} catch (Exception e) {
		}
		// Deferred until loginComplete; it clears the stack and shows the account screen only
		// after authentication succeeds.
		loginSuccess = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseFragment fragment = new MyAccountFragment();
						Bundle bundle = new Bundle();
						bundle.putCharSequence(
								"title",
								getString(R.string.more_my_account));

						fragment.setArguments(bundle);
						addFragmentToLayoutPoppingStack(fragment);
					}
				});
			}
		};
		// Drops the current top entry so the login screen replaces it instead of stacking above
		// it.
		getFragmentManager().popBackStack();
		pushFragmentWithAnimation(new LoginFragment());
	}

	protected void signInOrOutSelected() {
		try {
			if (getFragmentManager()
					.getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1)
					.getName().equals("LoginFragment")) {
				return;
			}
		} catch (Exception e) {
		}

		// Removes any login entry deeper in the stack, inclusive, before a fresh login or logout
		// screen is pushed.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ControllerActivity.this.getFragmentManager().popBackStack("LoginFragment",
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		AuthenticationManager authManager = WorklightRequestManager
				.getInstance().getAuthenticationManager();
		// The login state picks the screen: a signed-in user gets the logout fragment, anyone else
		// the login fragment.
		pushFragmentWithAnimation(authManager.isLoggedIn(ControllerActivity.this) ? new LogoutFragment()
				: new LoginFragment());
		updateMenuSelectedItem(MenuSections.DRAWER_OPTION_SIGN_IN_OUT);
	}

	@Override
	public void storeDetailsSelected(Store store, String name, String location) {
		StoreDetailFragment fragment = new StoreDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(getString(R.string.bundle_argument_store), store);
		bundle.putCharSequence("title", name);
		bundle.putCharSequence(
				getString(R.string.bundle_argument_storelocation_location),
				location);
		fragment.setArguments(bundle);
		addFragmentToLayout(fragment);
	}

	@Override
	public void productDetailsSelected(String productId, String productName) {

		ProductDetailFragment fragment = new ProductDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		bundle.putString("productName", productName);
		bundle.putCharSequence("title", productName);

		fragment.setArguments(bundle);

		addFragmentToLayout(fragment);
	}

	@Override
	public void productReviewsSelected(String productId, String productName) {

		ProductReviewsFragment fragment = new ProductReviewsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		bundle.putString("productName", productName);
		bundle.putCharSequence(
				"title",
				getResources()
						.getString(R.string.customer_reviews));

		fragment.setArguments(bundle);

		addFragmentToLayout(fragment);

		IAnalytics.IAnalyticsInfo info = AnalyticsHelper.INSTANCE.getAnalytics().getInfo();
		// Page name is built from the analytics info's current product. Example: name "Lamp" and
		// id "123" give "PDP: Reviews: Lamp (123)", reported under the current category id.
		AnalyticsHelper.INSTANCE.getAnalytics().firePageView(
				String.format("PDP: Reviews: %s (%s)",
						info.getCurrentProductName(), info.getCurrentProductId()),
				info.getCurrentCategoryId(), new String[] { "mobile" });

	}

	@Override
	public void signInToRegistrationSelected() {

		RegisterFragment fragment = new RegisterFragment();

		addFragmentToLayout(fragment);
		// The analytics label depends on where the user came from: the basket section is reported
		// as checkout registration, and any other section as account registration.
		if (getMenuSelectedItem() != MenuSections.DRAWER_OPTION_BASKET) {
			AnalyticsHelper.INSTANCE.getAnalytics().firePageView(
					"My Account : Registration", "ACCOUNT",
					new String[] { "mobile" });
		} else {

			AnalyticsHelper.INSTANCE.getAnalytics().firePageView(
					"Checkout : Registration", "CHECKOUT",
					new String[] { "mobile" });
		}

	}

	@Override
	public void productCategorySelected(String categoryName, String categoryId) {

		// Notifies the recommendation service of the viewed category before loading starts.
		RecommendedProductsService.firePlacementViewCategory(categoryId);

		// Kept so receivedProductList and receivedSubcategoryList can title the screen that
		// replaces the loading fragment.
		mCurrentCategoryName = categoryName;
		mCurrentCategoryId = categoryId;
		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.bundle_argument_categoryId),
				categoryId);

		LoadingFragment currentFragment = new LoadingFragment();
		currentFragment.setArguments(bundle);
		// Added over the current screen, not replacing it; replaceLoadingFragment or
		// removeLoadingFragmentWithError later pops this entry.
		addLoadingFragment(currentFragment);
	}

	@Override
	public void receivedProductList(String aRefineState, int aTotalResults,
			ArrayList<Product> aData, String aCatId) {

		BaseFragment fragment = new ProductListerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("TotalResults", aTotalResults);
		bundle.putCharSequence("title", mCurrentCategoryName);
		bundle.putString("catId", aCatId);
		bundle.putString("RefineState", aRefineState);
		bundle.putSerializable("Data", aData);
		fragment.setArguments(bundle);

		// Pops the loading entry from productCategorySelected before pushing the list, so back
		// skips the spinner.
		replaceLoadingFragment(fragment);
	}

	@Override
	public void receivedRefinedProductList(String aSearch, String aCatId,
			String aSortPreference, int aTotalResults,
			ArrayList<Product> aData, final String aTitle,
			String aRefineStateStr) {

		AnalyticsHelper.INSTANCE.getAnalytics().firePageView(
				"Search Successful: 1Refine", "SEARCH", null);

		Bundle bundle = new Bundle();
		bundle.putCharSequence("title", aTitle);
		bundle.putString("catId", aCatId);
		bundle.putInt("TotalResults", aTotalResults);
		bundle.putString("Search", aSearch);
		bundle.putString("SortPreference", aSortPreference);
		bundle.putSerializable("Data", aData);
		bundle.putString("RefineState", aRefineStateStr);
		BaseFragment fragment;
		// A null category id means a free-text search, shown as search results; any id shows a
		// category product list. Added without popping, because no loading entry precedes this
		// path.
		if (aCatId == null) {
			fragment = new SearchResultsFragment();
		} else {
			fragment = new ProductListerFragment();
		}

		fragment.setArguments(bundle);
		addFragmentToLayout(fragment);
	}

	@Override
	public void receivedSubcategoryList(ArrayList<Category> subcategoryList) {
		SubCategoryListerFragment subcatfragmentlist = new SubCategoryListerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("SubcatData", subcategoryList);
		// getCurrentCategoryName turns a null name into "", so the title argument is never null.
		bundle.putString("title", getCurrentCategoryName());
		bundle.putString("CategoryId", getCurrentCategoryId());
		subcatfragmentlist.setArguments(bundle);

		replaceLoadingFragment(subcatfragmentlist);

	}

	@Override
	public void receivedProductMedia(AssociatedMedia aMedia) {
		MediaGalleryFragment galleryFragment = new MediaGalleryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title",
				getString(R.string.title_gallery));
		bundle.putSerializable("media", aMedia);
		galleryFragment.setArguments(bundle);
		addFragmentToLayout(galleryFragment);

		IAnalytics.IAnalyticsInfo info = AnalyticsHelper.INSTANCE.getAnalytics().getInfo();
		AnalyticsHelper.INSTANCE.getAnalytics()
				.firePageView(
						String.format("PDP: Media Gallery: %s (%s)",
								info.getCurrentProductName(),
								info.getCurrentProductId()),
						info.getCurrentCategoryId(), new String[] { "mobile" });
	}

	@Override
	public void setScreenTitle(CharSequence title) {
		getActionBar().setTitle(title);
	}


	@Override
	public void launchRegistration(int Status) {
		Bundle bundle = new Bundle();
		// The int is boxed and stored as Serializable, so the receiving fragment must read it back
		// with getSerializable, not getInt.
		bundle.putSerializable("Status", Status);
		bundle.putSerializable("title",
				getString(R.string.registration));
		RegistrationFragment fragment = new RegistrationFragment();
		fragment.setArguments(bundle);
		addFragmentToLayout(fragment);
		AnalyticsHelper.INSTANCE.getAnalytics().firePageView(
				"My Account : Registration", "ACCOUNT",
				new String[] { "mobile" });
	}

	public void handleProductSearchResults(ArrayList<Product> results,
			String searchTerm) {
		// Ignores both arguments; it only pops the top back-stack entry.
		getFragmentManager().popBackStack();
	}

	@Override
	public void loginNotCompleted() {
		// Prevents a later, unrelated login from opening the abandoned checkout or account screen.
		loginSuccess = null;
	}

	@Override
	public void logoutComplete() {
		// Removes the logout screen and everything above it; if nothing is left, home is shown so
		// the container is never blank.
		popInclusiveTag("LogoutFragment");
		if (isFragmentBackstackEmpty()) {
			homeSelected();
		}
	}

	public void showRegistrationCompleted() {

		// Creating object of Registration Complete fragment.
		RegistrationCompleteFragment fragment = new RegistrationCompleteFragment();

		// Adding fragment to layout
		addFragmentToLayout(fragment);

	}

	@Override
	public void loginComplete() {

		// Runs on the UI thread because the back-stack changes and the deferred action must run
		// there. The order matters: pop the login screen first, so the deferred screen is pushed
		// onto the remaining stack, then run loginSuccess once and null it so it cannot repeat,
		// then refresh the basket.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popInclusiveTag("LoginFragment");
				if (isFragmentBackstackEmpty()) {
					homeSelected();
				}
				if (loginSuccess != null) {
					loginSuccess.run();
					loginSuccess = null;
				}
				refreshBasket();
			}
		});
	}

	@Override
	public void launchCheckout() {
		// Checkout is not opened directly; the login screen is pushed and the checkout fragment
		// appears only when loginComplete runs this action.
		loginSuccess = new Runnable() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseFragment fragment = new CheckoutFragment();

						Bundle bundle = new Bundle();
						bundle.putCharSequence("title",
								getString(R.string.title_checkout));
						fragment.setArguments(bundle);
						addFragmentToLayout(fragment);
					}
				});

			}
		};

		pushFragmentWithAnimation(new LoginFragment());

	}

	@Override
	public void launchWebView(String title, String url) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("LoadUrl", url);
		bundle.putSerializable("title", title);

		FragmentWebView webFrag = new FragmentWebView();
		// This overload always attaches an EspotObserver; the one below lets the caller supply its
		// own observer.
		webFrag.setWebClientObserver(new EspotObserver(this));
		webFrag.setArguments(bundle);
		addFragmentToLayout(webFrag);
	}

	@Override
	public void launchWebView(String title, String url,
			final FragmentWebView.IWebClientObserver aObserver) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("LoadUrl", url);
		bundle.putSerializable("title", title);

		FragmentWebView webFrag = new FragmentWebView();
		webFrag.setWebClientObserver(aObserver);
		webFrag.setArguments(bundle);
		addFragmentToLayout(webFrag);
	}

	private String getCurrentCategoryName() {
		return mCurrentCategoryName != null ? mCurrentCategoryName : "";
	}

	@Override
	public String getCurrentProductId() {
		return mProductIdSelected;
	}

	@Override
	public String getCurrentCategoryId() {
		// Returns "Search" when no category has been chosen, so callers always get a non-null
		// label.
		return mCurrentCategoryId != null ? mCurrentCategoryId : "Search";
	}

	@Override
	public String getCurrentCategoryWebId() {
		return mCurrentCategoryWebId;
	}


	protected void addFragmentToLayout(BaseFragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		/*
		 * Checks whether the backstack has elements in it or not. If it has
		 * elements it adds animation on to the fragment transaction
		 */
		if (fm.getBackStackEntryCount() > 0) {
			transaction.setCustomAnimations(R.anim.oa_slide_in_from_right,
					R.anim.fade_out, R.anim.fade_in,
					R.anim.oa_slide_out_to_right);
		}

		// Replace removes whatever is in the placeholder, including a loading fragment added with
		// add.
		transaction.replace(R.id.fragment_placeholder, fragment);

		// The tag stored here is what the "LoginFragment", "LogoutFragment" and "HomeFragment"
		// name checks in this class compare against.
		transaction.addToBackStack(fragment.getName());

		// Commits even after the state has been saved, so a callback arriving while the activity
		// is stopping does not throw; the transaction may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	public void addFragmentToLayoutPoppingStack(BaseFragment fragment) {
		if (fragment != null) {
			// Pops synchronously until popBackStackImmediate returns false, meaning the stack is
			// empty. A null fragment leaves the stack untouched.
			while (getFragmentManager().popBackStackImmediate())
				;

			addFragmentToLayout(fragment);
		}
	}

	protected void addLoadingFragment(BaseFragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		transaction.add(R.id.fragment_placeholder, fragment);
		// The unnamed entry lets a plain popBackStack remove exactly this loading screen.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	protected void replaceLoadingFragment(BaseFragment fragment) {
		// The pop is queued before the new transaction, so the loading entry is removed first and
		// the new screen takes its place.
		getFragmentManager().popBackStack();
		addFragmentToLayout(fragment);
	}

	protected void removeLoadingFragmentWithError(String aError) {
		getFragmentManager().popBackStack();

		Toast.makeText(this, aError, Toast.LENGTH_LONG).show();
	}

	protected void handleFragmentStack() {
		// One entry left: if it is home, the activity finishes; otherwise it is popped and home is
		// shown, so back always passes through home before exiting. With more entries only the top
		// one is popped.
		if (getFragmentManager().getBackStackEntryCount() == 1) {
			if (getFragmentManager().getBackStackEntryAt(0).getName() != null
					&& getFragmentManager().getBackStackEntryAt(0).getName()
							.equals("HomeFragment")) {
				super.finish();
			} else {
				getFragmentManager().popBackStack();
				homeSelected();
			}
		} else {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onBackPressed() {

		// The drawer is closed on every back press, whether or not a fragment consumes it.
		closeDrawer();

		boolean fragmentCallbackResult = false;

		// A collected referent reads as null and is treated as no callback.
		IBackPressedCallback fragmentCallback = mBackPressedCallback == null ? null
				: mBackPressedCallback.get();

		if (fragmentCallback != null) {
			fragmentCallbackResult = fragmentCallback.onBackPressed();
		}

		// A callback that returns true consumes the press, and the back stack is left alone.
		if (!fragmentCallbackResult) {
			handleFragmentStack();
		}
	}

	@Override
	public void registerBackPressedCallback(IBackPressedCallback aCallback) {
		// Passing null clears the registration; only the most recent callback is kept.
		mBackPressedCallback = aCallback == null ? null
				: new WeakReference<IBackPressedCallback>(aCallback);
	}


	@Override
	public void launchBrowser(final String url) {

		// The check and set are done together under the lock so two rapid calls cannot both open a
		// dialog; later calls return until the dialog is dismissed.
		synchronized (this) {
			if (!canOpenLaunchBrowser) {
				return;
			}
			canOpenLaunchBrowser = false;
		}

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setMessage(getString(R.string.dialog_launch_browser));

		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.dialog_launch_browser_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.dialog_launch_browser_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Action for 'NO' Button
					}
				});
		// Dismissal follows either button or a cancel, so the flag is always reset once the dialog
		// closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				canOpenLaunchBrowser = true;
			}
		});
		dialog.show();
	}

	@Override
	public void launchEspotSearch(String search, String searchParams) {

		Bundle bundle = new Bundle();
		bundle.putCharSequence("title", search);
		bundle.putString("ArgSearch", search);
		bundle.putString("ArgSearchParams", searchParams);
		BaseFragment fragment = new EspotSearchLoadingFragment();
		fragment.setArguments(bundle);

		// The loading fragment receives the search text and parameters and is pushed on top of the
		// current screen.
		addFragmentToLayout(fragment);

	}

	@Override
	public boolean isRegisterAuthentication() {
		return isRegisterAuthentication;
	}

	@Override
	public void setRegisterAuthentication(boolean isRegisterAuthentication) {
		this.isRegisterAuthentication = isRegisterAuthentication;
	}

	@Override
	public boolean isFragmentBackstackEmpty() {
		return getFragmentManager().getBackStackEntryCount() == 0;
	}

}
