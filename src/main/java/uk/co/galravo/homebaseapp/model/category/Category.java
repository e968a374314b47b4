/*
 * Wraps one product category JSON object, exposing its title, identifiers, counts and flags
 * through the base class's optional readers, and derives a thumbnail URL from its AssociatedMedia
 * child.
 */
package uk.co.galravo.homebaseapp.model.category;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Category  extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private CategoryMedia media;

	/**
	 * Builds a fresh CategoryMedia on every call when AssociatedMedia exists and returns null
	 * otherwise, so the field only holds the latest result.
	 */
	public CategoryMedia getMedia() {
		if(has("AssociatedMedia")) {
			media = createObj("AssociatedMedia", CategoryMedia.class);
		} else {
			return null;
		}
		return media;
	}

	public String getTitle() {
		return optStr(new String[]{"DescriptionList", "Description", "name"});
	}

	public String getbrand() {
		return optStr("brand");
	}

	public int getCount() {
		return optInt("count");
	}

	public String getId() {
		return optStr("id");
	}

	public String getWebId() {
		return optStr(new String[]{"Identifiers", "Identifier", "WebId"});
	}

	public double getVersion() {
		return optDouble("version");
	}

	public String getImageUrl() {
		return optStr("content");
	}

	public boolean getPresentable() {
		return optBool("presentable");
	}

	public int getSequence() {
		return optInt("sequence");
	}

	/**
	 * Returns an empty string rather than null when the category has no media, and leaves the
	 * choice of URL to CategoryMedia.getImage.
	 */
	public String getThumbnail(){
		CategoryMedia categoryMedia = getMedia();

		if (categoryMedia != null){
			return categoryMedia.getImage();
		} else {
			return "";
		}
	}
}
