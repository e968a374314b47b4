/*
 * Looks up locations through the Location adapter's getLocation procedure and unpacks the reply's
 * Location object into a LocationResponse. The many createLocationRequest overloads fill in
 * defaults and funnel into the String-query form that takes an ambiguity flag. A LatLng becomes a
 * "lat, lng" text query, maxResults defaults to 10 and the flag defaults to false. That core form
 * alone builds the parameter array.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.worklight.wlclient.api.WLFailResponse;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.LocationResponse;
import uk.co.galravo.homebaseapp.model.location.Locations;

public class LocationRequest extends BaseRequest<LocationResponse> {

    private static final String LOCATION_ADAPTER_NAME = "Location";
    private static final String GET_LOCATION = "getLocation";
    /**
     * Sent, as the fifth parameter, only for non-ambiguous queries; the distance limit and unit go
     * with every request.
     */
    private static final String FUZZY_LOGIC = "true";
    private static final String DISTANCE_UNIT = "miles";
    private static final String MAX_RESULTS = "10";
    private static final String MAX_DISTANCE = "60";

    private LocationRequest(Context context,
                              IWLInvocationData invocationData,
                              OnResponseListener<LocationResponse> onResponseListener) {
        super(context, invocationData, onResponseListener);
    }


    /**
     * Parameters are the query, maxResults, 60 and miles, followed by "true" only when isAmbigious
     * is false. An ambiguous query therefore gets four parameters and no fuzzy flag.
     */
    public static LocationRequest createLocationRequest(Context context, String stringQuery, String maxResults, OnResponseListener<LocationResponse> onResponseListener, boolean isAmbigious) {

        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(LOCATION_ADAPTER_NAME, GET_LOCATION);

        Object[] parameters;

        if (isAmbigious) {
            parameters = new Object[]{stringQuery, maxResults, MAX_DISTANCE, DISTANCE_UNIT};
        }
        else {
            parameters = new Object[]{stringQuery, maxResults, MAX_DISTANCE, DISTANCE_UNIT, FUZZY_LOGIC};
        }

        invocationData.setParameters(parameters);

        return new LocationRequest(context, invocationData, onResponseListener);
    }

    /**
     * The stringQuery argument is sent as the query text unchanged, with fuzzy matching on.
     */
    public static LocationRequest createLocationRequest(Context context, String stringQuery, String maxResults, OnResponseListener<LocationResponse> onResponseListener) {
        return createLocationRequest(context, stringQuery, maxResults, onResponseListener, false);
    }

    public static LocationRequest createLocationRequest(Context context, LatLng latLong, String maxResults, OnResponseListener<LocationResponse> onResponseListener, boolean isAmbibious) {
        // Coordinates become a comma-space string, e.g. latitude 51.5 and longitude -0.12 give
        // "51.5, -0.12", sent as an ordinary text query.
        String locationQueryLatLong = latLong.latitude + ", " + latLong.longitude;

        return createLocationRequest(context, locationQueryLatLong, maxResults, onResponseListener, isAmbibious);
    }

    public static LocationRequest createLocationRequest(Context context, LatLng latLong, String maxResults, OnResponseListener<LocationResponse> onResponseListener) {
        // Defaults isAmbibious to false, so coordinates are sent with fuzzy matching.
        return createLocationRequest(context, latLong, maxResults, onResponseListener, false);
    }

    public static LocationRequest createLocationRequest(Context context, LatLng latLong, OnResponseListener<LocationResponse> onResponseListener, boolean isAmbigious) {
        // Defaults maxResults to MAX_RESULTS, the string "10".
        return createLocationRequest(context, latLong, MAX_RESULTS, onResponseListener, isAmbigious);
    }

    public static LocationRequest createLocationRequest(Context context, LatLng latLong, OnResponseListener<LocationResponse> onResponseListener) {
        // Both defaults apply: 10 results and the non-ambiguous, fuzzy form.
        return createLocationRequest(context, latLong, onResponseListener, false);
    }

    public static LocationRequest createLocationRequest(Context context, String stringQuery, OnResponseListener<LocationResponse> onResponseListener, boolean isAmbigious) {
        // Text query with the default of 10 results.
        return createLocationRequest(context, stringQuery, MAX_RESULTS, onResponseListener, isAmbigious);
    }

    public static LocationRequest createLocationRequest(Context context, String stringQuery, OnResponseListener<LocationResponse> onResponseListener) {
        // Plain text query: 10 results, fuzzy matching on, sent through the same chain as the
        // coordinate forms.
        return createLocationRequest(context, stringQuery, onResponseListener, false);
    }

    @Override public LocationResponse parseOfflineData() {
        // No offline data; null is returned.
        return null;
    }

    @Override public LocationResponse parseLiveData(JSONObject response) {
        //unpack the response to get stores
        Locations locations = new Locations();
        // optJSONObject returns null when Location is missing or not an object, and that null is
        // passed straight to init.
        locations.init(response.optJSONObject("Location"));

        LocationResponse storeResponse = new LocationResponse();
        storeResponse.setLocation(locations);

        return storeResponse;
    }

    @Override public LocationResponse parseErrorResponse(WLFailResponse wlFailResponse) {
        LocationResponse response = new LocationResponse();

        response.setFailResponse(wlFailResponse);

        return response;
    }
}
