/*
 * Serializable holder for a list of MajorInfo, the type the push handler puts into its major
 * screen intent.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class MajorInfoListData implements Serializable {

	private List<MajorInfo> major_list;

	public List<MajorInfo> getMajor_list() {
		return major_list;
	}

	public void setMajor_list(List<MajorInfo> major_list) {
		this.major_list = major_list;
	}
	
	
}
