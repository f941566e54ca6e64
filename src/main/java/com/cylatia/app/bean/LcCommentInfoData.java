/*
 * Serializable holder for one list of LanguageClassCommentInfo entries.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class LcCommentInfoData implements Serializable{

	private List<LanguageClassCommentInfo> language_class_comment_list;

	public List<LanguageClassCommentInfo> getLanguage_class_comment_list() {
		return language_class_comment_list;
	}

	/**
	 * Stores the given list reference as is; null and empty lists are accepted without checks.
	 */
	public void setLanguage_class_comment_list(
			List<LanguageClassCommentInfo> language_class_comment_list) {
		this.language_class_comment_list = language_class_comment_list;
	}
	
}
