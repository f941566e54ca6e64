/*
 * Serializable holder for a list of VideoComment entries, stored under the field name
 * media_comment_list.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class VideoCommentData implements Serializable{

	private List<VideoComment> media_comment_list;

	public List<VideoComment> getMedia_comment_list() {
		return media_comment_list;
	}

	public void setMedia_comment_list(List<VideoComment> media_comment_list) {
		this.media_comment_list = media_comment_list;
	}
	
}
