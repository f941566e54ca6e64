/*
 * Holds one record: its id and type; the author's user_name, avatar and user_id; and free-text
 * fields for major, teacher, audit_time, books, pan, written_question, interview_question,
 * suggest, image and create_time. Every value is a raw string or int taken as given, and nothing
 * here trims, parses or validates it. The class is Serializable, so a record can be placed in an
 * Intent or Bundle as one object.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** APS 审核经验: type 1..6 专业大类 */
public class HelpInfo implements Serializable{

	private int id;
	/**
	 * Any int is accepted; the range in the class comment is not enforced.
	 */
	private int type;
	private String user_name;
	private String avatar;
	private String major;
	private String teacher;
	/**
	 * A string, not a date; its format is whatever was stored.
	 */
	private String audit_time;
	private String books;
	private String pan;
	private String written_question;
	private String interview_question;
	private String suggest;
	private String image;
	private String create_time;
	/**
	 * user_id has a getter but no setter, so it reads 0 unless written directly. Every other field
	 * has a setter.
	 */
	private int user_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getAudit_time() {
		return audit_time;
	}

	public void setAudit_time(String audit_time) {
		this.audit_time = audit_time;
	}

	public String getBooks() {
		return books;
	}

	public void setBooks(String books) {
		this.books = books;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getWritten_question() {
		return written_question;
	}

	public void setWritten_question(String written_question) {
		this.written_question = written_question;
	}

	public String getInterview_question() {
		return interview_question;
	}

	public void setInterview_question(String interview_question) {
		this.interview_question = interview_question;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getUser_id() {
		return user_id;
	}
}
