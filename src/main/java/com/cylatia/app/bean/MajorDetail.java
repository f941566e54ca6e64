/*
 * Read-only name and detail strings. With no setters, they stay null unless written directly.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 专业详情 */
public class MajorDetail implements Serializable{

	private String name;
	private String detail;

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}
}
