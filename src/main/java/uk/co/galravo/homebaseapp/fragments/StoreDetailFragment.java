/*
 * Shows one store's details: a map with the store marked, its name, distance, address, seven days
 * of opening hours starting from today, the services it offers, and an ESpot web view.
 * onCreateView reads the store and location text from the arguments. setupView must run before
 * loadStoreDetails, because it finds the views and sets mMap, which loadStoreDetails uses. The
 * fragment's lifecycle calls are forwarded to the MapView. Between onStart and onStop it is
 * registered on the EventBus, which delivers web view height and error events, and each is applied
 * on the UI thread.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.OnEventWebViewError;
import uk.co.galravo.homebaseapp.event.OnEventWebViewHeightSet;
import uk.co.galravo.homebaseapp.model.location.Opening;
import uk.co.galravo.homebaseapp.model.location.Store;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.CustomInfoWindowAdapter;
import uk.co.galravo.homebaseapp.util.EspotManager;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.ResizeAnimation;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CustomTextView;
import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;

public class StoreDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The first %s takes the device type string resource and the second the store id, so a store
     * with id 42 gives "sa_<device type>_42_store_details".
     */
    private static final String ESPOT_ID = "sa_%s_%s_store_details";
    /**
     * getPlacementParameters appends the store id to this, so id 42 gives "&physicalStoreId=42".
     */
    private static final String PLACEMENT_PARAM_STORE = "&physicalStoreId=";

    private View mMapBoundsView; // invisible view on top of the map. Needed to
                                 // track the scroll events
                                 // since the scrollview does not handle the map
                                 // ones and do not disable the scroll of it's parent views
    private TextView mTextStoreTitle;
    private TextView mTextStoreDistance;
    private TextView mTextStoreDistanceLocation;
    private TextView mTextStoreAddressLine1;
    private TextView mTextStoreAddressLine2;
    private TextView mTextStoreAddressTown;
    private TextView mTextStoreAddressCounty;
    private TextView mTextStoreAddressPostcode;
    private TextView mTextStoreDirections;
    private TextView mTextStoreCall;

    private LinearLayout mLayoutStoreInfo;

    private RelativeLayout mMapLayout;
    private MapView mMapView;
    private GoogleMap mMap;
    private CustomWebViewWrapper wViewEspot;

    private Store store;

    private String mLocation;
    /**
     * Used by loadStoreDetails when centring the camera on the store.
     */
    private float DEFAULT_ZOOM = 15;
    private LayoutInflater mInflater;
    private View mView;

    private ScrollView mScrollView;

    /**
     * Kept as a field so the Runnable posted in resizeMap can read the display height taken just
     * before it.
     */
    private int mHeight;

    private LinearLayout layoutEspot;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        // The view is not attached here (false), because the fragment manager attaches the
        // returned view itself.
        mView = mInflater.inflate(R.layout.store_locator_detail_fragment, container, false);
        mMapView = (MapView) mView.findViewById(R.id.mapview);
        // MapView must receive the fragment's lifecycle calls, starting with onCreate here. The
        // overrides below forward onResume, onPause, onLowMemory, onSaveInstanceState and
        // onDestroyView.
        mMapView.onCreate(savedInstanceState);

        setupView();

        // The arguments must carry the Store under this key. If the entry is missing, store is
        // null and loadStoreDetails throws on its first access.
        this.store = (Store) getArguments().getSerializable(
                getString(R.string.bundle_argument_store));

        this.mLocation = getArguments().getString(
                getString(R.string.bundle_argument_storelocation_location));

        // loadStoreDetails needs both store and mMap, so it can only run after setupView and the
        // argument reads above.
        loadStoreDetails();
        loadEspot();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the onEvent methods only run while
        // the fragment is started.
        EventBus.getDefault().register(this);
        // Marks the store locator entry as the selected menu item each time the fragment becomes
        // visible.
        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_STORE_LOCATOR);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // The MapView belongs to this view; onCreateView makes a new one when the view comes back.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Loads the store details ESpot.
     */
    private void loadEspot() {
        // Load the espot only if it has not been added yet
        if (wViewEspot.getParent() == null) {
            // The ESpot id combines the device type with the store id, and the placement
            // parameters name the same store.
            new EspotManager().loadEspotWithParameters(getActivity(),
                    wViewEspot,
                    String.format(ESPOT_ID,
                            getString(R.string.espot_device_type), String.valueOf(store.getId())),
                    getPlacementParameters(), null);
            // The wrapper is added to the layout only once it has been passed to the loader.
            layoutEspot.addView(wViewEspot);
        }
    }

    private String getPlacementParameters() {
        return PLACEMENT_PARAM_STORE + store.getId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On any configuration change the map animates to half the screen height, while
        // initializeMap first sizes it to a third.
        resizeMap();
    }

    public void loadStoreDetails() {
        // The coordinates arrive as strings and are parsed here, so a non-numeric value throws
        // NumberFormatException. The camera moves before the marker is added.
        goToLocation(
                new LatLng(
                        Double.parseDouble(store.getPosition().getGeolocation().getLatitude()),
                        Double.parseDouble(store.getPosition().getGeolocation().getLongitude())),
                DEFAULT_ZOOM);

        // The info window for this marker is drawn by the CustomInfoWindowAdapter set in
        // initializeMap. Its snippet is the distance's toString.
        mMap.addMarker(new MarkerOptions()
                .position(
                        new LatLng(Double.parseDouble(store.getPosition().getGeolocation()
                                .getLatitude()),
                                Double.parseDouble(store.getPosition().getGeolocation()
                                        .getLongitude())))
                .title(store.getName())
                .snippet(store.getDistance().toString()));

        mTextStoreTitle.setText(store.getName());
        // Joins value and units with a space, so a value of 2.3 with units "miles" shows "2.3
        // miles".
        mTextStoreDistance.setText(store.getDistance().getValue() + " "
                + store.getDistance().getUnits());
        mTextStoreDistanceLocation.setText(mLocation);

        mTextStoreAddressLine1.setText(store.getAddress().getLine1());
        mTextStoreAddressLine2.setText(store.getAddress().getLine2());
        mTextStoreAddressTown.setText(store.getAddress().getTown());
        mTextStoreAddressCounty.setText(store.getAddress().getCounty());
        mTextStoreAddressPostcode.setText(store.getAddress().getPostCode());

        mTextStoreDirections.setOnClickListener(this);
        // callStore later reads this text back to build the tel: URI, so whatever is shown here is
        // the number that gets dialled.
        mTextStoreCall.setText(store.getContactDetails().getTelephone().getValue());
        mTextStoreCall.setOnClickListener(this);

        loadOpeningHours();
        loadStoreServices();

    }

    private void loadOpeningHours() {
        // first get the current day of week from Calendar
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar numbers the days Sunday=1 through Saturday=7.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        int[] idArr = {
                R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7
        };

        // Calendar sees Sunday as the first day of the week
        int j = translateDOW(dayOfWeek);
        // Fills the seven rows starting at today's index and wraps from 6 to 0. On Wednesday (4),
        // j starts at 2, so the rows show indices 2,3,4,5,6,0,1 and day1 is always today.
        for (int i = 0; i < idArr.length; i++) {
            View curView = mView.findViewById(idArr[i]);
            // The openings list must hold at least seven entries, or get(j) throws
            // IndexOutOfBoundsException. Index 0 is treated as Monday.
            Opening cur = store.getOpeningHours().getOpenings().get(j);
            setOpeningHourView(curView, cur);
            if (j < idArr.length - 1) {
                j++;
            } else {
                j = 0;
            }
        }
    }

    private void loadStoreServices() {
        // check which services are offered in the store
        Iterator iterServices = this.store.getServicesOffered().getServices();

        // Each key whose flag is true adds one line of text to the store information layout. Keys
        // with false flags are skipped.
        while (iterServices
                .hasNext()) {
            String key = (String) iterServices.next();
            if (this.store.getServicesOffered().optBool(key)) {

                // generate text dynamically and add to the main layout
                CustomTextView tView = new CustomTextView(getActivity(), "B2");
                tView.setTextColor(getResources().getColor(R.color.hb_grey));
                // The service key doubles as the name of a string resource. A key with no matching
                // resource gives id 0, and setText then throws Resources.NotFoundException.
                tView.setText(getResources().getIdentifier(key,
                        "string", getActivity().getPackageName()));
                mLayoutStoreInfo.addView(tView);
            }
        }
    }

    private int translateDOW(int dow) {
        // Shifts Calendar's numbering to a Monday-first index: Monday (2)→0, Saturday (7)→5,
        // Sunday (1)→6.
        return dow == Calendar.SUNDAY ? 6 : dow - 2;
    }

    private void setOpeningHourView(View v, Opening opening) {
        ((TextView) v.findViewById(R.id.text_store_openinghour_day))
                .setText(opening.getDay());
        ((TextView) v.findViewById(R.id.text_store_openinghour_from))
                .setText(opening.getFrom());
        ((TextView) v.findViewById(R.id.text_store_openinghour_to))
                .setText(opening.getTo());
    }

    private void setupView() {
        mMapLayout = (RelativeLayout) mView.findViewById(R.id.layout_map);
        initializeMap();

        mScrollView = (ScrollView) mView.findViewById(R.id.scrollView);
        mMapBoundsView = mView.findViewById(R.id.viewMapBounds);
        // On DOWN and MOVE the ScrollView is stopped from intercepting, and returning false lets
        // the event reach the map beneath, so a drag pans the map instead of scrolling the page.
        // UP hands scrolling back to the ScrollView and consumes the event.
        mMapBoundsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });
        mTextStoreTitle = (TextView) mView.findViewById(R.id.text_store_title);
        mTextStoreDistance = (TextView) mView.findViewById(R.id.text_store_distance);
        mTextStoreDistanceLocation = (TextView) mView
                .findViewById(R.id.text_store_distance_location);

        mTextStoreAddressLine1 = (TextView) mView.findViewById(R.id.text_store_address_line1);
        mTextStoreAddressLine2 = (TextView) mView.findViewById(R.id.text_store_address_line2);
        mTextStoreAddressTown = (TextView) mView.findViewById(R.id.text_store_address_town);
        mTextStoreAddressCounty = (TextView) mView.findViewById(R.id.text_store_address_county);
        mTextStoreAddressPostcode = (TextView) mView.findViewById(R.id.text_store_address_postcode);

        mTextStoreDirections = (TextView) mView.findViewById(R.id.text_store_directions);
        mTextStoreCall = (TextView) mView.findViewById(R.id.text_store_call);

        mLayoutStoreInfo = (LinearLayout) mView.findViewById(R.id.layout_details_storeinformation);

        layoutEspot = (LinearLayout) mView.findViewById(R.id.layout_espot);
        // A new wrapper is made for each view creation, so its parent is null and loadEspot adds
        // it each time.
        wViewEspot = new CustomWebViewWrapper(getActivity());
        wViewEspot.setClientObserver(new EspotObserver(fragmentController));
        // The starting height depends on tablet or phone. An OnEventWebViewHeightSet event can
        // replace it later.
        wViewEspot.setHeight(Utils.isTablet() ? Constants.ESPOT_STORE_DETAILS_HEIGHT_TABLET : Constants.ESPOT_STORE_DETAILS_HEIGHT_PHONE);

    }

    /**
     * Initialize the map
     */
    private void initializeMap() {
        // The map takes a third of the screen height

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The map layout is set to a third of the display height, so a 1920 px tall display gives
        // a 640 px map.
        int height = size.y;
        ViewGroup.LayoutParams params = mMapLayout.getLayoutParams();
        params.height = height / 3;
        mMapLayout.setLayoutParams(params);

        // mMap is the map that goToLocation and loadStoreDetails draw on. Zoom controls and the
        // my-location button are hidden, but the location layer is turned on.
        mMap = mMapView.getMap();
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));
        final UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        mMap.setMyLocationEnabled(true);
        try {
            // If Play Services is unavailable, the exception is only logged and the fragment
            // carries on.
            MapsInitializer.initialize(getActivity());
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("map", " " + e.getMessage());
        }
    }

    /**
     * Move the map camera to the lat/lng.
     */
    public void goToLocation(LatLng latLng, float zoom) {
        // Show the given geolocation info on the map
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        // moveCamera jumps straight to the position without animating.
        mMap.moveCamera(cameraUpdate);
    }

    @Override
    public void onClick(View v) {
        // Both listeners are set in loadStoreDetails, and the view id decides which action runs.
        if (v.getId() == mTextStoreDirections.getId()) {
            navigateToPoint();
        } else if (v.getId() == mTextStoreCall.getId()) {
            callStore();
        }
    }

    private void navigateToPoint() {
        try {
            // Builds a google.navigation URI with "latitude,longitude". If no activity can handle
            // it, the exception is caught and a toast is shown instead.
            Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + store.getPosition().getGeolocation()
                            .getLatitude() + "," + store.getPosition().getGeolocation()
                            .getLongitude()));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.store_locator_toast_navigate_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void callStore() {

        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // A failure to start it shows a toast.
            String uri = "tel:" + mTextStoreCall.getText().toString();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.store_locator_toast_call_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * resize map according to the device orientation
     */
    private void resizeMap() {
        // Any exception here is swallowed, and the map keeps its current size.
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            mHeight = size.y;
            // The animation is posted to the UI thread and resizes the map layout to half of
            // mHeight. For example, a 1080 px tall display gives 540 px.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResizeAnimation animation = new ResizeAnimation(mMapLayout, mHeight / 2);
                    mMapLayout.startAnimation(animation);
                }

            });
        } catch (Exception e) {

        }

    }

    /**
     * The message carries the height as decimal text. It is parsed as a float and truncated to an
     * int, so "312.7" sets 312. The height goes to whichever web view the event carries.
     */
    public void onEvent(final OnEventWebViewHeightSet ev) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float height = Float.parseFloat(ev.getMessage());
                ev.getWebView().setHeight(
                        Float.valueOf(height).intValue());
            }
        });
    }

    public void onEvent(final OnEventWebViewError ev) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE hides the failed web view and also frees the space it took in the layout.
                ev.getWebView().setVisibility(View.GONE);
            }
        });
    }

}
