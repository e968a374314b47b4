package uk.co.galravo.homebaseapp.model;

import java.util.ArrayList;

import org.json.JSONArray;

import uk.co.galravo.homebaseapp.model.basket.Item;

public class BasketListerResponse extends ErrorResponse {
	
	private BasketResponse response;

	public void setResponse(BasketResponse br){
		this.response = br;
	}

	/**
	 * Get the list of items in the basket
	 */
	public ArrayList<Item> getItems(){
		ArrayList<Item> products;
		// Any exception along the chain, including an unset response or a missing basket, yields
		// an empty list.
		try{
			products = response.getBasket().getItemList().getItems();
		}catch(Exception e){
			products = new ArrayList<Item>();
		}
		return products;
	}

	/**
	 * Get a JSONArry of all the product IDs in the basket
	 */
	public JSONArray getProductIds(){
		JSONArray ids = new JSONArray();
		for(Item i : response.getBasket().getItemList().getItems()){
			ids.put(i.getId());
		}
		return ids;
	}

	/**
	 * Get the quantity of a particular product by product ID
	 */
	public int getQuantityForProduct(String id){
		// Returns the first matching item's quantity, or 0 when no item has that id.
		for(Item product : response.getBasket().getItemList().getItems()){
			if(product.getId().equals(id)){
				return product.getQuantity();
			}
		}
		return 0;
	}

	/**
	 * Get the total price
	 */
	public double getTotalPrice(){
		return response.getTotalPrice();
	}

	/**
	 * Get the total quantity of items in the basket
	 */
	public int getTotalQuantity() {
		// Sums quantities across items, so items of quantity 3 and 2 give 5.
		int total = 0;
		for (Item i : response.getBasket().getItemList().getItems()) {
			total = total + i.getQuantity();
		}
		return total;
	}
}
