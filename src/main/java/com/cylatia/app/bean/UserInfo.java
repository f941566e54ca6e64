/*
 * Serializable member profile, and the element type of the cached user list. PersonalFragment
 * takes the first cached entry as the current member and shows its avatar and name. Fields are
 * plain values with matching getters and setters.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** 会员信息 (key_user_info_list) */
public class UserInfo implements Serializable{

	private int id;
	private String name;
	private String avatar;
	private String tel;
	private int sex;
	private String email;
	private String address;
	/**
	 * The underscore spelling is kept in the field and in its getter and setter, so any name-based
	 * mapping sees device_token as written.
	 */
	private String device_token;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDevice_token() {
		return device_token;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}
}
