/*
 * Serializable wrapper for a single Product, the element type that ProductListData lists.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class ServiceDetailData implements Serializable{
	private Product service;

	public Product getService() {
		return service;
	}

	public void setService(Product service) {
		this.service = service;
	}
	
	
}
