/*
 * Serializable holder for a list of LanguageClass items; LanguageClassDetailData instead wraps a
 * single item of that type.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class LanguageClassData implements Serializable{
	
	private List<LanguageClass> language_class_list;

	public List<LanguageClass> getLanguage_class_list() {
		return language_class_list;
	}

	public void setLanguage_class_list(List<LanguageClass> language_class_list) {
		this.language_class_list = language_class_list;
	}
	
}
