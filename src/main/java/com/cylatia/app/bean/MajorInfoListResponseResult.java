/*
 * Wraps a MajorInfoListData payload with returnCode and error. None of the setters validate, and
 * data is null when never assigned, so check getData before use.
 */
package com.cylatia.app.bean;

/** 接口返回: returnCode 1 为成功, 否则 error 为原因 */
public class MajorInfoListResponseResult{

	private int returnCode;
	private String error;
	private MajorInfoListData data;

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

	public MajorInfoListData getData() {
		return data;
	}

	public void setData(MajorInfoListData data) {
		this.data = data;
	}
}
