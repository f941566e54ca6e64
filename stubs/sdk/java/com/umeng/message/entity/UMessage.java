/*
 * Stand-in for the push SDK's message: the extras a notification carries.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

	/**
	 * Only extras here; the real message also has title, text, URL and open action.
	 */
	public Map<String, String> extra = new HashMap<String, String>();
}
