/*
 * Serializable holder for one list of CommonTypeInfo entries, the same element type the other
 * type-list holders use.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class ExamTypeData implements Serializable {

	private List<CommonTypeInfo> exam_type_list;

	public List<CommonTypeInfo> getExam_type_list() {
		return exam_type_list;
	}

	public void setExam_type_list(List<CommonTypeInfo> exam_type_list) {
		this.exam_type_list = exam_type_list;
	}

	
}
