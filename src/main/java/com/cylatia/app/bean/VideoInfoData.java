/*
 * Serializable holder for a list of VideoInfo, the type the push handler sends to the video
 * screen.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class VideoInfoData implements Serializable{

	private List<VideoInfo> media_list;

	public List<VideoInfo> getMedia_list() {
		return media_list;
	}

	public void setMedia_list(List<VideoInfo> media_list) {
		this.media_list = media_list;
	}
	
	
}
