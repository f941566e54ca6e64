/*
 * One school entry: id, name, an images array, a collected int flag, a hot string and an intro. It
 * has the same fields as LanguageClass except is_spread.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 学校: hot 为逗号分隔的标签 */
public class SchoolInfo implements Serializable{

	private int id;
	private String name;
	private String[] images;
	private int collected;
	private String hot;
	private String intro;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int getCollected() {
		return collected;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	/**
	 * intro has no setter and stays null unless written directly.
	 */
	public String getIntro() {
		return intro;
	}
}
