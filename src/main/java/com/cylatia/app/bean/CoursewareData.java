/*
 * Serializable wrapper exposing one list of Courseware items; the field stays null until
 * setCourseware_list is called.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class CoursewareData implements Serializable{

	private List<Courseware> courseware_list;

	public List<Courseware> getCourseware_list() {
		return courseware_list;
	}

	public void setCourseware_list(List<Courseware> courseware_list) {
		this.courseware_list = courseware_list;
	}
	
	
}
