/*
 * Turns an attachment's asset path into a URL on the host from Utils.getWCSHost, keeping only the
 * parsed path.
 */
package uk.co.galravo.homebaseapp.model.content;

import android.net.Uri;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.util.Utils;

public class AttachmentAsset extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public String gerAttachmentAssetPath() {
        // Scheme, host and query of the stored value are dropped, so a value whose path is
        // /img/a.png becomes the host followed by /img/a.png.
        Uri uri = Uri.parse(optStr("attachmentAssetPath"));
		return Utils.getWCSHost() + uri.getPath();
	}
}
