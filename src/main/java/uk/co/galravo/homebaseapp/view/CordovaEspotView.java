/*
 * Presents an espot web view wrapper as a list item: the same wrapper comes back whatever
 * convertView is passed, and getItem returns null.
 */
package uk.co.galravo.homebaseapp.view;

import android.view.View;

import uk.co.galravo.homebaseapp.model.ItemType;
import uk.co.galravo.homebaseapp.model.product.Espot;

public class CordovaEspotView  implements IProductView {
	
	private final CordovaWebViewWrapper wView;
	
	public CordovaEspotView(CordovaWebViewWrapper wView) {
		this.wView = wView;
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
