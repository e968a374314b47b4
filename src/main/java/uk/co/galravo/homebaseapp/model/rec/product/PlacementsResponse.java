/*
 * Holds recommendation placements, read lazily from the placements array. It also serves as the
 * callback for a product-details request that supplies prices. When the response arrives, the
 * prices are written into this object's JSON and each registered price listener is told, in the
 * order they were added. On error, the listeners receive errorReceived instead.
 */
package uk.co.galravo.homebaseapp.model.rec.product;

import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.model.ProductDetailsListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.util.PriceListener;
import uk.co.galravo.homebaseapp.util.Utils;

public class PlacementsResponse extends JsonWrapperBase implements OnResponseListener<ProductDetailsListerResponse>{
	private static final long serialVersionUID = 1L;
	private ArrayList<Placement> placements;
	
	/**
	 * Listeners are never removed, and a listener added twice is notified twice.
	 */
	private ArrayList<PriceListener> priceListeners = new ArrayList<PriceListener>();
	
	public PlacementsResponse() {
	}
	
	
	public ArrayList<Placement> getPlacements() {
		if (placements==null) {
			placements = createArray("placements", Placement.class);
		}
		return placements;
	}

	@Override
	public void onResponse(ProductDetailsListerResponse response) {
		// If price injection throws, the exception is printed and no listener is notified at all,
		// neither priceUpdated nor errorReceived.
		try{
			Utils.injectPriceToPlacements(response, obj);
			
			if(priceListeners != null){
				for (int i = 0; i < priceListeners.size(); i++) {
					priceListeners.get(i).priceUpdated();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
		
		

	@Override
	public void onError(ProductDetailsListerResponse response) {
		if(priceListeners != null){
			for (int i = 0; i < priceListeners.size(); i++) {
				priceListeners.get(i).errorReceived();
			}
		}
	}
	
	public void addPriceListener(PriceListener prodListener){
		priceListeners.add(prodListener);
	}
}
