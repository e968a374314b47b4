/*
 * Gson mapping of a product's media list, plus a filter that picks the items a gallery can show.
 * It keeps images, spin sets and videos whose mime is video/mp4, in their original order.
 */
package uk.co.galravo.homebaseapp.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssociatedMedia implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@SerializedName("index")
	public int index;
	
	@SerializedName("productName")
	public String productName;
	
	@SerializedName("content")
	public List<Content> contentArray = new ArrayList<Content>();
	
	public List<Content> getGalleryItems() {
		List<Content> galleryItems = new ArrayList<Content>();
		for (Content content : contentArray)
	    {
	      // An item without a usage, or a video without a mime, is left out.
	      if ("image".equals(content.usage)) {
	        galleryItems.add(content);
	      }
	      if ("video".equals(content.usage) && "video/mp4".equals(content.mime)) {
	        galleryItems.add(content);
	      }
	      if ("spinSet".equals(content.usage))
	        galleryItems.add(content);
	    }
		return galleryItems;
	}
}
