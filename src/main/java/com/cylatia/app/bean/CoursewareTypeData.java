/*
 * Serializable holder for two separate lists of CommonTypeInfo, a type list and a level list.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class CoursewareTypeData implements Serializable{

	/**
	 * Neither list is checked or copied; each setter stores the given reference.
	 */
	private List<CommonTypeInfo> type_list;
	private List<CommonTypeInfo> level_list;
	public List<CommonTypeInfo> getType_list() {
		return type_list;
	}
	public void setType_list(List<CommonTypeInfo> type_list) {
		this.type_list = type_list;
	}
	public List<CommonTypeInfo> getLevel_list() {
		return level_list;
	}
	public void setLevel_list(List<CommonTypeInfo> level_list) {
		this.level_list = level_list;
	}
	
}
