/*
 * Builds the main drawer rows from labels and a five-entry icon array indexed by position, and
 * swaps the basket row to a layout with a count badge when the basket holds items.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.galravo.homebaseapp.R;

public class DrawerTopAdapter extends ArrayAdapter<String> {

	private String[] values;
	Context context;

	private int basketCount = 0;

	int[] icons = {
				R.drawable.ic_drawer_discover,
				R.drawable.ic_drawer_browse,
				R.drawable.ic_drawer_storelocator,
				R.drawable.ic_drawer_basket,
				R.drawable.ic_drawer_more
			 };

	public DrawerTopAdapter(Context context, String[] values) {
		super(context, R.layout.drawer_list_item, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View coverView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		
		// For example, after setBasketCount(3) row 3 inflates the basket layout showing "3", while
		// a count of 0 or less uses the plain row.
		if (position == Constants.MenuSections.DRAWER_OPTION_BASKET && basketCount>0 ) {
			rowView = inflater.inflate(R.layout.drawer_list_basket_item, parent,
					false);
			TextView basketCountView = (TextView) rowView.findViewById(R.id.text_basket_count);
			basketCountView.setText(basketCount + "");
			basketCountView.setVisibility(View.VISIBLE);
		} else {
			rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);	
		}
		

		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		// Positions past 4 have no icon and throw.
		icon.setImageDrawable(parent.getResources().getDrawable(icons[position]));
		TextView text1 = (TextView) rowView.findViewById(R.id.text);
		text1.setText(values[position]);

		return rowView;
	}

	/**
	 * Stores the count and calls notifyDataSetChanged so the list redraws and getView applies the
	 * new badge.
	 */
	public void setBasketCount(int count) {
		basketCount = count;
		notifyDataSetChanged();
	}

}
