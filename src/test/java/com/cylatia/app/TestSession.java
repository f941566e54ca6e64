/*
 * Test helpers that reset the app's singletons by reflection, write the stored login state the app
 * keeps after a login, and call the backend over HTTP as form posts. forgetInstances sets each
 * class's static instance field back to null. logIn registers a user through BackendServer and
 * hands the token to storeLogin. collectedIds sends a collectList request through post and reduces
 * the JSON reply to a bracketed id list that assertions can compare.
 */
package com.cylatia.app;

import android.content.Context;

import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.manager.GlobalValueManager;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** A fresh start of the app's singletons, a logged-in app as the login leaves it, and the backend's routes called as the app calls them. */
public final class TestSession {

	private TestSession() {
	}

	/** Forgets each singleton's instance, as a new process finds none; what they stored stays. */
	public static void forgetInstances(Class<?>... singletons) throws ReflectiveOperationException {
		for (Class<?> singleton : singletons) {
			// Each class must declare a field named exactly instance, or getDeclaredField throws
			// NoSuchFieldException and the remaining classes are left untouched.
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			// For a static field the first argument, the receiver, is ignored; the second null is
			// the value written.
			instance.set(null, null);
		}
	}

	/** Registers a user on the backend and stores the login the way the app does; returns the token. */
	static String logIn(BackendServer backend, Context context) {
		// The phone number, password and name are fixed, so every call registers the same user.
		String token = backend.registerUser("13800000001", "secret1", "测试同学");
		storeLogin(context, token);
		return token;
	}

	/** What the app keeps after a login: the flag, the token and user 0. */
	static void storeLogin(Context context, String token) {
		// setUserInfoList takes no list, so the user added to the list returned by getUserInfoList
		// is stored only by that call.
		GlobalValueManager values = GlobalValueManager.getInstance(context);
		values.putBoolean(context, "key_is_login", true);
		values.putString(context, "key_app_token", token);
		UserInfo user = new UserInfo();
		user.setName("测试同学");
		values.getUserInfoList().add(user);
		values.setUserInfoList(context);
	}

	/** A form POST to the backend (its host name maps to this machine); returns the body. */
	static String post(String url, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// pairs alternates name and value, and an odd count throws ArrayIndexOutOfBoundsException
		// at pairs[i + 1]; only values are encoded, so ("a", "x y") is sent as a=x+y.
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		// getOutputStream refuses to run unless output has been enabled first.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws IOException here for a status of 400 or above, so an error
		// reply surfaces as an exception rather than as a returned body.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return body.toString("UTF-8");
		}
	}

	/** The ids of the user's collected items of that type, from the list under listKey of the backend's collectList reply: "[1,3]". */
	static String collectedIds(String token, String type, String listKey) throws Exception {
		StringBuilder ids = new StringBuilder();
		// Only page 1 with count 10 is fetched, so a user with more than ten collected items of
		// that type is cut off at ten.
		String body = post("https://api.app.example/collectList/", "token", token, "page", "1", "count", "10", "type", type);
		JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonArray(listKey)
				.forEach(item -> ids.append(ids.length() == 0 ? "" : ",").append(item.getAsJsonObject().get("id").getAsInt()));
		return "[" + ids + "]";
	}
}
