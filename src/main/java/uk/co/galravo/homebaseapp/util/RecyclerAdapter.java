/*
 * Binds recommended products to RecyclerView tiles and opens a product's details when its tile is
 * tapped. Price display depends on two flags shared by all tiles. Until priceUpdated or
 * errorReceived is called, each tile shows a dots progress bar instead of prices. After either
 * call, every tile is rebound through notifyDataSetChanged posted to the activity's UI thread,
 * showing prices on success or hiding them all on error. setFragmentController must be called
 * before either price callback runs, since they reach the activity through it, and taps do nothing
 * without it.
 */
package uk.co.galravo.homebaseapp.util;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import uk.co.galravo.homebaseapp.HomeBaseApplication;
import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.model.rec.product.Product;
import uk.co.galravo.homebaseapp.rec.RecommendedProductsService;
import uk.co.galravo.homebaseapp.view.DotsProgressBar;

/**
 * Adapter for recyclerview( recommended products on product details screen ).
 *
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> implements PriceListener{

	/**
	 * Array with products.
	 */
    private ArrayList<Product> mDataset;

    /**
     * Receives product selections and supplies the activity used to post rebinds to the UI thread;
     * null until setFragmentController is called.
     */
    private IFragmentController fragmentController;

    /**
     * Set true by either listener callback and never reset, so after the first callback no tile
     * shows the price progress dots again.
     */
    private boolean priceUpdated;

    /**
     * Read only when priceUpdated is true; when both flags are true, every tile hides its price,
     * was-price and save-price views.
     */
    private boolean errorUpdatingPrice;

    /**
     * Looks up the tile's subviews once at creation so binding doesn't repeat findViewById, and
     * handles taps on the whole tile.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        final ProgressBar progressBar;
        final DotsProgressBar priceProgressBar;
        final TextView titleView;
        final TextView wasPriceView;
        final TextView savePriceView;
        final TextView priceView;
        final RatingBar ratingBarView;
        final TextView ratingsView;
        final ImageView imageView;

        private ViewHolder(View viewGroup) {
            super(viewGroup);
            progressBar = (ProgressBar) viewGroup.findViewById(R.id.loading_spinner);
            priceProgressBar = (DotsProgressBar) viewGroup.findViewById(R.id.dotsProgressBar);
            titleView = (TextView) viewGroup.findViewById(R.id.product_info_title);
            wasPriceView = (TextView) viewGroup.findViewById(R.id.product_info_was_price);
            savePriceView = (TextView) viewGroup.findViewById(R.id.product_info_save_price);
            priceView = (TextView) viewGroup.findViewById(R.id.product_info_price);
            ratingBarView = (RatingBar) viewGroup.findViewById(R.id.product_info_rating);
            ratingsView = (TextView) viewGroup.findViewById(R.id.product_info_reviews);
            imageView = (ImageView) viewGroup.findViewById(R.id.product_info_image);
            // The root view is the click target, so a tap anywhere on the tile reaches onClick.
            viewGroup.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's current position, which picks the product from the
            // same list the tile was bound from.
            if(fragmentController != null){
                Product prod = mDataset.get(getPosition());
                // The product's click URL goes to RecommendedProductsService before the details
                // screen is requested with the product's id and name.
                RecommendedProductsService.fireOnCLickURL(prod.getClickURL());
				fragmentController.productDetailsSelected(prod.getId(), prod.getName());
            }
        }
    }

    /**
     * The list reference is kept as given, so later changes to it appear only after the owner
     * notifies the adapter.
     */
    public RecyclerAdapter(ArrayList<Product> myData) {
        mDataset = myData;
    }

    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.product_details_rec_tile, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Product p = mDataset.get(position);
        holder.titleView.setText(p.getName());
        holder.ratingBarView.setVisibility(View.VISIBLE);
        holder.ratingsView.setVisibility(View.VISIBLE);
        // Ratings appear only with at least one review; otherwise both rating views are set to
        // gone so a recycled tile doesn't keep another product's rating.
        if(p.getNumReviews().intValue() > 0){
            holder.ratingBarView.setVisibility(View.VISIBLE);
            holder.ratingsView.setVisibility(View.VISIBLE);
            holder.ratingBarView.setRating(p.getRating().floatValue());
            holder.ratingsView.setText(HomeBaseApplication.get()
                    .getString(R.string.product_details_reviews, p.getNumReviews()));
        } else {
            holder.ratingBarView.setVisibility(View.GONE);
            holder.ratingsView.setVisibility(View.GONE);
        }
        // There are three price states: pending (dots only), loaded, and failed (no price views at
        // all). Each branch sets the price views' visibility because holders are reused for other
        // products.
        if(priceUpdated) {
            if (!errorUpdatingPrice) {
                holder.priceProgressBar.setVisibility(View.GONE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(String.valueOf(p.getPriceCents()));
                // A positive price is formatted into the price string; a price of 0 or less shows
                // the pending text instead, so a 0 is never shown as a price.
                if (p.getPriceCents().doubleValue() > 0) {
                    holder.priceView.setText(HomeBaseApplication.get()
                            .getString(R.string.product_details_price, p.getPriceCents().toString()));
                } else {
                    holder.priceView
                            .setText(HomeBaseApplication.get().getString(R.string.product_details_price_pending));
                }
                // The was-price is compared as text, so only the exact string "0.00" hides it; "0"
                // or "0.0" would still be shown.
                if (!p.getWasPrice().equals("0.00")) {
                    holder.wasPriceView.setText(HomeBaseApplication.get()
                            .getString(R.string.product_details_was_price, p.getWasPrice()));
                    holder.wasPriceView.setVisibility(View.VISIBLE);
                } else {
                    holder.wasPriceView.setVisibility(View.GONE);
                }

                // Any exception while reading or showing the save price hides the save-price view
                // instead of failing the whole bind.
                try {
                    String savePrice = p.getSavePrice();
                    holder.savePriceView.setText(savePrice);
                    holder.savePriceView.setVisibility(View.VISIBLE);
                } catch (Exception exc) {
                    holder.savePriceView.setVisibility(View.GONE);
                }
            }else{
                holder.priceProgressBar.setVisibility(View.GONE);
                holder.priceView.setVisibility(View.GONE);
                holder.wasPriceView.setVisibility(View.GONE);
                holder.savePriceView.setVisibility(View.GONE);
            }
        }else{
            holder.priceProgressBar.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.GONE);
            holder.wasPriceView.setVisibility(View.GONE);
            holder.savePriceView.setVisibility(View.GONE);
        }

        if(p.getImageURL() != null){
            ImageLoader.getInstance().displayImage(
                Utils.modifyScene7Url(holder.imageView ,"http:" + p.getImageURL(), R.dimen.product_img_lister), holder.imageView,
                new ImageLoadingListener() {
                    // The image is hidden and the spinner shown while loading. On failure or
                    // completion, the spinner goes and the image view is shown again; a cancelled
                    // load changes neither view.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.imageView.setVisibility(View.INVISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        }else{
            // A recycled tile drops the last product's image and spinner.
            ImageLoader.getInstance().displayImage(null, holder.imageView);
            holder.progressBar.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
     */
    public Product getItem(int position) {
        return mDataset.get(position);
    }

    public void setFragmentController(IFragmentController fragmentController) {
        this.fragmentController = fragmentController;
    }

    @Override
    public void priceUpdated() {
        // The flag is set before the rebind is posted, so the posted notifyDataSetChanged already
        // sees it. runOnUiThread moves the notification onto the UI thread, since adapter changes
        // must be announced there.
        priceUpdated = true;
        fragmentController.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void errorReceived() {
        // Both flags are set so every tile moves to the failed state. errorUpdatingPrice is never
        // cleared, so a later priceUpdated call still leaves prices hidden.
        priceUpdated = true;
        errorUpdatingPrice = true;
        fragmentController.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
