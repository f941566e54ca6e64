/*
 * Envelope that pairs returnCode and error with a SchoolInfoData payload. A fresh instance reads 0
 * and null, so getData needs a null check.
 */
package com.cylatia.app.bean;

/** 接口返回: returnCode 1 为成功, 否则 error 为原因 */
public class SchoolInfoResponseResult{

	private int returnCode;
	private String error;
	private SchoolInfoData data;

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

	public SchoolInfoData getData() {
		return data;
	}

	public void setData(SchoolInfoData data) {
		this.data = data;
	}
}
