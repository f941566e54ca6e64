/*
 * Serializable holder for a list of HelpInfo items, null until setHelp_list is called.
 */
package com.cylatia.app.bean;

import java.io.Serializable;
import java.util.List;

public class HelpInfoListData implements Serializable{

	private List<HelpInfo> help_list;

	public List<HelpInfo> getHelp_list() {
		return help_list;
	}

	public void setHelp_list(List<HelpInfo> help_list) {
		this.help_list = help_list;
	}
	
}
