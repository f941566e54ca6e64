/*
 * Read-only holder for title, cover and detail. It has no setters, so its fields stay null unless
 * written directly.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 考试培训详情 */
public class ExamDetailInfo implements Serializable{

	private String title;
	private String cover;
	private String detail;

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getDetail() {
		return detail;
	}
}
