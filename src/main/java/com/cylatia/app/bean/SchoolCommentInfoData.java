/*
 * Serializable holder for a list of SchoolCommentInfo entries; the setter replaces the whole list
 * reference rather than adding to an existing list.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class SchoolCommentInfoData implements Serializable{

	private List<SchoolCommentInfo> school_comment_list;

	public List<SchoolCommentInfo> getSchool_comment_list() {
		return school_comment_list;
	}

	public void setSchool_comment_list(List<SchoolCommentInfo> school_comment_list) {
		this.school_comment_list = school_comment_list;
	}
	
	
}
