/*
 * Serializable holder for a list of SchoolInfo; its field has package access, unlike the private
 * fields of the other holders.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class SchoolInfoData implements Serializable{

	List<SchoolInfo> school_list;

	public List<SchoolInfo> getSchool_list() {
		return school_list;
	}

	public void setSchool_list(List<SchoolInfo> school_list) {
		this.school_list = school_list;
	}
	
	
}
