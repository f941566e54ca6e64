/*
 * Id, title and content for one material. MaterialListLvAdapter renders only the title, so content
 * is not part of the list row. All three fields are mutable.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 一个申请类别下的材料 */
public class MaterialListInfo implements Serializable{

	private int id;
	private String title;
	private String content;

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
}
