/*
 * Serializable wrapper around a single LogoAdInfo held in the loadingAD field.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

public class LogoAdInfoData implements Serializable{

	private LogoAdInfo loadingAD;

	public LogoAdInfo getLoadingAD() {
		return loadingAD;
	}

	public void setLoadingAD(LogoAdInfo loadingAD) {
		this.loadingAD = loadingAD;
	}
	
}
