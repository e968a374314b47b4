/*
 * Shows basket products as list rows and sends the user's edits back to the caller. getView binds
 * each product to a recycled or newly inflated row: price, was-price and savings text, store and
 * delivery icons, the thumbnail, a quantity spinner and a delete checkbox. Each bind attaches
 * fresh listeners that hold that row's product. The spinner listener reports quantity changes to
 * QuantityAndCheckboxValueChangeListener and then updates the product. The checkbox listener keeps
 * selectedItems in step and reports its size. setEditMode switches every row between quantity
 * editing and delete selection by rebinding.
 */
package uk.co.galravo.homebaseapp.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.util.QuantityAndCheckboxValueChangeListener;
import uk.co.galravo.homebaseapp.util.Utils;

public class BasketListAdapter extends BaseAdapter {
    
    /**
     * Must be an Activity because getView inflates rows through its layout inflater and formats
     * strings with it.
     */
    private final Activity context;
    /**
     * Stored as given, not copied, so removeItem and getItems act on the caller's list.
     */
    private final List<Product> items;
    private final QuantityAndCheckboxValueChangeListener listener;
    
    /**
     * Read on every bind: true shows the delete layout and disables the quantity spinner, false
     * does the reverse.
     */
    private boolean editMode = false;
    /**
     * Products whose checkbox is ticked, in the order they were ticked; MyOnCheckChangedListener
     * keeps it in step and getSelectedItems returns this same list.
     */
    private final List<Product> selectedItems;
    
    
    public BasketListAdapter(Activity context, List<Product> items, QuantityAndCheckboxValueChangeListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        selectedItems = new ArrayList<>();
        
    }
    
    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        final TextView titleView;
        final TextView wasPriceView;
        final TextView savePriceView;
        final TextView priceView;
        final ImageView storeView;
        final ImageView storeCheckTrueView;
        final ImageView storeCheckFalseView;
        final ImageView truckView;
        final ImageView truckCheckTrueView;
        final ImageView truckCheckFalseView;
        final ImageView imageView;
        final Spinner quantity;
        final LinearLayout deleteLayout;
        final CheckBox checkboxView;
        
        ViewHolder(TextView title, TextView wasPrice, TextView savePrice, TextView price, ImageView reserve, ImageView reserveCheckTrue, ImageView reserveCheckFalse, ImageView delivery, ImageView deliveryCheckTrue, ImageView deliveryCheckFalse, ImageView image, Spinner quantity, LinearLayout deleteLayout, CheckBox checkbox) {
            this.titleView = title;
            this.wasPriceView = wasPrice;
            this.savePriceView = savePrice;
            this.priceView = price;
            this.storeView = reserve;
            this.storeCheckTrueView = reserveCheckTrue;
            this.storeCheckFalseView = reserveCheckFalse;
            this.truckView = delivery;
            this.truckCheckTrueView = deliveryCheckTrue;
            this.truckCheckFalseView = deliveryCheckFalse;
            this.imageView = image;
            this.quantity = quantity;
            this.deleteLayout = deleteLayout;
            this.checkboxView = checkbox;
        }
    }
    
    
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        
        // reuse row views if possible
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflation only happens when the list has no row to recycle; otherwise the holder
            // already sits in the row's tag.
            rowView = inflater.inflate(R.layout.product_details_basket_tile, null);
            // cache the references in a holder
            ViewHolder viewHolder = new ViewHolder(
                    (TextView) rowView.findViewById(R.id.product_info_title),
                    (TextView) rowView.findViewById(R.id.product_info_was_price),
                    (TextView) rowView.findViewById(R.id.product_info_save_price),
                    (TextView) rowView.findViewById(R.id.product_info_price),
                    (ImageView) rowView.findViewById(R.id.product_info_reserve),
                    (ImageView) rowView.findViewById(R.id.product_info_reserve_check_true),
                    (ImageView) rowView.findViewById(R.id.product_info_reserve_check_false),
                    (ImageView) rowView.findViewById(R.id.product_info_delivery),
                    (ImageView) rowView.findViewById(R.id.product_info_delivery_check_true),
                    (ImageView) rowView.findViewById(R.id.product_info_delivery_check_false),
                    (ImageView) rowView.findViewById(R.id.product_info_image),
                    (Spinner) rowView.findViewById(R.id.product_info_quantity),
                    (LinearLayout) rowView.findViewById(R.id.delete_layout),
                    (CheckBox) rowView.findViewById(R.id.check_delete)
            );
            rowView.setTag(viewHolder);
        }
        
        // fill data
        Product item = items.get(position);
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.titleView.setText(item.getName());
        
        // The price string must parse as a number; zero or less shows the pending text, e.g.
        // "0.00" gives pending and "12.50" is passed into the price format string.
        if(Double.parseDouble(item.getCurrentPrice()) > 0){
        	holder.priceView.setText(context.getString(R.string.product_details_price, item.getCurrentPrice().toString()));
		}
        else {
        	holder.priceView.setText(context.getString(R.string.product_details_price_pending));
        }
        
        if(item.getWasPrice() != null && (Double.parseDouble(item.getWasPrice()) > 0)){
	        holder.wasPriceView.setVisibility(View.VISIBLE);
	        holder.wasPriceView.setText(context.getString(R.string.product_details_was_price, item.getWasPrice().toString()));
	    }
	    else{
	    	holder.wasPriceView.setVisibility(View.GONE);
	    }
        
        // Savings are hidden only for null or the exact string "0", so a value such as "0.00" is
        // still shown.
        if(item.getSavings() != null && !item.getSavings().equals("0")){
	        holder.savePriceView.setVisibility(View.VISIBLE);
	        holder.savePriceView.setText(item.getSavings().toString());
	    }
	    else{
	    	holder.savePriceView.setVisibility(View.GONE);
	    }
	    
        // Both properties are set in each branch because a recycled row may still carry the other
        // mode's state.
        if(editMode){
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.quantity.setEnabled(false);
        }
        else{
            holder.deleteLayout.setVisibility(View.GONE);
            holder.quantity.setEnabled(true);
        }
	    
	    ImageLoader.getInstance().displayImage(Utils.modifyScene7Url(holder.imageView, item.getImageUrl(),R.dimen.product_img_lister), holder.imageView);
	    
	    // The store icon and tick are hidden only when none of the four in-store options holds;
	    // the cross view is hidden in both branches.
	    if(!item.inStore() && !item.inStoreReservable() && !item.inStoreOrderable() && !item.prePayOptionAvailable()) {
            holder.storeView.setVisibility(View.GONE);
            holder.storeCheckTrueView.setVisibility(View.GONE);
            holder.storeCheckFalseView.setVisibility(View.GONE);
        }
        else{
            holder.storeView.setVisibility(View.VISIBLE);
            holder.storeCheckTrueView.setVisibility(View.VISIBLE);
            holder.storeCheckFalseView.setVisibility(View.GONE);
        }
        
        // These three checks together cover every combination of homeDelivery and inStock, so a
        // recycled row never keeps the truck state of its previous product.
        if(item.homeDelivery() && item.inStock()) {
            holder.truckView.setVisibility(View.VISIBLE);
            holder.truckCheckTrueView.setVisibility(View.VISIBLE);
            holder.truckCheckFalseView.setVisibility(View.GONE);
        }
        
        if(item.homeDelivery() && !item.inStock()){
            holder.truckView.setVisibility(View.VISIBLE);
            holder.truckCheckTrueView.setVisibility(View.GONE);
            holder.truckCheckFalseView.setVisibility(View.VISIBLE);
        }
        
        if(!item.homeDelivery()){
          	holder.truckView.setVisibility(View.GONE);
            holder.truckCheckTrueView.setVisibility(View.GONE);
            holder.truckCheckFalseView.setVisibility(View.GONE);	
        }
        
        ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        int qty;
        // The spinner lists 1 up to the larger of maxQuantity and the current quantity, so the
        // current quantity always has an entry: with max 5 and quantity 7 the entries run 1 to 7
        // and index 6 is selected.
        if (item.getMaxQuantity() >= item.getQuantity()) {
            qty = item.getMaxQuantity();
        } else {
            qty = item.getQuantity();
        }
        for (int i = 1; i <= qty; i++) {
            dataAdapter.add(String.valueOf(i));
        }
        holder.quantity.setAdapter(dataAdapter);
        
        /**
         *  Two separate blocks added below to prevent listener from being triggered wrongly
         */
        holder.quantity.setSelection(item.getQuantity() - 1 , false);
        holder.quantity.setOnItemSelectedListener(new MyOnItemSelectedListener(item));
        
        // The new listener is attached before setChecked. If the recycled checkbox's state differs
        // from item.isSelected(), the resulting change event goes to this row's product and not
        // the previous one.
        holder.checkboxView.setOnCheckedChangeListener(new MyOnCheckChangedListener(item));
        holder.checkboxView.setChecked(item.isSelected());
        
        return rowView;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Removes from the shared list only; selectedItems is left as it is and no data-set change is
     * signalled.
     */
    public void removeItem(int index) {
        items.remove(index);
    }
    
    
    public List<Product> getItems() {
        return items;
    }
    
    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so getView applies the new mode
     * to each of them.
     */
    public void setEditMode(boolean status){
        editMode = status;
        notifyDataSetChanged();
    }
    
    public List<Product> getSelectedItems() {
        return selectedItems;
    }
    
    /**
     * Holds the product bound when the listener was made, so a selection writes to that product
     * only.
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        
        Product product;
        
        public MyOnItemSelectedListener(Product product) {
            this.product = product;
        }
        
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // find if quantity is changed
            int quantity = position + 1;
            // Positions are zero-based: picking the third entry (position 2) means quantity 3, and
            // nothing is reported if the product already has 3. The listener receives the old
            // quantity before the product is updated.
            if (product.getQuantity() != quantity) {
                listener.quantityChanged(product.getId(), product.getQuantity(), quantity);
                product.setQuantity(quantity);
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // nothing to select
        }
        
    }
    
    /**
     * Keeps the product's selected flag and selectedItems in step with the checkbox, then reports
     * how many products are selected.
     */
    private class MyOnCheckChangedListener implements CompoundButton.OnCheckedChangeListener{
        
        Product product;
        
        public MyOnCheckChangedListener(Product product) {
            this.product = product;
        }
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            product.setSelected(isChecked);
            
            // The listener gets the count after this change is applied. A recycled row that is
            // checked again for a product already selected does not add it twice.
            if(isChecked){
                if(!selectedItems.contains(product))
                    selectedItems.add(product);
            }
            else{
                selectedItems.remove(product);
            }
            listener.checkboxValueChanged(selectedItems.size());
        }
        
    }
    
}
