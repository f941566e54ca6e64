/*
 * Serializable video record holding an id, name, cover, a collected value, a link and an intro.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 视频 */
public class VideoInfo implements Serializable{

	private int id;
	private String name;
	private String cover;
	private int collected;
	/**
	 * url and intro have getters but no setters, so they only take values from deserialization or
	 * reflection, such as JSON parsing.
	 */
	private String url;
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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getCollected() {
		return collected;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}

	public String getUrl() {
		return url;
	}

	public String getIntro() {
		return intro;
	}
}
