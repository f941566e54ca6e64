package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see BackendServer): its state, in memory and fresh for
 * every server. The catalogues come from seed.json; users, tokens, SMS codes, collections, the users'
 * APS help posts, feedback and uploaded files are made by the requests.
 */
final class Store {

	/** Where the data's URLs point: the app's own host name, which the hosts file maps to this machine. */
	static final String BASE = "http://api.app.example";

	static final class User {
		int id;
		String tel, name, avatar = "", email = "", address = "", device_token = "";
		int sex;
		String password;

		JsonObject json() {
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("name", name);
			o.addProperty("tel", tel);
			o.addProperty("avatar", avatar);
			o.addProperty("sex", sex);
			o.addProperty("email", email);
			o.addProperty("address", address);
			o.addProperty("device_token", device_token);
			return o;
		}
	}

	final JsonObject seed;
	/** Every catalogue by kind (school, major, help, article, service, language_class, exam, media, courseware, advert). */
	final Map<String, List<JsonObject>> catalogue = new HashMap<>();
	final Map<Integer, User> users = new HashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	/** "register:tel" or "reset:tel" to the latest code sent for it. */
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, String> lastSms = new HashMap<>();
	/** user id to kind to the collected item ids, oldest first. */
	final Map<Integer, Map<String, LinkedHashSet<Integer>>> collections = new HashMap<>();
	final List<JsonObject> feedback = new ArrayList<>();
	/** Stored files by key (served at BASE/upload/key) and the upload tokens issued, each for one key. */
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, String> uploadTokens = new HashMap<>();
	final SecureRandom random = new SecureRandom();

	Store(File dir) throws IOException {
		String text = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
		seed = JsonParser.parseString(text).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("catalogue").entrySet()) {
			List<JsonObject> items = new ArrayList<>();
			for (JsonElement item : e.getValue().getAsJsonArray()) {
				items.add(item.getAsJsonObject());
			}
			catalogue.put(e.getKey(), items);
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = o.get("id").getAsInt();
			u.tel = o.get("tel").getAsString();
			u.name = o.get("name").getAsString();
			u.avatar = o.get("avatar").getAsString();
			users.put(u.id, u); // a seed user has no password: nobody can log in as one
		}
	}

	List<JsonObject> items(String kind) {
		return catalogue.get(kind);
	}

	JsonObject find(String kind, int id) {
		List<JsonObject> items = catalogue.get(kind);
		if (items != null) {
			for (JsonObject o : items) {
				if (o.get("id").getAsInt() == id) {
					return o;
				}
			}
		}
		return null;
	}

	int nextId(String kind) {
		int max = 0;
		for (JsonObject o : items(kind)) {
			max = Math.max(max, o.get("id").getAsInt());
		}
		return max + 1;
	}

	// ---- users and tokens ----

	/** The user a token belongs to; null for "", "1" (the app's value after logout) or an unknown token. */
	User user(String token) {
		Integer id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	User userByTel(String tel) {
		for (User u : users.values()) {
			if (u.tel.equals(tel)) {
				return u;
			}
		}
		return null;
	}

	User addUser(String tel, String password, String name) {
		User u = new User();
		u.id = 1;
		for (int id : users.keySet()) {
			u.id = Math.max(u.id, id + 1);
		}
		u.tel = tel;
		u.name = name;
		setPassword(u, password);
		users.put(u.id, u);
		return u;
	}

	String newToken(User u) {
		String token = hex(16);
		tokens.put(token, u.id);
		return token;
	}

	void setPassword(User u, String password) {
		u.password = password;
	}

	boolean checkPassword(User u, String password) {
		return u.password != null && u.password.equals(password);
	}

	// ---- SMS codes ----

	/** A fresh random 6-digit code for the purpose ("register" or "reset"), "sent" by writing it to the log. */
	void sendSms(String purpose, String tel) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + ":" + tel, code);
		lastSms.put(tel, code);
		System.out.println("[backend] SMS to " + tel + ": verification code " + code + " (" + purpose + ")");
	}

	/** 1 when the code is the latest one sent for the purpose, 10003 when there is none (never sent, or used), 10004 when it differs. */
	int checkSms(String purpose, String tel, String code) {
		String sms = smsCodes.get(purpose + ":" + tel);
		if (sms == null) {
			return 10003;
		}
		return sms.equals(code) ? 1 : 10004;
	}

	void useSms(String purpose, String tel) {
		smsCodes.remove(purpose + ":" + tel);
	}

	// ---- collections ----

	Set<Integer> collected(User u, String kind) {
		if (u == null) {
			return new LinkedHashSet<>();
		}
		return collections.computeIfAbsent(u.id, k -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashSet<>());
	}

	// ---- files ----

	/** Stores the bytes under the key and gives the URL they are served at. */
	String storeFile(String key, byte[] bytes) {
		uploads.put(key, bytes);
		return url(key);
	}

	static String url(String key) {
		return BASE + "/upload/" + key;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
