/*
 * Holds one ordered list of tiles made from categories and products and lets the grid read it by
 * position. Each add call appends a tile per model in list order, and getView asks the tile at a
 * position for its view, passing on the grid's convertView.
 */
package uk.co.galravo.homebaseapp.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.galravo.homebaseapp.model.category.Category;
import uk.co.galravo.homebaseapp.model.product.Product;

/**
 * Grid adapter for category and product tiles. getItem returns the tile (CategoryView or
 * ProductDetailsView), not the model object.
 */
public class ListAdapter extends BaseAdapter {

	final Activity activity;
	/**
	 * Category and product tiles share this one list, in the order they were added.
	 */
	final List<IProductView> views = new CopyOnWriteArrayList<IProductView>();

	public ListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void addCategories(List<Category> items) {
		for (Category c : items) {
			views.add(new CategoryView(LayoutInflater.from(activity), c));
		}
	}

	public void addProducts(List<Product> products) {
		for (Product p : products) {
			views.add(new ProductDetailsView(LayoutInflater.from(activity), p));
		}
	}

	public void setProducts(List<Product> products) {
		// Clears category tiles as well as earlier products, so the list holds only the new
		// products.
		views.clear();
		addProducts(products);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so a tile's id changes once setProducts rebuilds the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position).getView(convertView);
	}
}
