/*
 * Shows nearby stores on a Google map and in a scrollable list below it, and optionally checks one
 * product's stock when the arguments carry a product id. The user's position comes from the Play
 * Services location client once it connects, or the user picks a place through the search
 * controller. Either path fills mStores, and from there refreshStores rebuilds the markers and
 * list tiles. Then resizeMap shrinks or grows the map and calls ZoomToPoints to frame the result.
 * The map view, the camera-change listener and the pending dialog message are shared state that
 * these callbacks hand along in that order.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.controllers.ISearchController.ISearchCallback;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorNetworkError;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorStock;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.model.LocationResponse;
import uk.co.galravo.homebaseapp.model.loaders.LocationRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.StockRequest;
import uk.co.galravo.homebaseapp.model.location.Locations;
import uk.co.galravo.homebaseapp.model.location.Store;
import uk.co.galravo.homebaseapp.model.stock.Stock;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.CustomInfoWindowAdapter;
import uk.co.galravo.homebaseapp.util.LocationServicesHandler;
import uk.co.galravo.homebaseapp.util.MyScrollView;
import uk.co.galravo.homebaseapp.util.MyScrollView.ScrollViewListener;
import uk.co.galravo.homebaseapp.util.ResizeAnimation;

/**
 * Acts as the click listener for the location button, the dialog button and every store tile. It
 * also serves as the Play Services connection callback, the marker and info-window listener, and
 * the LocationManager listener.
 */
public class StoreLocatorFragment extends BaseFragment implements OnClickListener,
		ConnectionCallbacks, OnConnectionFailedListener, OnInfoWindowClickListener, OnMarkerClickListener, LocationListener {

	/**
	 * Argument key for the product id; its presence switches requests, analytics names and search
	 * mode to stock checking.
	 */
	public static final String CArgStockProductId = "ProductId";
	public static final String FIRST_TIME_LOCATION_SERVICES_PROMPT = "FIRST_TIME_LOCATION_SERVICES_PROMPT";
	/**
	 * Default camera target, used before any location is known and whenever no user position or
	 * stores are available.
	 */
	private static final LatLng UK_LAT_LNG = new LatLng(55.102391, -4.389832);
	/**
	 * Minimum distance in metres between updates passed to LocationManager.requestLocationUpdates.
	 */
	private static final float MIN_DISTANCE = 1000;
	/**
	 * Minimum time in milliseconds between updates passed to
	 * LocationManager.requestLocationUpdates.
	 */
	private static final long MIN_TIME = 4000;

	private LinearLayout mResultsLayout, mStoreListLayout;
	private Dialog mDialog;
	private Button mDialogButton;
	private ImageView mLocationButton;
	private View mMapBoundsView, mEditLayout, mCurrentStoreSelectedView;
	private MapView mMapView;
	private TextView mTextDialogTitle, mTextCurrentLocation;
	private MyScrollView mScrollView;
	private GoogleMap mMap;
	private LayoutInflater mInflater;
	/**
	 * Stores from the latest response or search; null means there are no results yet or the
	 * location lookup failed, which also lets onConnected query again.
	 */
	private ArrayList<Store> mStores;
	/**
	 * Maps each marker to its store, rebuilt on every refresh so marker clicks can find their list
	 * tile and store details.
	 */
	private HashMap<Marker, Store> mStoresMarkers;
	/**
	 * User position from the location client; set to null after a search so ZoomToPoints frames
	 * only the searched stores.
	 */
	private LatLng mCurrentlatLng;
	private LocationClient mLocationClient;

	/**
	 * mLocationButtonClicked is a one-shot flag that lets the next camera change keep the location
	 * button activated; mErrorShown limits the location error dialog to once per fragment
	 * instance.
	 */
	private boolean mLocationButtonClicked, mErrorShown;
	private EditText mEditSearch;
	private float UK_ZOOM = 5.5f;
	private float USER_ZOOM = 10;
	private RelativeLayout mMapLayout;
	private View mView;

	/**
	 * Height of the fragment placeholder, cached by resizeMap for the animation runnables.
	 */
	private int mHeight;

	RelativeLayout mLayoutSpinner;

	private LocationManager mLocationManager;

	public MyOnCameraChangeListener myOnCameraChangeListener;

	/**
	 * Called when a fragment is first attached to its activity. onCreate(Bundle) will be called after
	 * this.
	 * 
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Called to create the content view for this Fragment. The inflater is the LayoutInflater object
	 * that can be used to inflate any views in the fragment, container is if non-null, this is the
	 * parent view that the fragments UI should be attached to. The fragment should avoid attaching to
	 * this, but can use it to generate the LayoutParams of the view. savedInstanceState is if
	 * non-null, this fragment is being re-constructed from a previous saved state as given here. The
	 * View for the fragment's UI, or null.
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier call is reused as is, so the map, location client and
		// listeners are not built twice. Only the map size and the search click listener are
		// restored.
		if (mView != null) {
			resizeMap();
			mEditSearch.setOnClickListener(new SearchListener());

		} else {
			mInflater = inflater;
			mView = mInflater.inflate(R.layout.store_locator_fragment, null);

			// The map starts centred on the UK point; the MapView must receive onCreate and
			// onResume itself because it is not a MapFragment.
			CameraPosition.Builder camera = new CameraPosition.Builder();
			camera.target(UK_LAT_LNG);
			myOnCameraChangeListener = new MyOnCameraChangeListener();
			mMapView = new MapView(getActivity(), new GoogleMapOptions().camera(camera.build()));
			((ViewGroup) mView.findViewById(R.id.map_container)).addView(mMapView);
			mMapView.onCreate(savedInstanceState);
			mMapView.onResume();

			// initialize Google Play Services
			mLocationClient = new LocationClient(getActivity(), this, this);
			// Every provider is registered with this fragment as listener; the registrations are
			// removed in onDestroy.
			mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			for (String provider : mLocationManager.getAllProviders()) {
				mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
			}

			// Runs after the MapView exists, because initializeMap reads the map from it.
			setupView();
		}
		return mView;
	}

	// Pass lifecycle methods onto MapView.
	@Override
	public void onResume() {
		super.onResume();
		// The MapView needs each lifecycle call forwarded to it, or the map stops rendering or
		// leaks.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		mMapView.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	private void setupView() {
		mLayoutSpinner = (RelativeLayout) mView.findViewById(R.id.layout_spinner);
		mMapLayout = (RelativeLayout) mView.findViewById(R.id.layout_map);
		initializeMap();

		mScrollView = (MyScrollView) mView.findViewById(R.id.scrollView);
		mScrollView.setScrollListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(int x, int y) {
				if (y < 0)
					y = 0;
				// The fade is 100 divided by the scroll offset. At y 100 alpha is 1, at y 200 it
				// is 0.5, and at y 400 it is 0.25. Values above 1 are passed to setAlpha
				// unchanged. SearchListener ignores taps once alpha falls below 0.5, which happens
				// past 200 pixels of scroll.
				double alpha = 100.0 / (y);
				mEditLayout.setAlpha((float) alpha);
				mEditSearch.setAlpha((float) alpha);
			}
		});
		mLocationButton = (ImageView) mView.findViewById(R.id.image_my_location);

		mStoreListLayout = (LinearLayout) mView.findViewById(R.id.layout_storelist);
		mResultsLayout = (LinearLayout) mView.findViewById(R.id.layout_results);
		mMapBoundsView = mView.findViewById(R.id.viewMapBounds);

		mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.store_locator_dialog);

		mTextDialogTitle = (TextView) mDialog.findViewById(R.id.text_dialog_title);
		mDialogButton = (Button) mDialog.findViewById(R.id.btn_dialog_ok);
		mDialogButton.setOnClickListener(this);

		mMapBoundsView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false on down and move lets the touch also reach the map underneath,
				// while the scroll view is told not to steal the drag.
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mScrollView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger hands scrolling back to the scroll view.
					mScrollView.requestDisallowInterceptTouchEvent(false);
					result = true;
					break;
				case MotionEvent.ACTION_MOVE:
					mScrollView.requestDisallowInterceptTouchEvent(true);
					break;
				default:
					result = true;
				}
				return result;
			}

		});
		mLocationButton.setOnClickListener(this);

		mEditLayout = mView.findViewById(R.id.layout_edit_search);
		mEditSearch = (EditText) mView.findViewById(R.id.edit_search);
		// TYPE_NULL keeps the keyboard from opening; the field only acts as a button that launches
		// the search screen.
		mEditSearch.setInputType(InputType.TYPE_NULL);
		mEditSearch.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/homebase_light.otf"));
		mEditSearch.setOnClickListener(new SearchListener());

		mTextCurrentLocation = (TextView) mView.findViewById(R.id.text_search_selection);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new placeholder height is only known after the next layout pass. The listener
		// therefore resizes at that point and then removes itself so it runs once per
		// configuration change.
		ViewTreeObserver observer = getActivity().getWindow().findViewById(R.id.fragment_placeholder).getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				resizeMap();
				getActivity().getWindow().findViewById(R.id.fragment_placeholder).getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

	}

	private Bundle getArgs() {
		// Never returns null, so callers can read the product id without a check; missing
		// arguments behave like the store locator mode.
		Bundle aArgs = getArguments();
		if (aArgs == null)
			aArgs = new Bundle();
		return aArgs;
	}

	/**
	 * initializeMap sizes the map layout and, when Google Play Services are available, configures the map
	 */
	private void initializeMap() {
		
		LayoutParams params = mMapLayout.getLayoutParams();
		// The map first fills the whole placeholder height; resizeMap later animates it to two
		// thirds when results arrive.
		params.height = getActivity().getWindow().findViewById(R.id.fragment_placeholder).getHeight();
		mMapLayout.setLayoutParams(params);
		mMap = mMapView.getMap();
		// Without Play Services the error is reported to the controller and none of the map
		// listeners or settings are applied.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
			fragmentController.handleErrorDuringLoad(getString(R.string.store_locator_play_services_error));
		} else {
			mMap.setOnCameraChangeListener(myOnCameraChangeListener);
			try {
				MapsInitializer.initialize(getActivity());
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.e("map", " " + e.getMessage());
			}
	
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));
			mMap.setOnInfoWindowClickListener(this);
			mMap.setOnMarkerClickListener(this);
			// Built-in zoom and my-location buttons are turned off because the layout supplies its
			// own location image button.
			mMap.setMyLocationEnabled(true);
			UiSettings settings = mMap.getUiSettings();
			settings.setZoomControlsEnabled(false);
			settings.setMyLocationButtonEnabled(false);
		}


	}

	private void showDialog(final String aString) {
		final Activity activity = getActivity();
		// Does nothing when the fragment has no activity or setupView has not yet created the
		// dialog.
		if (activity != null && mTextDialogTitle != null && mDialog != null) {
			mTextDialogTitle.setText(aString);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDialog.show();
				}
			});
		}
	}

	/**
	 * Shows the spinner, which refreshStores hides, and sends either a plain location request or a
	 * stock request for the argument product around the given point. Both use the same
	 * ResponseListener.
	 */
	public void locateStores(LatLng aLatLng, String aName) {
		mTextCurrentLocation.setText(aName);

		mLayoutSpinner.setVisibility(View.VISIBLE);
		mLayoutSpinner.bringToFront();

		String _productId = getArgs().getString(CArgStockProductId);

		if (_productId == null) {
			LocationRequest.createLocationRequest(getActivity(), new LatLng(aLatLng.latitude, aLatLng.longitude), new ResponseListener());
		} else {
			StockRequest.createInventoryRequest(getActivity(), _productId, new LatLng(aLatLng.latitude, aLatLng.longitude),
					new ResponseListener());
		}
	}

	/**
	 * ResponseListener for LocationResponse object
	 * 
	 */
	private class ResponseListener implements OnResponseListener<LocationResponse> {
		@Override
		public void onResponse(LocationResponse aLoc) {
			// The stock analytics name is used only when the results come from the user's own
			// position in stock mode; search results or plain location mode use the generic
			// results page name.
			if (mCurrentlatLng != null && isStockCheck()) {
				AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": Nearest stores with stock",
						getAnalyticsPageId().toUpperCase(), null);
			} else {
				AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": Results",
						getAnalyticsPageId().toUpperCase(), null);
			}

			Log.d("LocationListener.onResponse", "Success");
			mStores = aLoc.getLocations().getStores();
			// With zero stores, resizeMap takes the full-height branch and ZoomToPoints moves the
			// camera. The camera-change listener then shows this queued message once.
			if (mStores.size() == 0) {
				// shown by the camera change listener once the map has moved
				myOnCameraChangeListener.msg = R.string.store_locator_dialog_no_stores_nearby;
				
				AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": No Results Found",
						getAnalyticsPageId().toUpperCase(), null);
			}
			refreshStores();
			resizeMap();
		}

		@Override
		public void onError(LocationResponse aLoc) {
			if (aLoc != null) {
				AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": Service Unavailable",
						getAnalyticsPageId().toUpperCase(), null);
			}
			
			// Errors are routed to the location or stock dispatcher by the same product id test.
			// Those dispatchers lead back to the onEvent handlers while the fragment is
			// registered.
			String _productId = getArgs().getString(CArgStockProductId);
			if (_productId == null) {
				EventDispatcherFactory.route(EventErrorContext.LOCATION).dispatchEvent(aLoc, "getLocation");
			} else {
				EventDispatcherFactory.route(EventErrorContext.STOCK).dispatchEvent(aLoc, "getInventory");
			}
		}
	}

	/**
	 * refreshStores iterates over a response object's Stores and creates a marker on the Google Map for
	 * each
	 */
	@SuppressLint("DefaultLocale")
	public void refreshStores() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The marker map, the map overlays and the list are all rebuilt together, so
					// marker keys always match the markers currently on the map.
					mStoresMarkers = new HashMap<Marker, Store>();
					mMap.clear();
					mStoreListLayout.removeAllViews();
					for (Store _store : mStores) {
						// Store coordinates arrive as strings and are parsed to doubles; the
						// distance text becomes the info window snippet.
						Marker _marker = mMap.addMarker(new MarkerOptions()
								.position(
										new LatLng(Double.parseDouble(_store.getPosition().getGeolocation().getLatitude()), Double
												.parseDouble(_store.getPosition().getGeolocation().getLongitude())))
								.title(_store.getName()).snippet(_store.getDistance().toString()));

						mStoreListLayout.addView(getStoreListItemView(_store));
						mStoresMarkers.put(_marker, _store);
					}
					mLayoutSpinner.setVisibility(View.GONE);
				}
			});
		} catch (Exception exc) {
		}
	}

	private View getStoreListItemView(Store aStore) {
		View view;
		Stock _stock = aStore.getStock();
		Activity _activity = getActivity();
		// A stock tile is used only when the store carries stock data. A quantity of 0 shows the
		// red cross; any other quantity shows the green tick.
		if (_activity != null && _stock != null) {
			view = mInflater.inflate(R.layout.stock_tile, null);
			TextView _stockText = (TextView) view.findViewById(R.id.text_stock_count);
			_stockText.setText(_stock.getStockString(_activity));
			ImageView _image = (ImageView) view.findViewById(R.id.img_instock_icon);
			_image.setImageResource(_stock.getQuantity() == 0 ? R.drawable.red_cross : R.drawable.green_tick);
		} else {
			view = mInflater.inflate(R.layout.store_tile, null);
		}

		((TextView) view.findViewById(R.id.text_store_title)).setText(aStore.getName());
		((TextView) view.findViewById(R.id.text_store_distance)).setText(aStore.getDistance().toString());
		// The store tag lets onClick recover the store and lets activateStoreItem find this tile
		// with findViewWithTag.
		view.setTag(aStore);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The error dialog appears at most once; clearing mStores makes resizeMap expand the map
		// and ZoomToPoints fall back to the UK view.
		if (!mErrorShown) {
			mErrorShown = true;
			handleLocationErrorDialog();
		}
		mStores = null;
		resizeMap();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Stores already loaded, for example when the fragment returns from the back stack, are
		// kept instead of being looked up again.
		if (mStores == null) {
			try {
				// getLastLocation can return null, which makes the next line throw. That throw,
				// like any other failure here, goes to the fallback that shows the UK and the
				// error dialog.
				Location location = mLocationClient.getLastLocation();
				mCurrentlatLng = new LatLng(location.getLatitude(), location.getLongitude());
				locateStores(mCurrentlatLng, getString(R.string.store_locator_my_current_location));
			} catch (Exception exc) {
				goToLocation(UK_LAT_LNG, UK_ZOOM);
				if (!mErrorShown) {
					mErrorShown = true;
					handleLocationErrorDialog();
				}
				// The analytics page name records whether the failure happened with device
				// location services on or off.
				if (LocationServicesHandler.isLocationServicesEnabled(getActivity())) {
					AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": Map",
							getAnalyticsPageId().toUpperCase(), null);
				} else {
					AnalyticsHelper.INSTANCE.getAnalytics().firePageView(
							getAnalyticsPageId() + ": Location Services Off: Map", getAnalyticsPageId().toUpperCase(), null);
				}
				mStores = null;
				resizeMap();
			}
		}
	}

	private void handleLocationErrorDialog() {
		final Activity activity = getActivity();
		if (activity != null) {
			// With location services on, the failure means stores could not be found. With them
			// off, the user is sent a prompt, and a preference flag records whether it is the
			// first prompt.
			if (LocationServicesHandler.isLocationServicesEnabled(getActivity())) {
				AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": Service Unavailable",
						getAnalyticsPageId().toUpperCase(), new String[] { "mobile" });
				showDialog(getString(R.string.store_locator_dialog_stores_unavailable));
			} else {
				SharedPreferences prefs = activity.getSharedPreferences("Homebase", Context.MODE_PRIVATE);
				boolean isFirst = prefs.getBoolean(FIRST_TIME_LOCATION_SERVICES_PROMPT, true);
				if (isFirst) {
					// The flag is cleared before the analytics call, so only the very first prompt
					// on this device is reported as the first time.
					prefs.edit().putBoolean(FIRST_TIME_LOCATION_SERVICES_PROMPT, false).commit();
					AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": 1st Time Location Services Prompt",
							getAnalyticsPageId().toUpperCase(), new String[] { "mobile" });
				} else {
					AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": Location Services Prompt",
							getAnalyticsPageId().toUpperCase(), new String[] { "mobile" });
				}
				final AlertDialog alertDialog = LocationServicesHandler.createDialog(activity);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertDialog.show();
					}
				});
			}
		}
	}

	@Override
	public void onDisconnected() {
		// Intentional no op

	}

	@Override
	public void onStart() {
		super.onStart();
		// Connecting here leads to onConnected; the event bus registration lets the onEvent
		// handlers receive dispatched errors until onStop.
		mLocationClient.connect();
		EventBus.getDefault().register(this);
		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_STORE_LOCATOR);
	}

	@Override
	public void onStop() {
		// Unregisters before disconnecting, mirroring onStart in reverse order.
		EventBus.getDefault().unregister(this);
		mLocationClient.disconnect();
		super.onStop();
	}

	public void goToLocation(LatLng aLatLng, float aZoom) {
		CameraUpdate camupdate = CameraUpdateFactory.newLatLngZoom(aLatLng, aZoom);
		mMap.animateCamera(camupdate);
	}

	private void resizeMap() {
		try{
			// The two-thirds target uses integer division first: a 1000 pixel placeholder gives
			// 1000 / 3 = 333, times 2 = 666.
			mHeight = getActivity().getWindow().findViewById(R.id.fragment_placeholder).getHeight();
	
			if (mStores != null && mStores.size() > 0) {
				// With results, the list is shown and the map shrinks; after the animation ends
				// the camera is fitted to the new map size.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mResultsLayout.setVisibility(View.VISIBLE);
						ResizeAnimation resize = new ResizeAnimation(mMapLayout, mHeight / 3 * 2);
						resize.setAnimationListener(new AnimationListener() {
	
							@Override
							public void onAnimationStart(Animation animation) {
	
							}
	
							@Override
							public void onAnimationRepeat(Animation animation) {
	
							}
	
							@Override
							public void onAnimationEnd(Animation animation) {
								ZoomToPoints();
							}
						});
						mMapLayout.startAnimation(resize);
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Without results, the list is hidden, markers are cleared and the map
						// grows back to the full height before the camera moves.
						mResultsLayout.setVisibility(View.GONE);
						mMap.clear();
						ResizeAnimation resize = new ResizeAnimation(mMapLayout, mHeight);
						resize.setAnimationListener(new AnimationListener() {
	
							@Override
							public void onAnimationStart(Animation animation) {
	
							}
	
							@Override
							public void onAnimationRepeat(Animation animation) {
	
							}
	
							@Override
							public void onAnimationEnd(Animation animation) {
								ZoomToPoints();
							}
						});
						mMapLayout.startAnimation(resize);
					}
				});
	
			}
		}catch(Exception exc){
			
		}
		
	}

	private void ZoomToPoints() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// The result of build here is discarded; only the include of the user position affects the
		// bounds.
		if (mCurrentlatLng != null) {
			builder.include(mCurrentlatLng).build();
		}
		// pan to see all markers on map
		if (mStores != null && mStores.size() > 0) {
			int i = 0;
			// Only the first three stores are framed. For each one, the point mirrored through the
			// user is also included, so the user stays near the centre. With the user at (51.5,
			// -0.1) and a store at (51.6, 0.0), the mirror point is (51.4, -0.2).
			for (Store s : mStores) {
				if (i >= 3)
					break;
				double latitude = Double.parseDouble(s.getPosition().getGeolocation().getLatitude());
				double longitude = Double.parseDouble(s.getPosition().getGeolocation().getLongitude());
				builder.include(new LatLng(latitude, longitude));
				if (mCurrentlatLng != null) {
					double dlat = mCurrentlatLng.latitude - latitude;
					double dlon = mCurrentlatLng.longitude - longitude;

					builder.include(new LatLng(mCurrentlatLng.latitude + dlat, mCurrentlatLng.longitude + dlon));
				}
				i++;
			}
			// Padding is 20 percent of the smaller map side: a 1000 by 600 map gives 120 pixels.
			int _padding = (int) (Math.min(mMapLayout.getWidth(), mMapLayout.getHeight()) * 0.2);// offset from edges of the map
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), _padding));

		} else {
			if (mCurrentlatLng != null) {
				// Setting the flag before the camera moves keeps the location button activated
				// through the camera change this animation causes.
				mLocationButtonClicked = true;
				mLocationButton.setActivated(true);
				goToLocation(mCurrentlatLng, USER_ZOOM);
			} else {
				goToLocation(UK_LAT_LNG, UK_ZOOM);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// location button clicked
		if (v.getId() == R.id.image_my_location) {
			// An activated button means the map already shows the user's position, so repeated
			// taps do nothing.
			if (!mLocationButton.isActivated()) {
				try {
					// A null last location throws on the next line and ends in the location error
					// dialog instead of a lookup.
					Location location = mLocationClient.getLastLocation();
					mCurrentlatLng = new LatLng(location.getLatitude(), location.getLongitude());

					mLocationButton.setActivated(true);
					mLocationButtonClicked = true;

					mTextCurrentLocation.setText(getActivity().getString(R.string.store_locator_my_current_location));
					locateStores(mCurrentlatLng, getString(R.string.store_locator_my_current_location));

				} catch (Exception ex) {
					ex.printStackTrace();
					handleLocationErrorDialog();
				}
			}

		} else if (v.getId() == mDialogButton.getId()) {
			mDialog.dismiss();
		} else {
			// store list item clicked
			
			String _name = ((TextView) v.findViewById(R.id.text_store_title)).getText().toString();
			Store _store = (Store) v.getTag();
			storeDetailsSelected(_store, _name, mTextCurrentLocation.getText().toString());
			activateStoreItem(_store);
		}
	}

	@Override
	public void onInfoWindowClick(Marker aMarker) {
		// The marker title and the current location label are passed on together with the store
		// that the marker maps to.
		storeDetailsSelected(mStoresMarkers.get(aMarker), aMarker.getTitle(), mTextCurrentLocation.getText().toString());
	}

	@Override
	public boolean onMarkerClick(Marker aMarker) {
		activateStoreItem(mStoresMarkers.get(aMarker));
		// Returning false keeps the map's default marker behaviour, so the camera centres and the
		// info window opens as well as the tile being highlighted.
		return false;
	}

	private void storeDetailsSelected(Store store, String storeName, String locationName) {
		// Records a store details page view and then hands the store to the hosting activity,
		// which must implement IFragmentController.
		firePageView(getAnalyticsPageId() + ": Results: Store Details", getAnalyticsPageId().toUpperCase(), null);
		((IFragmentController) getActivity()).storeDetailsSelected(store, storeName, locationName);
	}

	private String getAnalyticsPageId() {
		// Same test as isStockCheck: a product id argument means stock check mode.
		return getArgs().getString(CArgStockProductId) != null ? "Stock Check" : "Store Locator";
	}

	private boolean isStockCheck() {
		return getArgs().getString(CArgStockProductId) != null;
	}

	private void activateStoreItem(Store _store) {
		// Only one tile is highlighted at a time; the previous one is deactivated first.
		if (mCurrentStoreSelectedView != null) {
			mCurrentStoreSelectedView.setActivated(false);
		}
		mCurrentStoreSelectedView = mView.findViewWithTag(_store);
		mCurrentStoreSelectedView.setActivated(true);
	}

	public class SearchListener implements ISearchCallback, OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps are ignored once the scroll fade has taken the field below half opacity. In
			// stock mode the search is launched with the product id.
			if (v.getId() == R.id.edit_search && v.getAlpha() >= 0.5) {
				String _product = getArgs().getString(CArgStockProductId);
				if (_product != null) {
					fragmentController.getSearchController().launchStockSearch(_product, this);
				} else {
					fragmentController.getSearchController().launchSearch(this);
				}
			}
		}

		@Override
		public void handleLocations(String aName, Locations aLocations) {
			// The click listener is set again after a search returns, so the search field can be
			// tapped for the next search.
			mEditSearch.setOnClickListener(SearchListener.this); //reattach onclick listener
			mStores = aLocations.getStores();
			mTextCurrentLocation.setText(aName);
			// Search results have no user position, so ZoomToPoints frames only the stores and the
			// response analytics use the generic results name.
			mCurrentlatLng = null;
			refreshStores();
			resizeMap();
		}

		@Override
		public void handleSearchCancelled() {
			
			
		}
	}


	/**
	 * Releases the map and stops location updates when the fragment is destroyed
	 */
	@Override
	public void onDestroy() {
		
		// Turns off the my-location layer before the MapView is destroyed; LocationManager updates
		// and the client are released with it.
		mMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mLocationManager.removeUpdates(this);
		mLocationClient.disconnect();
		
		super.onDestroy();
	}
		
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	public class MyOnCameraChangeListener implements OnCameraChangeListener {

		/**
		 * String resource id of a dialog waiting for the next camera change; 0 means no dialog is
		 * pending.
		 */
		private int msg = 0;
		
		@Override
		public void onCameraChange(CameraPosition position) {
			// Any camera move not started by ZoomToPoints, such as the user panning, clears the
			// location button state; a programmatic move only consumes the one-shot flag.
			if (!mLocationButtonClicked) {

				mLocationButton.setActivated(false);
			} else {
				mLocationButtonClicked = false;
			}
			
			if ( msg != 0 ) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showDialog(getString(msg));
						// Reset after showing so the same message is not repeated on later camera
						// moves.
						msg = 0;
					}
				});
			}
		}
		
	}
	
	
	//region event bus functionality
	/**
	 * Handle error on Load network error
	 *
	 * @param ev
	 */
	public void onEvent(OnEventErrorNetworkError ev) {
		// Network errors dispatched by the error routers are passed to the controller's load-error
		// handling.
		fragmentController.handleErrorDuringLoad(ev.getMessage());
	}

	/**
	 * Handle stock error
	 * @param ev
	 */
	public void onEvent(OnEventErrorStock ev) {
		// Stock errors are reported to the controller's load-error handling in the same way as
		// network errors.
		fragmentController.handleErrorDuringLoad(ev.getMessage());
	}
	//endregion
}
