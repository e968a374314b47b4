/*
 * Gson mapping of one media item. It nests through SubContent, so an item can carry child items.
 * getMediaType classifies the item by its usage string, and get360ImageList collects the
 * children's hrefs.
 */
package uk.co.galravo.homebaseapp.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Content implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("href")
	public String href;
	
	@SerializedName("index")
	public int index;
	
	// Video Title
	@SerializedName("Description")
	public String videoTitle;
	
	@SerializedName("provider")
	public String provider;
	
	/**
	 * Mapped from the JSON type key, which holds the mime string that AssociatedMedia compares
	 * with video/mp4.
	 */
	@SerializedName("type")
	public String mime;
	
	@SerializedName("usage")
	public String usage;
	
	@SerializedName("SubContent")
	public List<Content> subContent = new ArrayList<Content>();
	
	@SerializedName("Size")
	public Size size = new Size();
	
	public MediaType getMediaType() {
		// Checks run in order: a usage starting with image wins, then one starting with video,
		// then exactly spinSet. For example, videoPlayer gives Video and null gives Unknown.
		return (usage != null && usage.startsWith("image"))
				? MediaType.Image : (usage != null && usage.startsWith("video"))
				? MediaType.Video : ("spinSet".equals(usage))
				? MediaType.Image360 : MediaType.Unknown;
	}
	
	public List<String> get360ImageList() {
		List<String> arr = new ArrayList<String>();
		
		// Order follows SubContent, and a null href is added as null; an empty list, the default
		// when the key is absent, gives an empty result.
		for (Content c : subContent) {
			arr.add(c.href);
		}

		return arr;
	}
	
	public enum MediaType {
		Image,
		Video,
		Image360,
		UnsupportedVideo,
		Unknown
	}
}
