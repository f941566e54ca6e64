/*
 * Describes one courseware item by id, name and url, plus a collected flag stored as an int.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 课件 */
public class Courseware implements Serializable{

	private int id;
	private String name;
	/**
	 * An int, not a boolean. Nothing here restricts its values, and it reads 0 if never set.
	 */
	private int collected;
	private String url;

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

	public int getCollected() {
		return collected;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
