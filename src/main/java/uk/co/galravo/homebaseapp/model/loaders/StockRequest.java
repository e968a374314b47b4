/*
 * Looks up a product's stock in nearby stores in two stages. Each factory builds a location
 * request for at most three stores, with a new StockRequest as its listener. When locations
 * arrive, onResponse either passes an ambiguous result straight to the caller or stores it and
 * sends the "getInventory" call with the product id and the store ids. parseLiveData then fills
 * stock into the stored stores, so locResponse must be set before the stock reply is parsed, which
 * onResponse does before invoking.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.LocationResponse;
import uk.co.galravo.homebaseapp.model.location.Locations;
import uk.co.galravo.homebaseapp.model.location.Store;
import uk.co.galravo.homebaseapp.model.stock.StockParser;

public class StockRequest extends BaseRequest<LocationResponse> implements OnResponseListener<LocationResponse> {
	private static final String CMaxLocations = "3";
	
	private String productId;
	private LocationResponse locResponse;
	private OnResponseListener<LocationResponse> onResponseListener;
	
	private static final String STOCK_ADAPTER_NAME = "Stock";
	private static final String STOCK_INVENTORY_PROCEDURE = "getInventory";
	
	/**
	 * The three factories differ only in how the location is given: as coordinates, as a postcode
	 * or location string with the isPostcode flag, or as a current-location string.
	 */
	public static LocationRequest createInventoryRequest(Context context, String productId, LatLng latLong, OnResponseListener<LocationResponse> onResponseListener){
		return LocationRequest.createLocationRequest(context, latLong, CMaxLocations, new StockRequest(context, productId, onResponseListener));
	}
	
	public static LocationRequest createInventoryRequest(Context context, String productId, String postcode, OnResponseListener<LocationResponse> onResponseListener, boolean isPostcode){
		return LocationRequest.createLocationRequest(context, postcode, CMaxLocations, new StockRequest(context, productId, onResponseListener), isPostcode);
	}
	
	public static LocationRequest createInventoryRequest(Context context, String productId, String currentLocation, OnResponseListener<LocationResponse> onResponseListener){
		return LocationRequest.createLocationRequest(context, currentLocation, CMaxLocations, new StockRequest(context, productId, onResponseListener));
	}
	
	@Override
	public void onResponse(LocationResponse response) {
		// When checkLocationAmbiguity returns true, the location response goes to the caller
		// unchanged and no stock lookup is made.
		if(response.getLocations().checkLocationAmbiguity()){
			onResponseListener.onResponse(response);
		}
		else{
			locResponse = response;
			invokeStockRequest(response);
		}
	}

	@Override
	public void onError(LocationResponse response) {
		// A null location response is replaced by an empty LocationResponse, so this path never
		// passes null to the caller.
		onResponseListener.onError(response != null ? response : new LocationResponse());
	}
	
	private StockRequest(Context context, String productId, OnResponseListener<LocationResponse> onResponseListener) {
		super(context);
		
		this.productId = productId;
		this.onResponseListener = onResponseListener;
	}
	
	private void invokeStockRequest(LocationResponse response){
		//execute stock request		
		try{
		    IWLInvocationData data = DI.get(IWLInvocationData.class);
		    data.init(STOCK_ADAPTER_NAME, STOCK_INVENTORY_PROCEDURE);
			data.setParameters(new Object[]{productId, getStoreIds(response.getLocations())});
						
			init(data, onResponseListener);
		}
		catch(Exception e){
		} 
	}
	
	private JSONArray getStoreIds(Locations locations){
	    ArrayList<Store> stores = locations.getStores();
		JSONArray array = new JSONArray();
	    for(int i = 0; i < stores.size(); i++){	    	
	        array.put(stores.get(i).getId());
	    }
	
	    return array;
	}

	@Override
	public LocationResponse parseLiveData(JSONObject wlResponse) {
		try{
			ArrayList<Store> stores = locResponse.getLocations().getStores();
			for(Store s : stores){
				s.setStock(StockParser.getStock(s.getId(), wlResponse));
			}
		}
		catch(Exception e){
			// If filling stock throws, the caller's onError gets null, and locResponse is still
			// returned afterwards.
			onResponseListener.onError(null);
		}
		
		return locResponse;
	}
	
}
