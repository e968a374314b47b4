/*
 * Feeds a staggered grid from a list of item views: products, categories and web-view espots. Each
 * list entry builds its own view. getView then gives it full-width, wrap-content layout params and
 * a column span, where espots span every column and other items span one. Add and remove calls
 * change only the list; the caller must notify the adapter so the grid redraws.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.galravo.homebaseapp.model.ItemType;
import uk.co.galravo.homebaseapp.model.category.Category;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.view.CategoryView;
import uk.co.galravo.homebaseapp.view.CordovaEspotView;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;
import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;
import uk.co.galravo.homebaseapp.view.EspotView;
import uk.co.galravo.homebaseapp.view.IProductView;
import uk.co.galravo.homebaseapp.view.ProductDetailsView;
import uk.co.galravo.homebaseapp.view.staggeredgridview.StaggeredGridView;

public class SGVAdapter extends BaseAdapter {

	final Context context;
	/**
	 * A copy-on-write list allows reads while entries are added or removed, at the cost of copying
	 * the backing array on each change.
	 */
	final List<IProductView> views;
    /**
     * Number of grid columns; used only as the span given to espot items.
     */
    private int columnCount;

	public SGVAdapter(Context ctx, int columnCount) {
		context = ctx;
		views = new CopyOnWriteArrayList<IProductView>();
        this.columnCount = columnCount;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	public void addProducts(List<Product> products) {
		for (Product p : products) {
			views.add(new ProductDetailsView(LayoutInflater.from(context), p));
		}
	}
	
	public void addCategories(List<Category> items) {
		for (Category c : items) {
			views.add(new CategoryView(LayoutInflater.from(context), c));
		}
	}
	
    public void addEspot(CordovaWebViewWrapper wView) {
        views.add(new CordovaEspotView(wView));
    }
    
    /**
     * Walks from the end so a removal doesn't shift entries still to be checked. For example, with
     * espots at 1 and 2 of four entries, index 2 is removed, then 1.
     */
    public void removeEspots() {
    	for (int i = views.size() -1; i >= 0; i--) {
    		if (views.get(i).isEspot()) {
    			views.remove(i);
    		}
    	}
    }
	
    public void addEspot(CustomWebViewWrapper wView) {
        views.add(new EspotView(wView));
    }
    
	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when entries before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = views.get(position).getView(convertView);
		
		//Setting width and height
		v.setLayoutParams(new StaggeredGridView.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)));
		
		//Setting span
		StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
        // The params are first set to match-parent width and wrap-content height, then copied so
        // the span can be set. With columnCount 3, an espot spans 3 columns and any other item
        // spans 1.
        if (views.get(position).getViewType() == ItemType.ESPOT_ITEM.ordinal()) {
            lp.span = columnCount;
        } else {
            lp.span = 1;
        }
		v.setLayoutParams(lp);

        return v;
	}

    /**
     * Changes the span only for views built by later getView calls.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
