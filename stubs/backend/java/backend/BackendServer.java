package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend: the HTTP API its screens post to on the api.*.example hosts, the
 * pages and images its data names, and the photo upload host (upload.qiniu.com). It answers on
 * 127.0.0.1 port 80 (http) and 443 (https, with the key pom.xml makes by keytool), routes on the path
 * whatever the host, and works on its own state (Store), seeded from seed.json, fresh for every
 * server. ../../hosts maps the app's host names to 127.0.0.1.
 *
 * Tests start one per test (BackendTestCase); main() runs one alone (see the README).
 */
public final class BackendServer {

	private final File dir;
	private final File keystore;
	private final String keystorePassword;
	private final Store store;
	private final Api api;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;
	/** The paths whose next request fails (failNext). */
	private final Set<String> failing = new HashSet<>();
	/** The paths a user's token was posted to over plain http, in order. */
	private final List<String> tokensInClear = new ArrayList<>();
	/** The parameters of each path's latest request (lastParams). */
	private final Map<String, Map<String, String>> lastParams = new HashMap<>();

	/**
	 * @param dir the directory holding seed.json and images/
	 * @param keystore the PKCS12 key store of the https server, or null to serve http only
	 */
	public BackendServer(File dir, File keystore, String keystorePassword) throws IOException {
		this.dir = dir;
		this.keystore = keystore;
		this.keystorePassword = keystorePassword;
		this.store = new Store(dir);
		this.api = new Api(store);
	}

	/** A server set up from -Dbackend.dir, -Dbackend.keystore and -Dbackend.keystorePassword (pom.xml's argLine). */
	public static BackendServer fromSystemProperties() throws IOException {
		String keystore = System.getProperty("backend.keystore");
		return new BackendServer(new File(System.getProperty("backend.dir", "stubs/backend")),
				keystore == null ? null : new File(keystore), System.getProperty("backend.keystorePassword", "changeit"));
	}

	/** Binds 127.0.0.1:80 and :443. In a Robolectric test, call it once Robolectric has set up (e.g. in @Before). */
	public void start() throws IOException, GeneralSecurityException {
		InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		executor = Executors.newCachedThreadPool(task -> {
			Thread t = new Thread(task, "backend");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(local, 80), 50);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
		if (keystore != null) {
			https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", this::handle);
			https.setExecutor(executor);
			https.start();
		}
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	/** The latest SMS code sent to the phone number (register or reset), or null when none was. */
	public String lastSmsCode(String tel) {
		synchronized (store) {
			return store.lastSms.get(tel);
		}
	}

	/** Creates a user as /register/ does, without SMS or avatar, and gives a fresh token of theirs. */
	public String registerUser(String tel, String password, String name) {
		synchronized (store) {
			if (store.userByTel(tel) != null) {
				throw new IllegalStateException(tel + " is registered already");
			}
			return store.newToken(store.addUser(tel, password, name));
		}
	}

	/** The device token the phone number's user registered for push (/uploadDevice/); "" when none. */
	public String deviceToken(String tel) {
		synchronized (store) {
			return store.userByTel(tel).device_token;
		}
	}

	/** The contents of the feedback received, oldest first. */
	public List<String> feedback() {
		synchronized (store) {
			List<String> contents = new ArrayList<>();
			for (JsonObject row : store.feedback) {
				contents.add(row.get("content").getAsString());
			}
			return contents;
		}
	}

	/** The next request to the path fails as a broken backend does: HTTP 500, no JSON. */
	public void failNext(String path) {
		synchronized (store) {
			failing.add(path);
		}
	}

	/** The parameters of the latest request to the path, as sent; null when none came. */
	public Map<String, String> lastParams(String path) {
		synchronized (store) {
			return lastParams.get(path);
		}
	}

	/** The paths a request carrying a user's token reached over plain http instead of https. */
	public List<String> tokensSentInClear() {
		synchronized (store) {
			return new ArrayList<>(tokensInClear);
		}
	}

	private SSLContext sslContext() throws IOException, GeneralSecurityException {
		char[] password = keystorePassword.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = new Req(ex);
			synchronized (store) {
				if (!(ex instanceof HttpsExchange) && store.user(req.str("token")) != null) {
					tokensInClear.add(req.path);
				}
				lastParams.put(req.path, req.params);
				Api.Route route = api.routes.get(req.path);
				reply = failing.remove(req.path) ? Reply.text(500, "backend error: failing on purpose")
						: route != null ? route.handle(req) : serve(req.path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, "backend error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
		ex.close();
	}

	/** GET of what the data names: /image/NAME (images/), /upload/KEY (stored uploads), /page/NAME and /page/KIND/ID. */
	private Reply serve(String path) throws IOException {
		if (path.startsWith("/image/") && path.substring(7).matches("[A-Za-z0-9._-]+")) {
			File f = new File(dir, "images/" + path.substring(7));
			if (f.isFile()) {
				return new Reply(200, "image/png", Files.readAllBytes(f.toPath()));
			}
		} else if (path.startsWith("/upload/") && store.uploads.containsKey(path.substring(8))) {
			String key = path.substring(8);
			return new Reply(200, key.endsWith(".png") ? "image/png" : "image/jpeg", store.uploads.get(key));
		} else if (path.startsWith("/page/")) {
			String[] name = path.substring(6).split("/");
			JsonObject page = null;
			if (name.length == 1) {
				page = store.seed.getAsJsonObject("pages").getAsJsonObject(name[0]);
			} else if (name.length == 2 && name[1].matches("\\d{1,9}")) {
				page = store.find(name[0], Integer.parseInt(name[1]));
			}
			if (page != null) {
				return Reply.html(first(page, "title", "name"), first(page, "content", "detail", "intro"));
			}
		}
		return Reply.text(404, "not found: " + path);
	}

	private static String first(JsonObject o, String... fields) {
		for (String f : fields) {
			if (o.has(f)) {
				return o.get(f).getAsString();
			}
		}
		return "";
	}

	/** Runs the server alone: args (or the same system properties as the tests) seed dir, key store, its password. */
	public static void main(String[] args) throws Exception {
		BackendServer server = args.length == 0 ? fromSystemProperties()
				: new BackendServer(new File(args[0]), args.length > 1 ? new File(args[1]) : null, args.length > 2 ? args[2] : "changeit");
		server.start();
		System.out.println("[backend] serving http://127.0.0.1:80/" + (server.https != null ? " and https://127.0.0.1:443/" : ""));
		Thread.currentThread().join();
	}
}
