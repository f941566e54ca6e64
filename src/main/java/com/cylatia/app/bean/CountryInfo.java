/*
 * Same id-and-name shape as CommonTypeInfo. CountryTypeLvAdapter renders getName for each row, and
 * an unset id reads as 0.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 语言班地区 (德国、中国) */
public class CountryInfo implements Serializable{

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
