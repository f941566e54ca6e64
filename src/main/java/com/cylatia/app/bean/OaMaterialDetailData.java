/*
 * Serializable wrapper for a single MaterialInfo, the element type that OpenAccountListData lists.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class OaMaterialDetailData implements Serializable{
	
	private MaterialInfo material;

	public MaterialInfo getMaterial() {
		return material;
	}

	public void setMaterial(MaterialInfo material) {
		this.material = material;
	}

}
