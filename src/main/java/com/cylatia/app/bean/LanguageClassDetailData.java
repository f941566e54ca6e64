/*
 * Serializable wrapper for a single LanguageClass; the field is null until its setter runs.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class LanguageClassDetailData implements Serializable{
	
	private LanguageClass language_class;

	public LanguageClass getLanguage_class() {
		return language_class;
	}

	public void setLanguage_class(LanguageClass language_class) {
		this.language_class = language_class;
	}
	
}
