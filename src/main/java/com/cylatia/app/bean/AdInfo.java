/*
 * Carries one ad entry with type, content, image, title and url. It is Serializable, so it can be
 * put into an Intent or Bundle.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 广告: type 1..7 决定点击去向, content 为目标 id 或内容 */
public class AdInfo implements Serializable{

	private int type;
	private String content;
	private String image;
	private String title;
	private String url;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * title and url have no setters, so they stay null unless something writes the fields
	 * directly.
	 */
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
