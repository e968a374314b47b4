/*
 * Binds one Product to a video list tile, reusing a convertView's ViewHolder tag when one is
 * given. The tile shows the product name, a fixed video drawable and a favourite marker.
 * getViewType reports the video item type so this tile is not mixed with other layouts.
 */
package uk.co.galravo.homebaseapp.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.model.ItemType;
import uk.co.galravo.homebaseapp.model.product.Product;

public class ProductVideoView implements IProductView {
    private final Product product;
    private final LayoutInflater inflater;

    public ProductVideoView(LayoutInflater inflater, Product product) {
        this.product = product;
        this.inflater = inflater;
    }

    @Override
    public View getView(View convertView) {
        View tileView;
        final ViewHolder holder;
        // Only null is checked here, so any non-null convertView must already carry this class's
        // ViewHolder as its tag.
        if (convertView == null) {
            tileView = inflater.inflate(R.layout.product_video_item, null);
            holder = new ViewHolder(
                    (TextView) tileView.findViewById(R.id.product_video_title),
                    (TextView) tileView.findViewById(R.id.product_video_description),
                    (ImageView) tileView.findViewById(R.id.product_video_favourite),
                    (ImageView) tileView.findViewById(R.id.product_video_image));
            tileView.setTag(holder);
        } else {
            tileView = convertView;
            holder = (ViewHolder) tileView.getTag();
        }
        holder.titleView.setText(product.getName());
        // The description line is filled with the product name as well.
        holder.descriptionView.setText(product.getName());

        // Every product gets the same video drawable as the image background.
        holder.imageView.setBackgroundResource(R.drawable.video);

        if (product.isFavourite()) {
            holder.favouriteView.setVisibility(View.VISIBLE);
            holder.favouriteView
                    .setBackgroundResource(R.drawable.ic_productlister_lovelist_normal);
        } else {
            // INVISIBLE keeps the marker's space, so the layout matches favourite and
            // non-favourite tiles.
            holder.favouriteView.setVisibility(View.INVISIBLE);
        }

        return tileView;
    }

    @Override
    public int getViewType() {
        return ItemType.PRODUCT_VIDEO_ITEM.ordinal();
    }

    @Override
    public Product getItem() {
        return product;
    }

    @Override
    public boolean isEspot() {
        return false;
    }

    private static class ViewHolder {
        final TextView titleView;
        final TextView descriptionView;
        final ImageView favouriteView;
        final ImageView imageView;

        private ViewHolder(TextView titleView, TextView descriptionView,
                ImageView favouriteView,
                ImageView imageView) {
            this.titleView = titleView;
            this.descriptionView = descriptionView;
            this.favouriteView = favouriteView;
            this.imageView = imageView;
        }
    }

}
