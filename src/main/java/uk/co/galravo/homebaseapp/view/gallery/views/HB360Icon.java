/*
 * Gallery page for a 360-degree item that shows an icon with two labels and turns a short tap into
 * a background load of the item's frame images. A tap is an ACTION_DOWN then ACTION_UP within 250
 * ms that moves horizontally by no more than maxMove. On a tap, startLoading swaps in a spinner
 * animation, downloads every frame off the UI thread, then posts back to restore the labels and
 * pass the bitmaps to the controller. The loading flag keeps a second tap from starting another
 * load until the first one finishes.
 */
package uk.co.galravo.homebaseapp.view.gallery.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.model.media.Content;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.gallery.IGalleryEventHandler;

public class HB360Icon extends LinearLayout  implements IGalleryEventHandler {

	/**
	 * Longest press, in milliseconds, that still counts as a tap.
	 */
	private static final int Interval_Max = 250;

	private ImageView icon;
	private TextView text;
	private TextView tapText;
	private Content content;
	private IFragmentController controller;
	private long downStart;
	private float downX;
	private boolean loading;
	/**
	 * Stays 0 until the first onMeasure, so before that a tap must not move at all.
	 */
	private int maxMove;

	public HB360Icon(Context context, Content aContent, IFragmentController aController) {
		super(context);
		this.content = aContent;
		this.controller = aController;
		final View view360Icon = inflate(context, R.layout.gallery_360_icon, this);
		icon = (ImageView) view360Icon.findViewById(R.id.icon360);
		text = (TextView) view360Icon.findViewById(R.id.icon360_text);
		tapText = (TextView) view360Icon.findViewById(R.id.icon360_tap_text);
	}

	@Override
	public boolean handleOnTouchEvent(MotionEvent event, float[] xy) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.downStart = System.currentTimeMillis();
			this.downX = event.getRawX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			long downTime = System.currentTimeMillis() - this.downStart;
			if (downTime < Interval_Max && Math.abs(this.downX - event.getRawX()) <= maxMove) {
				this.startLoading();
			}
		}
		// Returns true for every event, consuming both taps and drags.
		return true;
	}

	@Override
	public boolean handleOnInterceptTouchEvent(MotionEvent event, float[] xy) {
		return true;
	}

	@Override
	public void notifyItemActive() {

	}

	@Override
	public void notifyItemInactive() {

	}

	@Override
	public void reset() {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// One percent of the screen width, e.g. a 1080 px wide screen allows 10 px of horizontal
		// movement.
		maxMove = getContext().getResources().getDisplayMetrics().widthPixels / 100;
	}

	private void startLoading() {
		if (!this.loading) {
			this.loading = true;
			this.icon.setImageResource(R.drawable.spinner);
			// The cast requires R.drawable.spinner to be a frame-animation drawable.
			final AnimationDrawable frameAnimation = (AnimationDrawable) icon.getDrawable();
			frameAnimation.start();

			this.text.setText(R.string.icon_loading_360);
			this.tapText.setVisibility(INVISIBLE);

			// loadImageSync blocks, so the downloads run on their own thread. Failed loads return
			// null and are skipped, so the list can be shorter than the URL list, or even empty.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<String> urls = content.get360ImageList();
					final List<Bitmap> bmps = new ArrayList<Bitmap>();
					for (String url : urls) {
						Bitmap bmp = ImageLoader.getInstance().loadImageSync(Utils.modifyScene7UrlFor360(url));
						if (bmp != null) {
							bmps.add(bmp);
						}
					}
					// Posting moves the view and controller updates back onto the UI thread.
					// loading is cleared last, so taps made during the load are ignored.
					HB360Icon.this.icon.post(new Runnable() {
						@Override
						public void run() {
							frameAnimation.stop();
							HB360Icon.this.text.setText(R.string.icon_360_degree);
							HB360Icon.this.tapText.setVisibility(VISIBLE);
							controller.launch360Media(bmps);
							HB360Icon.this.loading = false;
						}
					});
				}
			}).start();
		}
	}
}
