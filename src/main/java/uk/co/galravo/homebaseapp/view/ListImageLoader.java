/*
 * Wraps a child view in a LinearLayout and holds back an image request until the target ImageView
 * has a measured size. The request URL can then carry the view's width and height as wid and hei
 * parameters. loadImage fires at once if the view is already measured, otherwise the next
 * onMeasure does.
 */
package uk.co.galravo.homebaseapp.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ListImageLoader extends LinearLayout {

	private ImageView imgView;
	private String urlStr;

	public ListImageLoader(Context aContext) {
		super(aContext);
	}
	
	public void loadImage(ImageView v, String formatUrl) {
		urlStr = formatUrl;
		imgView = v;
		// Clears the old image so a recycled row does not show the previous picture while waiting.
		imgView.setImageResource(0);
		if (imgView.getMeasuredWidth() > 0)
			request();
	}
	
	@Override
	protected void onMeasure(int aWidth, int aHeight) {
		super.onMeasure(aWidth, aHeight);
		
		if (imgView != null)
			request();
	}
	
	/**
	 * Children are still drawn through dispatchDraw; only the layout's own drawing is skipped.
	 */
	@Override
	protected void onDraw(Canvas aCanvas) {
		
	}

	private void request() {
		
		if(isTablet()) ImageLoader.getInstance().displayImage(urlStr, imgView);
		
		// A URL with no '?' gets '?wid=300&hei=200' for a 300 by 200 view; one with a query
		// already gets '&wid=300&hei=200'.
		if(urlStr.indexOf("?") == -1)
			urlStr += "?wid=" + imgView.getMeasuredWidth() + "&hei=" + imgView.getMeasuredHeight();
		else
			urlStr += "&wid=" + imgView.getMeasuredWidth() + "&hei=" + imgView.getMeasuredHeight();
		// Phones load the URL sized to the view; tablets have loaded the URL as given above.
		if(!isTablet()) ImageLoader.getInstance().displayImage(urlStr, imgView);
		
		// Both fields are cleared, so each loadImage call leads to one request only.
		urlStr = null;
		imgView = null;
	}
	
	public static ListImageLoader create(View aChild) {
		ListImageLoader l = new ListImageLoader(aChild.getContext());
		l.addView(aChild);
		return l;
	}
	
	private boolean isTablet(){
		// Large and xlarge screen layouts count as tablets.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
