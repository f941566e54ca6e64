/*
 * Serializable holder for two independent String values, about_us and laws, each with a plain
 * getter and setter; both start null.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class UrlData implements Serializable{

	private String about_us;
	private String laws;
	public String getAbout_us() {
		return about_us;
	}
	public void setAbout_us(String about_us) {
		this.about_us = about_us;
	}
	public String getLaws() {
		return laws;
	}
	public void setLaws(String laws) {
		this.laws = laws;
	}
	
	
}
