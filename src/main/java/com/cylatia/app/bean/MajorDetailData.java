/*
 * Serializable wrapper for a single MajorDetail object, null until set.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class MajorDetailData implements Serializable{
	private MajorDetail major;

	public MajorDetail getMajor() {
		return major;
	}

	public void setMajor(MajorDetail major) {
		this.major = major;
	}
	
}
