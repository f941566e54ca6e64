/*
 * Serializable wrapper for a single HelpInfo, the detail counterpart of HelpInfoListData.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class HelpInfoDetailData implements Serializable{

	private HelpInfo help;

	public HelpInfo getHelp() {
		return help;
	}

	public void setHelp(HelpInfo help) {
		this.help = help;
	}
	
}
