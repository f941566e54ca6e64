/*
 * Serializable holder for three separate lists of CommonTypeInfo: category, area and hot entries.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class SchoolTypeInfoData implements Serializable{

	/**
	 * The three lists are independent; setting one leaves the other two unchanged, and each stays
	 * null until it is set.
	 */
	private List<CommonTypeInfo> category;
	private List<CommonTypeInfo> area_list;
	private List<CommonTypeInfo> hot_list;
	
	public List<CommonTypeInfo> getCategory() {
		return category;
	}
	public void setCategory(List<CommonTypeInfo> category) {
		this.category = category;
	}
	public List<CommonTypeInfo> getArea_list() {
		return area_list;
	}
	public void setArea_list(List<CommonTypeInfo> area_list) {
		this.area_list = area_list;
	}
	public List<CommonTypeInfo> getHot_list() {
		return hot_list;
	}
	public void setHot_list(List<CommonTypeInfo> hot_list) {
		this.hot_list = hot_list;
	}
	
}
