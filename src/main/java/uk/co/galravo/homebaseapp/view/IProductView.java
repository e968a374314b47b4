/*
 * Contract for list rows: row view, view-type id, item, espot flag.
 */
package uk.co.galravo.homebaseapp.view;

import android.view.View;

public interface IProductView {
	public View getView(View convertView);
	public int getViewType();
	public Object getItem();
	public boolean isEspot();
}
