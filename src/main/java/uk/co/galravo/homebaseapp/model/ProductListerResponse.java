package uk.co.galravo.homebaseapp.model;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.category.Category;
import uk.co.galravo.homebaseapp.model.loaders.SubcategoryResponse;
import uk.co.galravo.homebaseapp.model.product.Product;

public class ProductListerResponse extends ErrorResponse { //lists both categories and products.
	private SubcategoryResponse response;
	
	public enum ResponseType {
		Products,
		Categories
	}
	
	/**
	 * Gets the response type ENUM.
	 */
	public ResponseType getResponseType(){
		// Products whenever Search holds a ProductList key, even an empty one; otherwise
		// Categories.
		if(response.getSearch().has("ProductList")){
			return ResponseType.Products;
		}
		else{
			return ResponseType.Categories;
		}
	}

	/**
	 * Gets the total number of results.
	 */
	public int getTotalResults(){
		int i = 0;
		try{
			// Any failure, including an unset response, reports 0 results.
			i = response.getSearch().getTotalResults();
		}catch(Exception ignored){}
		return i;
	}
	/**
	 * Gets the product list.
	 */
	public ArrayList<Product> getProducts(){
		ArrayList<Product> products;
		try{
			// Any failure along the chain yields an empty list.
			products = response.getSearch().getProductList().getProducts();
		}catch(Exception e){
			products = new ArrayList<Product>();
		}
		return products;
	}
	
	/**
	 * Gets the category list.
	 */
	public ArrayList<Category> getCategories(){
		ArrayList<Category> categories;
		try{
			// Any failure along the chain yields an empty list.
			categories = response.getSearch().getList().getCategories();
		}
		catch(Exception e){
			categories = new ArrayList<Category>();
		}
        return categories;
	}

	/**
	 * Get the product from a search list.
	 */
	public ArrayList<Product> getProductsFromSearch(){
		ArrayList<Product> products;
		try{
			// Same lookup and empty fallback as getProducts.
			products = response.getSearch().getProductList().getProducts();
		}catch(Exception e){
			products = new ArrayList<Product>();
		}

		return products;
	}

	/**
	 * Sets the response from the json.
	 */
	public void setResponse(SubcategoryResponse response){
		this.response = response;
	}

	/**
	 * Returns the raw json
	 */
	public JSONObject getResponse(){
		// Returns the wrapped JSONObject itself, so edits by callers change the stored response.
		return response.obj;
	}
}
