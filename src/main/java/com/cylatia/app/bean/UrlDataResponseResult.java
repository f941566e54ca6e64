/*
 * Response envelope with the same returnCode and error convention as the other results, carrying a
 * UrlData payload in data when returnCode is 1.
 */
package com.cylatia.app.bean;

/** 接口返回: returnCode 1 为成功, 否则 error 为原因 */
public class UrlDataResponseResult{

	private int returnCode;
	private String error;
	private UrlData data;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public UrlData getData() {
		return data;
	}

	public void setData(UrlData data) {
		this.data = data;
	}
}
