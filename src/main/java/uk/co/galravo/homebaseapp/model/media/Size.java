/*
 * Holds a media length in seconds and formats it as minutes:seconds; 125.4 rounds to 125, giving
 * 2:5 with the seconds unpadded.
 */
package uk.co.galravo.homebaseapp.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Size implements Serializable { 
	private static final long serialVersionUID = 1L;
	
	@SerializedName("seconds")
	public float duration = 0;
	
	public String getDuration() {
		return String.valueOf(Math.round(duration) / 60 + ":" + Math.round(duration) % 60);
	}
}
