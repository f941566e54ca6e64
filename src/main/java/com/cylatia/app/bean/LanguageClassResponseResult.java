/*
 * Response envelope that holds LanguageClassData together with returnCode and error. A default
 * instance reports returnCode 0 and null for the other two.
 */
package com.cylatia.app.bean;

/** 接口返回: returnCode 1 为成功, 否则 error 为原因 */
public class LanguageClassResponseResult{

	private int returnCode;
	private String error;
	private LanguageClassData data;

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

	public LanguageClassData getData() {
		return data;
	}

	public void setData(LanguageClassData data) {
		this.data = data;
	}
}
