/*
 * Serializable holder for a list of MaterialApplicationInfo entries; the setter assigns the
 * caller's list directly, with no copy.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class MaterialApplicationInfoData implements Serializable{
	private List<MaterialApplicationInfo> applicant_list;

	public List<MaterialApplicationInfo> getApplicant_list() {
		return applicant_list;
	}

	public void setApplicant_list(List<MaterialApplicationInfo> applicant_list) {
		this.applicant_list = applicant_list;
	}
	
}
