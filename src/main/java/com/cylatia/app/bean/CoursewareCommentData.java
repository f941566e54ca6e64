/*
 * Serializable holder for a list of CoursewareComment entries; Java serialization succeeds only if
 * the list and its elements are serializable too.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class CoursewareCommentData implements Serializable{

	private List<CoursewareComment> courseware_comment_list;

	public List<CoursewareComment> getCourseware_comment_list() {
		return courseware_comment_list;
	}

	public void setCourseware_comment_list(
			List<CoursewareComment> courseware_comment_list) {
		this.courseware_comment_list = courseware_comment_list;
	}
	
}
