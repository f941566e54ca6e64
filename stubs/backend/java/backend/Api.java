package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's backend (see BackendServer): the API paths and what each does
 * with the state. A path is added with one line in the route table of the constructor.
 * Return codes: 1 done; 10000 phone not registered; 10001 phone already registered; 10002 wrong phone
 * number or password (login); 10003 no SMS code (none asked for, or used); 10004 wrong SMS
 * code; 10005 a missing or invalid parameter; 10006 a missing or unknown token; 10008 no such item.
 */
final class Api {

	interface Route {
		Reply handle(Req r) throws Exception;
	}

	/** collectList's type, 1..9, to the kind of item; each kind's list key is kind + "_list". */
	static final String[] COLLECT_KINDS = {null, "school", "major", "help", "article", "service", "language_class", "exam", "media", "courseware"};
	/** search's type, 1..5, to the kind of item and the field the key is looked for in. */
	static final String[] SEARCH_KINDS = {null, "school", "major", "help", "article", "service"};
	static final String[] SEARCH_FIELDS = {null, "name", "name", "major", "title", "title"};

	final Map<String, Route> routes = new HashMap<>();
	private final Store store;

	Api(Store store) {
		this.store = store;
		// account
		on("/sendCode/", this::sendCode);
		on("/register/", this::register);
		on("/login/", this::login);
		on("/sendPwdSms/", this::sendPwdSms);
		on("/verifyPwdCode/", this::verifyPwdCode);
		on("/editPasswordWithCode/", this::editPasswordWithCode);
		on("/uploadDevice/", this::uploadDevice);
		on("/setUserInfo/", this::setUserInfo);
		on("/conf/feedback/", this::feedback);
		on("/conf/urls/", r -> Reply.ok(obj("about_us", Store.BASE + "/page/about_us", "laws", Store.BASE + "/page/laws")));
		// adverts and articles
		on("/ad/index/", r -> list(r, "advert_list", "advert", o -> str(o, "place").equals("index"), null, false));
		on("/ad/service/", r -> list(r, "advert_list", "advert", o -> str(o, "place").equals("service"), null, false));
		on("/article/homeList/", r -> list(r, "article_list", "article", o -> o.get("home").getAsBoolean(), newest(), true));
		on("/article/list/", r -> list(r, "article_list", "article", is(r, "type", "type"), newest(), true));
		on("/search/", this::search);
		// schools
		on("/school/searchOptions/", r -> Reply.ok(store.seed.getAsJsonObject("school_options").deepCopy()));
		on("/school/search/", this::schoolSearch);
		// learning German
		on("/learn/areaList/", r -> Reply.ok(store.seed.getAsJsonObject("language_areas").deepCopy()));
		on("/learn/search/", r -> list(r, "language_class_list", "language_class", is(r, "area_id", "area_id"), null, true));
		on("/learn/searchOptions/", this::learnOptions);
		on("/learn/courseware/search/", r -> list(r, "courseware_list", "courseware", is(r, "type_id", "type_id").and(is(r, "level_id", "level_id")), null, true));
		on("/learn/media/search/", r -> list(r, "media_list", "media", is(r, "type_id", "type_id").and(is(r, "level_id", "level_id")), null, true));
		// exams, services, exchange rate
		on("/exam/type/", r -> Reply.ok(obj("exam_type_list", store.seed.getAsJsonArray("exam_types").deepCopy())));
		on("/exam/search/", r -> list(r, "exam_list", "exam", is(r, "type_id", "type_id"), r.num("order") == 2 ? Collections.reverseOrder(newest()) : newest(), true));
		on("/service/index/", this::serviceIndex);
		on("/exchangeRate/", r -> Reply.ok(obj("rate", store.seed.get("exchange_rate").getAsString())));
		// APS materials and help posts
		on("/aps/material/applicant/", r -> Reply.ok(obj("applicant_list", store.seed.getAsJsonArray("aps_applicants").deepCopy())));
		on("/aps/material/list/", r -> list(r, "material_list", "aps_material", o -> o.get("applicant_id").getAsInt() == r.num("applicant_id"), null, false));
		on("/uploadToken/", this::uploadToken);
		on("/", this::upload); // the upload host's (upload.qiniu.com) only path
		on("/aps/help/new/", r -> saveHelp(r, null));
		on("/aps/help/edit/", r -> saveHelp(r, r.num("help_id")));
		on("/aps/help/mine/", this::myHelp);
		on("/aps/help/list/", r -> list(r, "help_list", "help", o -> true, newest(), true)); // every user's posts (ApsAuditExperienceFragment)
		// going abroad
		on("/abroad/material/", r -> list(r, "material_list", "abroad_material", is(r, "type", "type"), null, true));
		on("/abroad/material/info/", r -> detail(r, "abroad_material", "material_id", "material"));
		on("/abroad/text/", this::abroadText);
		// collections
		on("/school/collect/", r -> collect(r, "school", "school_id", true));
		on("/school/cancelCollect/", r -> collect(r, "school", "school_id", false));
		on("/school/majorCollect/", r -> collect(r, "major", "major_id", true));
		on("/school/cancelMajorCollect/", r -> collect(r, "major", "major_id", false));
		on("/aps/help/collect/", r -> collect(r, "help", "help_id", true));
		on("/aps/help/cancelCollect/", r -> collect(r, "help", "help_id", false));
		on("/article/collect/", r -> collect(r, "article", "article_id", true));
		on("/article/cancelCollect/", r -> collect(r, "article", "article_id", false));
		on("/service/collect/", r -> collect(r, "service", "service_id", true));
		on("/service/cancelCollect/", r -> collect(r, "service", "service_id", false));
		on("/learn/collect/", r -> collect(r, "language_class", "language_class_id", true));
		on("/learn/cancelCollect/", r -> collect(r, "language_class", "language_class_id", false));
		on("/exam/collect/", r -> collect(r, "exam", "exam_id", true));
		on("/exam/cancelCollect/", r -> collect(r, "exam", "exam_id", false));
		on("/learn/media/collect/", r -> collect(r, "media", "media_id", true));
		on("/learn/media/cancelCollect/", r -> collect(r, "media", "media_id", false));
		on("/learn/courseware/collect/", r -> collect(r, "courseware", "courseware_id", true));
		on("/learn/courseware/cancelCollect/", r -> collect(r, "courseware", "courseware_id", false));
		on("/collectList/", this::collectList);
		// detail screens: one item by id
		on("/school/info/", r -> detail(r, "school", "school_id", "school"));
		on("/school/majorInfo/", r -> detail(r, "major", "major_id", "major"));
		on("/aps/help/info/", r -> detail(r, "help", "help_id", "help"));
		on("/learn/info/", r -> detail(r, "language_class", "language_class_id", "language_class"));
		on("/learn/media/info/", r -> detail(r, "media", "media_id", "media"));
		on("/service/info/", r -> detail(r, "service", "service_id", "service"));
		on("/exam/info/", r -> detail(r, "exam", "exam_id", "exam"));
	}

	void on(String path, Route route) {
		routes.put(path, route);
	}

	// ---- account ----

	private Reply sendCode(Req r) {
		String tel = r.str("tel");
		if (tel.isEmpty()) {
			return Reply.sms(10005, "手机号不能为空");
		}
		if (store.userByTel(tel) != null) {
			return Reply.sms(10001, "该手机号已注册");
		}
		store.sendSms("register", tel);
		return Reply.sms(1, "");
	}

	private Reply register(Req r) {
		String tel = r.str("tel"), name = r.str("name"), password = r.str("password");
		JsonObject data = new JsonObject();
		int check = store.checkSms("register", tel, r.str("code"));
		if (check == 10003) {
			return Reply.fail(10003, "验证码已失效，请重新获取验证码", data);
		}
		if (check == 10004) {
			return Reply.fail(10004, "验证码错误", data);
		}
		if (store.userByTel(tel) != null) {
			return Reply.fail(10001, "该手机号已注册", data);
		}
		Store.User u = store.addUser(tel, password, name);
		Req.Part avatar = r.files.get("avatar");
		if (avatar != null) {
			u.avatar = store.storeFile("avatar/" + u.id + "_" + store.hex(4) + ".jpg", avatar.bytes);
		}
		store.useSms("register", tel);
		data.add("user", u.json());
		data.addProperty("token", store.newToken(u));
		return Reply.ok(data);
	}

	/** An unknown phone number and a wrong password get the same answer. */
	private Reply login(Req r) {
		Store.User u = store.userByTel(r.str("tel"));
		JsonObject data = new JsonObject();
		if (u == null || !store.checkPassword(u, r.str("password"))) {
			return Reply.fail(10002, "手机号或密码错误", data);
		}
		data.add("user", u.json());
		data.addProperty("token", store.newToken(u));
		return Reply.ok(data);
	}

	private Reply sendPwdSms(Req r) {
		String tel = r.str("tel");
		if (store.userByTel(tel) == null) {
			return Reply.sms(10000, "用户未注册");
		}
		store.sendSms("reset", tel);
		return Reply.sms(1, "");
	}

	/** Checks the reset code without using it up: the next step sends it again. */
	private Reply verifyPwdCode(Req r) {
		if (store.checkSms("reset", r.str("tel"), r.str("code")) != 1) {
			return Reply.sms(10004, "验证码错误");
		}
		return Reply.sms(1, "");
	}

	private Reply editPasswordWithCode(Req r) {
		String tel = r.str("tel"), password = r.str("password");
		Store.User u = store.userByTel(tel);
		if (u == null) {
			return Reply.sms(10000, "用户未注册");
		}
		if (store.checkSms("reset", tel, r.str("code")) != 1) {
			return Reply.sms(10004, "验证码错误");
		}
		if (password.isEmpty()) {
			return Reply.sms(10005, "密码不能为空");
		}
		store.setPassword(u, password);
		store.useSms("reset", tel);
		return Reply.sms(1, "");
	}

	private Reply uploadDevice(Req r) {
		Store.User u = store.user(r.str("token"));
		if (u == null) {
			return noToken(new JsonObject());
		}
		u.device_token = r.str("device_token");
		return Reply.ok(new JsonObject());
	}

	private Reply setUserInfo(Req r) {
		Store.User u = store.user(r.str("token"));
		if (u == null) {
			return noToken(new JsonObject());
		}
		if (r.params.containsKey("sex")) {
			u.sex = r.num("sex");
		}
		if (r.params.containsKey("address")) {
			u.address = r.str("address");
		}
		if (r.params.containsKey("email")) {
			u.email = r.str("email");
		}
		Req.Part avatar = r.files.get("avatar");
		if (avatar != null) {
			u.avatar = store.storeFile("avatar/" + u.id + "_" + store.hex(4) + ".jpg", avatar.bytes);
		}
		return Reply.ok(obj("user", u.json()));
	}

	private Reply feedback(Req r) {
		String content = r.str("content").trim();
		if (content.isEmpty()) {
			return Reply.fail(10005, "反馈内容不能为空", new JsonObject());
		}
		Store.User u = store.user(r.str("token"));
		JsonObject row = obj("content", content, "create_time", Store.now());
		row.addProperty("user_id", u == null ? 0 : u.id);
		store.feedback.add(row);
		return Reply.ok(new JsonObject());
	}

	// ---- lists ----

	/**
	 * The standard list: the kind's items that pass the filter, in the order given (seed order when
	 * null), as items[(page-1)*count : page*count] when paged, each with its collected flag.
	 */
	private Reply list(Req r, String key, String kind, Predicate<JsonObject> filter, Comparator<JsonObject> order, boolean paged) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject o : store.items(kind)) {
			if (filter.test(o)) {
				found.add(o);
			}
		}
		if (order != null) {
			found.sort(order);
		}
		return Reply.ok(obj(key, views(kind, paged ? page(r, found) : found, store.user(r.str("token")))));
	}

	/** An item filter: the parameter's value (0 = all) equals the item's field. */
	private static Predicate<JsonObject> is(Req r, String param, String field) {
		int wanted = r.num(param);
		return o -> wanted == 0 || o.get(field).getAsInt() == wanted;
	}

	/** Newest first: by create_time, then by id. */
	private static Comparator<JsonObject> newest() {
		return Comparator.comparing((JsonObject o) -> str(o, "create_time")).thenComparingInt(o -> o.get("id").getAsInt()).reversed();
	}

	static <T> List<T> page(Req r, List<T> all) {
		int page = Math.max(1, r.num("page"));
		int count = r.num("count") > 0 ? r.num("count") : 10;
		long from = (long) (page - 1) * count;
		return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + count));
	}

	/** The items as sent: copies with collected set for the user and the fields computed from the state. */
	JsonArray views(String kind, List<JsonObject> items, Store.User user) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			a.add(view(kind, o, user));
		}
		return a;
	}

	JsonObject view(String kind, JsonObject item, Store.User user) {
		JsonObject v = item.deepCopy();
		if (Arrays.asList(COLLECT_KINDS).contains(kind)) {
			v.addProperty("collected", store.collected(user, kind).contains(item.get("id").getAsInt()) ? 1 : 0);
		}
		if (kind.equals("school")) {
			List<String> labels = new ArrayList<>();
			for (JsonElement label : store.seed.getAsJsonObject("school_options").getAsJsonArray("hot_list")) {
				for (JsonElement id : item.getAsJsonArray("hot_ids")) {
					if (id.getAsInt() == label.getAsJsonObject().get("id").getAsInt()) {
						labels.add(str(label.getAsJsonObject(), "name"));
					}
				}
			}
			v.addProperty("hot", String.join(",", labels));
		} else if (kind.equals("help")) {
			Store.User owner = store.users.get(item.get("user_id").getAsInt());
			v.addProperty("user_name", owner.name);
			v.addProperty("avatar", owner.avatar);
		}
		return v;
	}

	private Reply search(Req r) {
		int type = r.num("type");
		String kind = SEARCH_KINDS[type], field = SEARCH_FIELDS[type];
		String key = r.str("key").trim().toLowerCase();
		return list(r, kind + "_list", kind, o -> str(o, field).toLowerCase().contains(key)
				|| kind.equals("help") && store.users.get(o.get("user_id").getAsInt()).name.toLowerCase().contains(key),
				kind.equals("help") || kind.equals("article") ? newest() : null, true);
	}

	/** TuanShenActivity also sends type=group_audit. */
	private Reply schoolSearch(Req r) {
		int hot = r.num("hot_id");
		int category = r.num("category_id");
		boolean groupAudit = r.str("type").equals("group_audit");
		Predicate<JsonObject> filter = is(r, "area_id", "area_id")
				.and(o -> category == 0 || o.get("category_id").getAsInt() == category)
				.and(o -> hot == 0 || o.getAsJsonArray("hot_ids").contains(new JsonPrimitive(hot)))
				.and(o -> !groupAudit || o.get("group_audit").getAsBoolean());
		return list(r, "school_list", "school", filter, null, true);
	}

	private Reply learnOptions(Req r) {
		JsonObject options = store.seed.getAsJsonObject("learn_options").getAsJsonObject(r.str("type"));
		return Reply.ok(options.deepCopy());
	}

	/** type 1 study services, 2 Germany extras, 0 all; order 1 price ascending, 2 descending, 0 as listed. */
	private Reply serviceIndex(Req r) {
		int order = r.num("order");
		Comparator<JsonObject> byPrice = Comparator.comparingInt(o -> o.get("price").getAsInt());
		return list(r, "service_list", "service", is(r, "type", "type"), order == 1 ? byPrice : order == 2 ? byPrice.reversed() : null, true);
	}

	/** One item by id under the given data key (e.g. {"material":{…}}). */
	private Reply detail(Req r, String kind, String idParam, String key) {
		JsonObject item = store.find(kind, r.num(idParam));
		if (item == null) {
			return Reply.fail(10008, "内容不存在", new JsonObject());
		}
		return Reply.ok(obj(key, view(kind, item, store.user(r.str("token")))));
	}

	private Reply abroadText(Req r) {
		JsonElement text = store.seed.getAsJsonObject("abroad_texts").get(r.str("type"));
		return Reply.ok(obj("text", text.getAsString()));
	}

	// ---- uploads and APS help posts ----

	/** Reserves a key for one upload and the token the upload host takes for it (ak:sign:policy, as qiniu's). */
	private Reply uploadToken(Req r) {
		String name = r.str("file_name").replaceAll("[^A-Za-z0-9._-]", "");
		String key = "help/" + (name.isEmpty() ? "photo" : name) + "_" + store.hex(4) + ".jpg";
		JsonObject policy = obj("scope", "backend:" + key);
		policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
		// The middle part is random hex. Qiniu's own tokens carry there a URL-safe Base64
		// HMAC-SHA1 of the encoded policy, signed with the secret key.
		String token = "backend:" + store.hex(10) + ":"
				+ Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
		store.uploadTokens.put(token, key);
		return Reply.ok(obj("key", key, "token", token));
	}

	/** The upload host: stores the file part under its key when the token was issued for that key. */
	private Reply upload(Req r) throws NoSuchAlgorithmException {
		String key = r.str("key");
		// The token is only looked up in the issued map, and the deadline in its policy is never
		// checked, whereas Qiniu refuses a token after its deadline.
		String issued = store.uploadTokens.get(r.str("token"));
		if (issued == null) {
			return Reply.json(401, obj("error", "invalid upload token"));
		}
		if (!issued.equals(key)) {
			return Reply.json(401, obj("error", "key doesn't match the upload token"));
		}
		Req.Part file = r.files.get("file");
		if (file == null) {
			return Reply.json(400, obj("error", "file is missing"));
		}
		store.storeFile(key, file.bytes);
		// The reply's hash is the plain hex SHA-1 of the bytes, whereas Qiniu returns its own
		// etag, a URL-safe Base64 value.
		String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(file.bytes));
		return Reply.json(200, obj("key", key, "hash", hash));
	}

	/** A new post (helpId null) or an edit of the caller's own post. image: a full URL is kept, an uploaded key becomes its URL. */
	private Reply saveHelp(Req r, Integer helpId) {
		JsonObject data = new JsonObject();
		Store.User u = store.user(r.str("token"));
		if (u == null) {
			return noToken(data);
		}
		JsonObject post = helpId == null ? null : store.find("help", helpId);
		String[][] required = {{"written_question", "笔试内容不能为空"}, {"interview_question", "面试题不能为空"}};
		for (String[] field : required) {
			if (r.str(field[0]).trim().isEmpty()) {
				return Reply.fail(10005, field[1], data);
			}
		}
		String image = r.str("image");
		if (!image.isEmpty() && !image.startsWith("http")) {
			image = Store.url(image);
		}
		if (post == null) {
			post = new JsonObject();
			post.addProperty("id", store.nextId("help"));
			post.addProperty("user_id", u.id);
			post.addProperty("create_time", Store.now());
			store.items("help").add(post);
		}
		post.addProperty("type", r.num("type"));
		for (String field : new String[] {"major", "teacher", "audit_time", "books", "pan", "written_question", "interview_question", "suggest"}) {
			post.addProperty(field, r.str(field));
		}
		post.addProperty("image", image);
		data.add("help", view("help", post, u));
		return Reply.ok(data);
	}

	private Reply myHelp(Req r) {
		Store.User u = store.user(r.str("token"));
		if (u == null) {
			return noToken(obj("help_list", new JsonArray()));
		}
		return list(r, "help_list", "help", o -> o.get("user_id").getAsInt() == u.id, newest(), true);
	}

	// ---- collections ----

	/** Collects (on) or drops an item for the token's user; both are idempotent. */
	private Reply collect(Req r, String kind, String idParam, boolean on) {
		Store.User u = store.user(r.str("token"));
		if (u == null) {
			return noToken(new JsonObject());
		}
		int id = r.num(idParam);
		if (on && store.find(kind, id) == null) {
			return Reply.fail(10008, "内容不存在", new JsonObject());
		}
		if (on) {
			store.collected(u, kind).add(id);
		} else {
			store.collected(u, kind).remove(id);
		}
		return Reply.ok(new JsonObject());
	}

	/** The user's collected items of the type's kind, newest collected first. */
	private Reply collectList(Req r) {
		int type = r.num("type");
		String kind = COLLECT_KINDS[type];
		Store.User u = store.user(r.str("token"));
		if (u == null) {
			return noToken(obj(kind + "_list", new JsonArray()));
		}
		List<JsonObject> items = new ArrayList<>();
		for (int id : store.collected(u, kind)) {
			JsonObject item = store.find(kind, id);
			if (item != null) {
				items.add(0, item);
			}
		}
		return Reply.ok(obj(kind + "_list", views(kind, page(r, items), u)));
	}

	// ---- helpers ----

	private static Reply noToken(JsonObject data) {
		return Reply.fail(10006, "登录已失效，请重新登录", data);
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A JSON object of name/value pairs; values are strings or JSON elements. */
	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) pairs[i], (JsonElement) v);
			} else {
				o.addProperty((String) pairs[i], (String) v);
			}
		}
		return o;
	}
}
