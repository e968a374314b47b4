package uk.co.galravo.homebaseapp.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.view.Image360;

/**
 * Shows the given bitmaps in an Image360 view. The field keeps the caller's list itself, not a
 * copy. A fragment the system restores has no bitmaps, and its view stays empty and still.
 */
public class Image360Fragment extends BaseFragment {
  private List<Bitmap> bmps;
 
  /**
   * 
   * @param bmps
   */
  public Image360Fragment(List<Bitmap> bmps) {
    this.bmps = bmps;
  }

  public Image360Fragment() {
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.image_360, null);
    
    Image360 img = (Image360) root.findViewById(R.id.image_360);
    img.setBitmaps(bmps);
    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
    // update the menu
    fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BROWSE);
  }
}
