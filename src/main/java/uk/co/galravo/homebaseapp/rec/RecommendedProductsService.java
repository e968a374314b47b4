/*
 * A static front for recommendation calls, so callers never hold a service object. Each static
 * method forwards its arguments unchanged to one implementation of the nested interface, which
 * getService creates on first use and keeps in a static field. Results come back only through the
 * Volley listeners the caller passes in.
 */
package uk.co.galravo.homebaseapp.rec;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.rec.product.PlacementsResponse;

public class RecommendedProductsService {
	
	/**
	 * Only the two fetch methods return data, through their callbacks. The four fire methods take
	 * no callback, so the caller gets no success or failure signal from them.
	 */
	public interface RecomendedProductServiceInterface{
		
		void getRecommendedProductsForPDP(String id,Response.Listener<JSONObject> successCallback, Response.ErrorListener errorCallback );
		
		void getRecommendedProductsForHome(Context context,Response.Listener<PlacementsResponse> successCallback, Response.ErrorListener errorCallback);
		
		void fireOnCLickURL(String url);
		
		void fireSearchTerms(String searchTerm, String productsIDs);

		void firePlacementViewCategory(String ID);

		void firePurchase(final String successHTML);
		
	}
	
	/**
	 * Stays null until the first call to any static method below, then holds the same instance for
	 * every later call.
	 */
	private static RecomendedProductServiceInterface service;

	public static void getRecommendedProductsForPDP(String id, Response.Listener<JSONObject> successCallback, Response.ErrorListener errorCallback){
		
		getService().getRecommendedProductsForPDP(id, successCallback, errorCallback);
	}
	
	
	public static void getRecommendedProductsForHome(Context context,Response.Listener<PlacementsResponse> successCallback, Response.ErrorListener errorCallback){
		
		getService().getRecommendedProductsForHome(context, successCallback, errorCallback);
	}
	
	
	/**
	 * Every public method goes through here, so all calls share one implementation object and its
	 * request queue.
	 */
	private static RecomendedProductServiceInterface getService(){
		if (service == null){
			service = new RichRelevanceServiceImpl();
		}
		return service;
	}


	public static void fireOnCLickURL(String onClickURL) {
		getService().fireOnCLickURL(onClickURL);
		
	}
	
	
	public static void fireSearchTerms(String searchTerm, String productIDs) {
		getService().fireSearchTerms(searchTerm, productIDs);
		
	}


	public static void firePlacementViewCategory(String ID) {
		getService().firePlacementViewCategory(ID);
		
	}


	public static void firePurchase(final String successHTML) {
		getService().firePurchase(successHTML);
	}
}
