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
	
	/**
	 * Keeps images, spin sets and only mp4 videos, in their original order; other videos are
	 * dropped.
	 */
	public List<Content> getGalleryItems() {
		List<Content> galleryItems = new ArrayList<Content>();
		for (Content content : contentArray)
	    {
	      // Each item needs a non-null usage, and a video a non-null mime, or these calls throw.
	      if (content.usage.equals("image")) {
	        galleryItems.add(content);
	      }
	      if (content.usage.equals("video") && content.mime.equals("video/mp4")) {
	        galleryItems.add(content);
	      }
	      if (content.usage.equals("spinSet"))
	        galleryItems.add(content);
	    }
		return galleryItems;
	}
}
