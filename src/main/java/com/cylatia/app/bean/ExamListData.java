/*
 * Wraps the exam_list of Exam entries. getExam_list returns the stored list itself, which may be
 * null.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

/** exam_list 考试培训列表 */
public class ExamListData implements Serializable{

	private List<Exam> exam_list;

	public List<Exam> getExam_list() {
		return exam_list;
	}

	public void setExam_list(List<Exam> exam_list) {
		this.exam_list = exam_list;
	}
}
