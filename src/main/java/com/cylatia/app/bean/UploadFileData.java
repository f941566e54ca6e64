/*
 * Serializable pair of an upload key and token, handed back by the server for a file upload.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 七牛上传用的 key 和 token */
public class UploadFileData implements Serializable{

	private String key;
	private String token;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
