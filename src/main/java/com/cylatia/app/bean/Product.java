/*
 * Describes one product entry: id, title, cover, price, creation time, a collected int flag and an
 * intro.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 服务 (产品) */
public class Product implements Serializable{

	private int id;
	private String title;
	private String cover;
	/**
	 * Price is kept as a string with no format check, so any arithmetic must parse it first.
	 */
	private String price;
	private String create_time;
	private int collected;
	private String intro;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	/**
	 * intro has no setter, so it stays null unless written directly.
	 */
	public String getIntro() {
		return intro;
	}
}
