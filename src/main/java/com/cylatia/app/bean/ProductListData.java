/*
 * Serializable holder for a list of Product items, stored under the field name service_list.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class ProductListData implements Serializable{
	private List<Product> service_list;

	public List<Product> getService_list() {
		return service_list;
	}

	public void setService_list(List<Product> service_list) {
		this.service_list = service_list;
	}
	
}
