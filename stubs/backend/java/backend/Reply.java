package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the app's backend (see BackendServer): one answer, its HTTP status,
 * content type and bytes. API answers are HTTP 200 with {"returnCode":…,"error":…,"data":{…}}.
 */
final class Reply {

	final int status;
	final String contentType;
	final byte[] body;

	Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	static Reply ok(JsonObject data) {
		return fail(1, "", data);
	}

	/** A logical error: still HTTP 200, with the code and the text the app toasts. */
	static Reply fail(int returnCode, String error, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("returnCode", returnCode);
		o.addProperty("error", error);
		o.add("data", data);
		return json(200, o);
	}

	/** The SMS paths' answers, which the app judges by substring: "success" only in a success body. */
	static Reply sms(int returnCode, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("returnCode", returnCode);
		o.addProperty("error", error);
		if (returnCode == 1) {
			o.addProperty("msg", "success");
		}
		return json(200, o);
	}

	static Reply json(int status, JsonObject o) {
		return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static Reply html(String title, String text) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title)).append("</title></head>\n<body><h1>").append(escape(title)).append("</h1>\n");
		for (String para : text.split("\n")) {
			b.append("<p>").append(escape(para)).append("</p>\n");
		}
		return new Reply(200, "text/html; charset=utf-8", b.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
