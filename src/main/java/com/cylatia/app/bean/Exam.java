/*
 * Summarises one exam entry: id, title, cover image, creation time and an int collected flag, all
 * mutable through setters.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 考试培训 */
public class Exam implements Serializable{

	private int id;
	private String title;
	private String cover;
	private String create_time;
	/**
	 * A plain int flag. Callers decide which values mean collected, and it starts at 0.
	 */
	private int collected;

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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getCollected() {
		return collected;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}
}
