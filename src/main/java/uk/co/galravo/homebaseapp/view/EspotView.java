/*
 * Adapts a CustomWebViewWrapper to a list row, returning the same wrapper for every getView call
 * whatever convertView is. It has no backing item and always reports itself as an espot.
 */
package uk.co.galravo.homebaseapp.view;

import android.view.View;

import uk.co.galravo.homebaseapp.model.ItemType;
import uk.co.galravo.homebaseapp.model.product.Espot;

public class EspotView implements IProductView{

	private final CustomWebViewWrapper wView;

	public EspotView(CustomWebViewWrapper v) {
		wView = v;
		
	}

	@Override
	public View getView(View convertView) {
		return wView;
	}

	@Override
	public int getViewType() {
		return ItemType.ESPOT_ITEM.ordinal();
	}

	@Override
	public Espot getItem() {
		return null;
	}

	@Override
	public boolean isEspot() {
		return true;
	}

}
