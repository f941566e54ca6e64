/*
 * Serializable pairing of a member profile with the token returned alongside it; this is the data
 * part of UserInfoResponseResult.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 注册、修改资料返回的会员及其 token */
public class UserInfoData implements Serializable{

	private UserInfo user;
	private String token;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
