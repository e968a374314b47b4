/*
 * Supplies the contents of map marker info windows: one view, inflated once in the constructor, is
 * refilled with each marker's title and snippet and returned.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import uk.co.galravo.homebaseapp.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

	private View view;

	public CustomInfoWindowAdapter(Context context) {

		view = LayoutInflater.from(context)
				.inflate(R.layout.store_locator_info_window, null);
	}

	@Override
	public View getInfoContents(Marker marker) {

		TextView title = (TextView) view.findViewById(R.id.text_store_title);
		title.setText(marker.getTitle());

		TextView miles = (TextView) view.findViewById(R.id.text_store_distance);
		miles.setText(marker.getSnippet());

		return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame and makes it call getInfoContents
		// for the inner content.
		return null;
	}

}
