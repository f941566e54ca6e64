/*
 * An id and display name pair. CommonTypeLvAdapter shows only the name, and id reads 0 when never
 * set.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 筛选项 (地区、类别、标签、级别等) */
public class CommonTypeInfo implements Serializable{

	private int id;
	private String name;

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
}
