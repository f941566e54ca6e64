/*
 * Parsed response envelope for text requests: returnCode 1 means data holds the text, while any
 * other value means error holds a message to show the user.
 */
package com.cylatia.app.bean;

/** 接口返回: returnCode 1 为成功, 否则 error 为原因 */
public class TextDataResponseResult{

	private int returnCode;
	private String error;
	private TextData data;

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

	public TextData getData() {
		return data;
	}

	public void setData(TextData data) {
		this.data = data;
	}
}
