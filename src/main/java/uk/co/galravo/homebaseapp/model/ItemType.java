/*
 * Kinds of item: product details, guide, video, category and espot.
 */
package uk.co.galravo.homebaseapp.model;

public enum ItemType {

	PRODUCT_DETAILS_ITEM,
	PRODUCT_GUIDE_ITEM,
	PRODUCT_VIDEO_ITEM,
	CATEGORY_ITEM,
	ESPOT_ITEM
}
