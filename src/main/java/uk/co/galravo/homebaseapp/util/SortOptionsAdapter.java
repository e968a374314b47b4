/*
 * Shows sort option strings as list rows and marks the row whose text equals the current selection
 * as activated. The two-argument constructor leaves the selection null, so no row is marked.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import uk.co.galravo.homebaseapp.R;

public class SortOptionsAdapter extends ArrayAdapter<String> {
	Context context;
	private String[] values;
	private String currentSelection;

	public SortOptionsAdapter(Context context, String[] values) {
		super(context, R.layout.drawer_list_item, values);
		this.context = context;
		this.values = values;
	}

	public SortOptionsAdapter(Context context, String[] values, String currentSelection) {
		super(context, R.layout.drawer_list_item, values);
		this.context = context;
		this.values = values;
		this.currentSelection = currentSelection;
	}

	@Override
	public View getView(int position, View coverView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh row without using the passed-in view, so no activated state
		// carries over from another position.
		View rowView = inflater.inflate(R.layout.sort_list_item, parent, false);
		TextView text1 = (TextView) rowView.findViewById(R.id.text);
		text1.setText(values[position]);
        
        // The match is exact and case-sensitive against the row's text, so only a row with exactly
        // the same string is activated.
        if (currentSelection != null && currentSelection.equals(text1.getText().toString())) {
        	rowView.setActivated(true);
        }
        
		return rowView;
	}
}
