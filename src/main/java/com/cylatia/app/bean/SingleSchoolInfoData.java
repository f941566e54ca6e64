/*
 * Serializable wrapper for one SchoolInfo, the single-item counterpart of SchoolInfoData.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class SingleSchoolInfoData implements Serializable{

	private SchoolInfo school;

	public SchoolInfo getSchool() {
		return school;
	}

	public void setSchool(SchoolInfo school) {
		this.school = school;
	}
	
}
