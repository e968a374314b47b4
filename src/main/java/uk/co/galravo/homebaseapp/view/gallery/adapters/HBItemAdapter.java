/*
 * Builds one gallery page per Content item, picking the page view by media type, and supplies the
 * per-position icon and horizontal margin that the page indicator asks for. mResources and
 * mContext come from the base adapter. instantiateItem creates each page and returns it as the
 * page's key object. ViewPager later hands that object back to setPrimaryItem, which passes it to
 * the HBGalleryViewPager as its current IGalleryEventHandler. currentPosition ensures this happens
 * only when the selected position actually changes.
 */
package uk.co.galravo.homebaseapp.view.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.model.media.Content;
import uk.co.galravo.homebaseapp.view.gallery.HBGalleryViewPager;
import uk.co.galravo.homebaseapp.view.gallery.IGalleryEventHandler;
import uk.co.galravo.homebaseapp.view.gallery.indicator.IconPagerAdapter;
import uk.co.galravo.homebaseapp.view.gallery.views.HB360Icon;
import uk.co.galravo.homebaseapp.view.gallery.views.HBUrlTouchImageView;
import uk.co.galravo.homebaseapp.view.gallery.views.HBVideoImageView;

public class HBItemAdapter extends HBBasePagerAdapter implements IconPagerAdapter {

    IGalleryEventHandler currentItem;
    /**
     * Starts at -1, a position no page has, so the first setPrimaryItem call always forwards its
     * page.
     */
    int currentPosition = -1;
    private IFragmentController controller;

    public HBItemAdapter(Context context, List<Content> resources, IFragmentController controller) {
        super(context, resources);
        this.controller = controller;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem repeatedly for the same page, so the guard forwards only
        // real changes. The casts require the container to be an HBGalleryViewPager and every page
        // object to implement IGalleryEventHandler.
        if (currentPosition != position) {
            ((HBGalleryViewPager) container).setCurrentView((IGalleryEventHandler)object);
            currentPosition = position;
        }
    }
    
    @Override
    public int getHorizontalMargin(int pos) {
    	int margin = 0;
    	final Content content = mResources.get(pos);
    	// Image360 and Video pages get 10 dp, and every other type gets 5 dp.
    	switch (content.getMediaType()) {
		case Image:
			margin = dpToPx(5);
			break;
		case Image360:
			margin = dpToPx(10);
			break;
		case Video:
			margin = dpToPx(10);
			break;
		default:
			margin = dpToPx(5);
			break;
		}
    	return margin;
    }
    
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Scales by the physical horizontal density xdpi, not the logical density. With xdpi 441,
        // 5 dp gives round(5 * 441 / 160) = round(13.78) = 14 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View view;
        final Content content = mResources.get(position);
        switch (content.getMediaType()) {
            case Image:
                HBUrlTouchImageView imageView = new HBUrlTouchImageView(mContext);
                view = imageView;
                imageView.setUrl(content.href);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Inserted at index 0, so this view is drawn before any children already in the
                // collection. The other page types are appended instead.
                collection.addView(view, 0);
                break;
            case Image360:
                final HB360Icon img = new HB360Icon(mContext, content, controller);
                img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                collection.addView(img);
                view = img;
                break;
            case Video:
                HBVideoImageView videoImageView = new HBVideoImageView(mContext, content.videoTitle, content.size.getDuration(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null or empty href shows an error toast. Any other href is
                                // handed to an external player through ACTION_VIEW with the
                                // video/mp4 MIME type.
                                if (content.href != null && !content.href.equals("")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(content.href), "video/mp4");
                                    mContext.startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.error_loading_video), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );
                videoImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                collection.addView(videoImageView);
                view = videoImageView;
                break;
            // No page for these types: an empty touch image, as setPrimaryItem needs a gallery item.
            case UnsupportedVideo:
                view = new HBUrlTouchImageView(mContext);
                break;
            case Unknown:
                view = new HBUrlTouchImageView(mContext);
                break;
            default:
            	view = new HBUrlTouchImageView(mContext);
    			break;
        }
        // The view itself is the key object ViewPager keeps for this position.
        return view;
    }

	@Override
    public int getIconResId(int index) {
		// Image is the fallback icon for any type other than Image360 or Video.
		int res = R.drawable.ic_indicator_image;
		Content aContent = mResources.get(index);
		switch (aContent.getMediaType()) {
		case Image:
			res = R.drawable.ic_indicator_image;
			break;
		case Image360:
			res = R.drawable.ic_indicator_360;
			break;
		case Video:
			res = R.drawable.ic_indicator_video;
			break;
		default:
			break;
		}
	    return res;
    }
}
