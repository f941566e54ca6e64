/*
 * Serializable holder for a list of MaterialListInfo items, unlike OpenAccountListData, whose
 * field of the same name holds MaterialInfo items.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class MaterialListInfoData implements Serializable{
	private List<MaterialListInfo> material_list;

	public List<MaterialListInfo> getMaterial_list() {
		return material_list;
	}

	public void setMaterial_list(List<MaterialListInfo> material_list) {
		this.material_list = material_list;
	}

	
}
