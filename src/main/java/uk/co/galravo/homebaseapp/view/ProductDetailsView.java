/*
 * Binds one Product to a reusable list tile. getView either inflates product_details_tile or
 * reuses a convertView whose tag holds a ViewHolder, then writes the name, prices, reviews, image
 * and store and delivery icons onto it. The price, rating, image, store and delivery sections set
 * their visibility on every path, because a recycled tile still shows whatever the previous
 * product left there. The image is fetched through the shared ImageLoader singleton, whose
 * listener swaps a spinner for the picture while it loads. getViewType, getItem and isEspot let a
 * caller tell this tile apart from other kinds.
 */
package uk.co.galravo.homebaseapp.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.model.ItemType;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.util.Utils;

/**
 * Holds one product and the inflater for the life of the wrapper; every getView call redraws that
 * same product onto whichever tile it is given.
 */
public class ProductDetailsView implements IProductView {
    private final Product product;
    private final LayoutInflater inflater;

    public ProductDetailsView(LayoutInflater inflater, Product product) {
        this.product = product;
        this.inflater = inflater;
    }

    @Override
    public View getView(View convertView) {
        View tileView;
        final ViewHolder holder;
        // A tile without a tag was not built here, so it is inflated fresh; otherwise the tag is
        // taken to be this class's ViewHolder and the cast relies on that.
        if (convertView == null || convertView.getTag() == null) {
            tileView = inflater.inflate(R.layout.product_details_tile, null);
            holder = new ViewHolder(
                    (ProgressBar) tileView.findViewById(R.id.loading_spinner),
                    (TextView) tileView.findViewById(R.id.product_info_title),
                    (TextView) tileView.findViewById(R.id.product_info_was_price),
                    (TextView) tileView.findViewById(R.id.product_info_save_price),
                    (TextView) tileView.findViewById(R.id.product_info_price),
                    (RatingBar) tileView.findViewById(R.id.product_info_rating),
                    (TextView) tileView.findViewById(R.id.product_info_reviews),
                    (ImageView) tileView.findViewById(R.id.product_info_reserve),
                    (ImageView) tileView.findViewById(R.id.product_info_reserve_check_true),
                    (ImageView) tileView.findViewById(R.id.product_info_reserve_check_false),
                    (ImageView) tileView.findViewById(R.id.product_info_delivery),
                    (ImageView) tileView.findViewById(R.id.product_info_delivery_check_true),
                    (ImageView) tileView.findViewById(R.id.product_info_delivery_check_false),
                    (ImageView) tileView.findViewById(R.id.product_info_favourite),
                    (ImageView) tileView.findViewById(R.id.product_info_image));
            // Caching the holder in the tag spares repeated findViewById lookups when the tile is
            // recycled.
            tileView.setTag(holder);
        } else {
            tileView = convertView;
            holder = (ViewHolder) tileView.getTag();
        }
        holder.titleView.setText(product.getName());
        // getCurrentPrice must be a numeric string, since Double.parseDouble throws
        // NumberFormatException otherwise; "12.50" gives the formatted price, while "0" or a
        // negative value gives the pending text.
        if (Double.parseDouble(product.getCurrentPrice()) > 0) {
            holder.priceView.setText(inflater.getContext().getString(R.string.product_details_price, product.getCurrentPrice().toString()));
        } else {
            holder.priceView.setText(inflater.getContext().getString(R.string.product_details_price_pending));
        }

        // Only show the was price when it is above zero, and the save price
        // when the savings are not zero
        if (product.getWasPrice() != null && Double.parseDouble(product.getWasPrice()) > 0) {
            holder.wasPriceView.setVisibility(View.VISIBLE);
            holder.wasPriceView.setText(inflater.getContext().getString(R.string.product_details_was_price,
                    product.getWasPrice().toString()));

        } else {
            holder.wasPriceView.setVisibility(View.GONE);
        }

        // Savings are compared as text, so only the exact string "0" hides the label; a value such
        // as "0.00" is shown as it stands.
        if (product.getSavings() == null || product.getSavings().equals("0")) {
            holder.savePriceView.setVisibility(View.GONE);
        } else {
            holder.savePriceView.setVisibility(View.VISIBLE);
            holder.savePriceView.setText(product.getSavings().toString());

        }

        // If product has a 0 reviews, then do not show it
        if (product.getReviews() > 0) {
            holder.ratingBarView.setVisibility(View.VISIBLE);
            holder.ratingsView.setVisibility(View.VISIBLE);
            // RatingBar takes a float, so the rating is narrowed before display.
            holder.ratingBarView.setRating((float) product.getRating());
            holder.ratingsView.setText(inflater.getContext().getString(
                    R.string.product_details_reviews, product.getReviews()));
        } else {
            holder.ratingBarView.setVisibility(View.GONE);
            holder.ratingsView.setVisibility(View.GONE);
        }
        String url = product.getImageUrl();
        // No image is requested when the URL is null or empty; the tile's image is cleared instead.
        if (url != null && url.length() > 0) {
            // The URL is first passed through Utils.modifyScene7Url together with the target view
            // and the product_img_lister dimension, and the result is what the loader fetches.
            ImageLoader.getInstance().displayImage(Utils.modifyScene7Url(holder.imageView, url, R.dimen.product_img_lister),
                    holder.imageView,
            				new ImageLoadingListener() {
        				
        				@Override
        				public void onLoadingStarted(String arg0, View arg1) {
        					// INVISIBLE rather than GONE keeps the image's space in the layout, so
        					// the tile does not change size while the spinner shows.
        					holder.imageView.setVisibility(View.INVISIBLE);
        					holder.progressBar.setVisibility(View.VISIBLE);
        				}
        				
        				@Override
        				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        					// On failure the spinner is removed and the image view shown again,
        					// holding whatever the loader left in it.
        					holder.progressBar.setVisibility(View.GONE);
        					holder.imageView.setVisibility(View.VISIBLE);
        				}
        				
        				@Override
        				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        					holder.progressBar.setVisibility(View.GONE);
        					holder.imageView.setVisibility(View.VISIBLE);
        					
        				}
        				
        				@Override
        				public void onLoadingCancelled(String arg0, View arg1) {
        					
        				}
        			});
        } else {
            // A recycled tile drops the last product's image and spinner.
            ImageLoader.getInstance().displayImage(null, holder.imageView);
            // Spinner and image visibility are reset here as well, since a recycled tile may have
            // been mid-load for another product.
            holder.progressBar.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
        }

        // Store availability
        if (product.inStore() || product.inStoreReservable() || product.inStoreOrderable() || product.prePayOptionAvailable()) {
            holder.storeView.setVisibility(View.VISIBLE);
            holder.storeCheckTrueView.setVisibility(View.VISIBLE);
            holder.storeCheckFalseView.setVisibility(View.GONE);

        } else {
            holder.storeView.setVisibility(View.GONE);
            holder.storeCheckTrueView.setVisibility(View.GONE);
            holder.storeCheckFalseView.setVisibility(View.GONE);
        }
        // These three checks cover every pairing of homeDelivery and inStock and exactly one runs:
        // delivery and stock give a tick, delivery without stock gives a cross, and no delivery
        // hides all three truck icons.
        if (product.homeDelivery() && product.inStock()) {
            holder.truckView.setVisibility(View.VISIBLE);
            holder.truckCheckTrueView.setVisibility(View.VISIBLE);
            holder.truckCheckFalseView.setVisibility(View.GONE);

        }
        if (product.homeDelivery() && !product.inStock()) {
            holder.truckView.setVisibility(View.VISIBLE);
            holder.truckCheckTrueView.setVisibility(View.GONE);
            holder.truckCheckFalseView.setVisibility(View.VISIBLE);

        }
        if (!product.homeDelivery()) {
            holder.truckView.setVisibility(View.GONE);
            holder.truckCheckTrueView.setVisibility(View.GONE);
            holder.truckCheckFalseView.setVisibility(View.GONE);
        }

        return tileView;
    }

    @Override
    public int getViewType() {
        // The type number is the enum ordinal, so it changes if ItemType constants are reordered.
        return ItemType.PRODUCT_DETAILS_ITEM.ordinal();
    }

    @Override
    public Product getItem() {
        return product;
    }

    @Override
    public boolean isEspot() {
        return false;
    }

    /**
     * Caches the tile's child views so a recycled tile can be rebound without looking them up
     * again.
     */
    private static class ViewHolder {
        final ProgressBar progressBar;
        final TextView titleView;
        final TextView wasPriceView;
        final TextView savePriceView;
        final TextView priceView;
        final RatingBar ratingBarView;
        final TextView ratingsView;
        final ImageView storeView;
        final ImageView storeCheckTrueView;
        final ImageView storeCheckFalseView;
        final ImageView truckView;
        final ImageView truckCheckTrueView;
        final ImageView truckCheckFalseView;
        final ImageView favouriteView;
        final ImageView imageView;

        private ViewHolder(
                ProgressBar progressBar,
                TextView titleView, TextView wasPriceView,
                TextView savedPriceView, TextView priceView,
                RatingBar ratingBarView, TextView ratingsView,
                ImageView reserveView, ImageView reserveCheckTrueView,
                ImageView reserveCheckFalseView, ImageView deliveryView,
                ImageView deliveryCheckTrueView,
                ImageView deliveryCheckFalseView, ImageView favouriteView,
                ImageView imageView) {
            this.progressBar = progressBar;
            this.titleView = titleView;
            this.wasPriceView = wasPriceView;
            this.savePriceView = savedPriceView;
            this.priceView = priceView;
            this.ratingBarView = ratingBarView;
            this.ratingsView = ratingsView;
            // The reserve and delivery arguments are stored as the store and truck fields that
            // getView uses.
            this.storeView = reserveView;
            this.storeCheckTrueView = reserveCheckTrueView;
            this.storeCheckFalseView = reserveCheckFalseView;
            this.truckView = deliveryView;
            this.truckCheckTrueView = deliveryCheckTrueView;
            this.truckCheckFalseView = deliveryCheckFalseView;
            this.favouriteView = favouriteView;
            this.imageView = imageView;
        }
    }

}
