/*
 * An id and title pair. ApsMaterialListLvAdapter displays getTitle for each entry, and id defaults
 * to 0 when absent.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** APS 材料清单的申请类别 */
public class MaterialApplicationInfo implements Serializable{

	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
