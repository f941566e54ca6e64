/*
 * Serializable holder for a list of HelpComment entries; the setter keeps the given list reference
 * without copying or checking it.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class HelpCommentData implements Serializable{
	
	private List<HelpComment> help_comment_list;

	public List<HelpComment> getHelp_comment_list() {
		return help_comment_list;
	}

	public void setHelp_comment_list(List<HelpComment> help_comment_list) {
		this.help_comment_list = help_comment_list;
	}
	
}
