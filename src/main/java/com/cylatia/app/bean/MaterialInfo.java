/*
 * One material entry with an id, a title, content text and an images array.
 * OpenAccountMaterialLvAdapter shows only the title.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 开户、签证材料说明 */
public class MaterialInfo implements Serializable{

	private int id;
	private String title;
	private String content;
	/**
	 * Stored and returned by reference, so edits to the returned array affect this object.
	 */
	private String[] images;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}
}
