/*
 * Holds one article record: a numeric id and type, display text, an image, the creation time and a
 * url, all read and written through plain getters and setters.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 文章: type 1 活动, 2 排名, 3 学习, 4 新闻, 5 生活 */
public class ArticleInfo implements Serializable{

	private int id;
	/**
	 * The setter accepts any int; the range in the class comment is not enforced here.
	 */
	private int type;
	private String title;
	private String intro;
	private String image;
	/**
	 * Kept as a raw string; nothing here parses or validates its format.
	 */
	private String create_time;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
