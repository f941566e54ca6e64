/*
 * Serializable holder for a list of MaterialInfo items, with plain accessors that neither copy nor
 * validate the list.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class OpenAccountListData implements Serializable{
	
	private List<MaterialInfo> material_list;

	public List<MaterialInfo> getMaterial_list() {
		return material_list;
	}

	public void setMaterial_list(List<MaterialInfo> material_list) {
		this.material_list = material_list;
	}

	
}
