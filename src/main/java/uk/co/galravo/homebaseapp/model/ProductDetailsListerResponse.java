package uk.co.galravo.homebaseapp.model;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.product.Product;

public class ProductDetailsListerResponse extends ErrorResponse{
	private ProductResponse response;
	private double totalPrice; //holder for totalPrice in the basket.

	//List of chained products.
	private ArrayList<Product> chainedProducts = new ArrayList<Product>();

	/**
	 * Get the full array of products
	 */
	public ArrayList<Product> getProducts(){
		ArrayList<Product> products;
		// Any exception, including an unset response or missing list, yields an empty list.
		try{
			products = response.getProductList().getProducts();
		}catch(Exception e){
			products = new ArrayList<Product>();
		}

		return products;
	}

	/**
	 * Set the response from the product.
	 */
	public void setResponse(ProductResponse products){
		this.response = products;
	}

	/**
	 * Get the total price.
	 */
	public String getTotalPrice(){
		// Two decimals, at least one integer digit, no grouping: 5 gives "5.00", 1234.5 gives
		// "1234.50".
		return new DecimalFormat("####0.00").format(totalPrice);
	}

	/**
	 * Set the total price.
	 */
	public void setTotalPrice(double totalPrice){
		this.totalPrice = totalPrice;
	}

	/**
	 * Get the chained list of products
	 */
	public ArrayList<Product> getChainedProducts(){
		// Returns the held list itself, so changes by callers show here too.
		return chainedProducts;
	}

	/**
	 * Set the chained list of products
	 */
	public void setChainedProducts(ArrayList<Product> chainedProducts){
		this.chainedProducts = chainedProducts;
	}
}
