/*
 * Serializable wrapper holding a single ExamDetailInfo object rather than a list.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class ExamDetailInfoData implements Serializable{

	private ExamDetailInfo exam;

	public ExamDetailInfo getExam() {
		return exam;
	}

	public void setExam(ExamDetailInfo exam) {
		this.exam = exam;
	}
	
}
