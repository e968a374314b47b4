/*
 * Wraps one marketing spot activity and exposes its first attachment asset, a numeric priority
 * used to rank activities, and its data type string, which is cached once read.
 */
package uk.co.galravo.homebaseapp.model.content;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class BaseMarketingSpotActivityData extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private AttachmentAsset attachmentAsset;
	private String baseMarketingSpotDataType;

	public AttachmentAsset getAttachmentAsset() {
		if(attachmentAsset == null) {
			// Needs at least one attachmentAsset element, since get(0) on an empty list throws.
			attachmentAsset = createArray("attachmentAsset", AttachmentAsset.class).get(0);
		}
		return attachmentAsset;
	}

	public int getPriority() {
		try {
			// Any parse failure, including a null value or a non-numeric one such as abc, yields
			// priority 0, while 10 yields 10.
			return Integer.parseInt(optStr("activityPriority"));
		} catch (Exception e) {}

		return 0;
	}

	public String getBaseMarketingSpotDataType() {
		if(baseMarketingSpotDataType == null) {
			baseMarketingSpotDataType = optStr("baseMarketingSpotDataType");
		}

		return baseMarketingSpotDataType;
	}
}
