/*
 * Serializable holder for one list of AdInfo entries, read and replaced through its accessor pair.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class AdDataList implements Serializable{
	private List<AdInfo> advert_list;

	public List<AdInfo> getAdvert_list() {
		return advert_list;
	}

	public void setAdvert_list(List<AdInfo> advert_list) {
		this.advert_list = advert_list;
	}
	
	
}
