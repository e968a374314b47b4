/*
 * Supplies one category as a tile for a list of IProductView items. getView inflates a
 * category_tile layout or reuses a given one, sets the title and loads the thumbnail. getViewType
 * lets the list keep category tiles apart from other item types. All instances share one static
 * set of image loader options.
 */
package uk.co.galravo.homebaseapp.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.model.ItemType;
import uk.co.galravo.homebaseapp.model.category.Category;
import uk.co.galravo.homebaseapp.util.Utils;

public class CategoryView implements IProductView {
	
	private final Category category;
	private final LayoutInflater inflater;
	
	private static class ViewHolder {
	    final TextView titleView;
	    final ImageView imageView;
	
	    public ViewHolder(TextView titleView, ImageView imageView) {
	        this.titleView = titleView;
	        this.imageView = imageView;
	    }
	}
	
	 /**
	  * Shared by every category tile: images are cached in memory and on disc, and the view is
	  * cleared before loading so a recycled tile does not show its old image. RGB_565 stores two
	  * bytes per pixel.
	  */
	 static final DisplayImageOptions uILOptions = new DisplayImageOptions.Builder()
             .cacheInMemory(true)
             .cacheOnDisc(true)
             .resetViewBeforeLoading(true)
             .bitmapConfig(Bitmap.Config.RGB_565)
             .build();
	 
	
	public CategoryView(LayoutInflater inflater,final Category category) {
		this.category = category;
		this.inflater = inflater;
	}

	@Override
	public View getView(final View convertView) {
		
		View result = convertView;
		final ViewHolder holder;
		// The holder is read from the tag, so a given view with no tag cannot be reused and a
		// fresh tile is inflated.
		if ((result == null) || (result.getTag() == null)) {
			final ViewGroup categoryViewGroup = (ViewGroup) inflater.inflate(R.layout.category_tile, null);
            holder = new ViewHolder(
                    (TextView) categoryViewGroup.findViewById(R.id.category_title),
                    (ImageView) categoryViewGroup.findViewById(R.id.category_image));
            categoryViewGroup.setTag(holder);
            result = categoryViewGroup;
		}
		else {
            holder = (ViewHolder) result.getTag();
		}
            
        // Bind the data efficiently with the holder
        holder.titleView.setText(category.getTitle());
        ImageLoader.getInstance().displayImage(Utils.modifyScene7UrlForCategories(holder.imageView,category.getThumbnail(),R.dimen.category_image_height), holder.imageView, uILOptions);          
        return result;
	}

	@Override
	public int getViewType() {
		// The enum ordinal serves as the list's view type number.
		return ItemType.CATEGORY_ITEM.ordinal();
	}

	@Override
	public Category getItem() {
		return category;
	}

	@Override
	public boolean isEspot() {
		return false;
	}

}
