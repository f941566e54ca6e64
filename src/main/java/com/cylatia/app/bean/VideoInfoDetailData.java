/*
 * Serializable wrapper for a single VideoInfo held in the media field.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class VideoInfoDetailData implements Serializable{

	private VideoInfo media;

	public VideoInfo getMedia() {
		return media;
	}

	public void setMedia(VideoInfo media) {
		this.media = media;
	}
	
}
