/*
 * Holds the rate as a string, so it must be parsed before any arithmetic.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** rate 汇率 (1 欧元兑人民币) */
public class RateData implements Serializable{

	private String rate;

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
}
