/*
 * Serializable holder with two independent lists of CountryInfo, one for each named country.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class CountryTypeData implements Serializable{
	
	/**
	 * Either list stays null until its own setter runs.
	 */
	private List<CountryInfo> germany;
	private List<CountryInfo> china;
	public List<CountryInfo> getGermany() {
		return germany;
	}
	public void setGermany(List<CountryInfo> germany) {
		this.germany = germany;
	}
	public List<CountryInfo> getChina() {
		return china;
	}
	public void setChina(List<CountryInfo> china) {
		this.china = china;
	}
}
