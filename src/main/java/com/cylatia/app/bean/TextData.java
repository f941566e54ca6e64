/*
 * Serializable holder for a single text string, the data part of a text response.
 */
package com.cylatia.app.bean;

import java.io.Serializable;

/** text 文字说明 */
public class TextData implements Serializable{

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
