/*
 * Shows the gallery items of an AssociatedMedia passed in the arguments. The items appear in a
 * swipeable pager linked to an icon indicator, which opens at the media's stored index.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.model.media.AssociatedMedia;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.view.gallery.HBGalleryViewPager;
import uk.co.galravo.homebaseapp.view.gallery.adapters.HBItemAdapter;
import uk.co.galravo.homebaseapp.view.gallery.indicator.IconPageIndicator;

public class MediaGalleryFragment extends BaseFragment {

	public static final String ArgAssociatedMedia = "media";
	private HBGalleryViewPager mViewPager;
	private AssociatedMedia media;

	public MediaGalleryFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.media_gallery_fragment, null);

		// The arguments must hold an AssociatedMedia under ArgAssociatedMedia; both lookups are
		// used without null checks.
		media = (AssociatedMedia) getArguments().getSerializable(ArgAssociatedMedia);

		HBItemAdapter adapter = new HBItemAdapter(getActivity(), media.getGalleryItems(), fragmentController);

		mViewPager = (HBGalleryViewPager) v.findViewById(R.id.viewer);
		// Keeps three pages built on each side of the current one instead of rebuilding them while
		// swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(adapter);

		IconPageIndicator mIndicator = (IconPageIndicator) v.findViewById(R.id.titles);
		mIndicator.setViewPager(mViewPager);
		// Called after setViewPager so the starting index applies to the linked pager.
		mIndicator.setCurrentItem(media.index);

		return v;
	}

	@Override
	public void onStart(){
		super.onStart();
		
		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BROWSE);
	}
}
