/*
 * Holds returnCode, error and a SchoolTypeInfoData payload as mutable fields with no checks. When
 * a field was never assigned, its getter returns 0 or null.
 */
package com.cylatia.app.bean;

/** 接口返回: returnCode 1 为成功, 否则 error 为原因 */
public class SchoolTypeResponseResult{

	private int returnCode;
	private String error;
	private SchoolTypeInfoData data;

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

	public SchoolTypeInfoData getData() {
		return data;
	}

	public void setData(SchoolTypeInfoData data) {
		this.data = data;
	}
}
