/*
 * Stand-in for the app's server: an HTTP server on 127.0.0.1:8080 (JDK com.sun.net.httpserver) that
 * answers the app's calls from stubs/backend/seed.json and the state of the run. It answers in the
 * envelope that PrivanoPacket reads: {"resCode":1,"resMsg":"...","body":...}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Backend {

	public static final int PORT = 8080;
	/** What the app's host setting points at (ParamsConfig.setHostAddr). */
	public static final String HOST = "http://127.0.0.1:" + PORT + "/mobile";

	static final int OK = 1;
	static final int FAIL = 100000;
	static final int BAD_SIGN = 100001;
	static final int MULTI_LOGIN = 100016;
	static final int RELOGIN = 200001;

	/**
	 * The running server lives in a JVM-wide map of JDK types (key "backend.instance"), because
	 * Robolectric loads this class once per sandbox: "server" (HttpServer or null when another
	 * process holds the port), "sms" (phone -> last code), "reset" and "backend" (this instance).
	 */
	private static final String GLOBAL = "backend.instance";
	private static Backend instance;

	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final Map<String, Boolean> signed = new HashMap<String, Boolean>();
	Store store;

	interface Endpoint {
		Reply handle(Request r) throws Exception;
	}

	/** An endpoint for the user whose session the request carries. */
	interface UserEndpoint {
		Reply handle(Request r, JSONObject user) throws Exception;
	}

	private Backend() {
	}

	/** Starts the server once per JVM and returns it; later calls (any class loader) reuse it. */
	public static synchronized Backend start() {
		if (instance != null) {
			return instance;
		}
		synchronized (System.getProperties()) {
			Object running = System.getProperties().get(GLOBAL);
			if (running != null) {
				instance = new Backend();
				return instance;
			}
			Map<String, Object> shared = new ConcurrentHashMap<String, Object>();
			Map<String, String> sms = new ConcurrentHashMap<String, String>();
			shared.put("sms", sms);
			final Backend b = new Backend();
			try {
				b.load(sms);
				shared.put("reset", (Runnable) () -> b.load(sms));
				shared.put("backend", b); // the running stand-in, for tests that look at its state
				shared.put("server", b.listen());
			} catch (BindException e) {
				System.out.println("backend: port " + PORT + " is already served, reusing it");
			} catch (Exception e) {
				throw new IllegalStateException("backend did not start", e);
			}
			System.getProperties().put(GLOBAL, shared);
			instance = b;
			return b;
		}
	}

	/** Loads the seed and registers every endpoint: at start, and again to reset the run's state. */
	private synchronized void load(Map<String, String> sms) {
		sms.clear();
		routes.clear();
		signed.clear();
		try {
			store = new Store(new File(System.getProperty("backend.seed", "stubs/backend/seed.json")), sms);
			new UserApi(this);
			new InfoApi(this);
			new FileApi(this);
			new AdvisoryApi(this);
			new Bluetooth(this);
			new PersonApi(this);
			new Pedometer(this);
			new OrderApi(this);
			new Settings(this);
		} catch (Exception e) {
			throw new IllegalStateException("backend did not load", e);
		}
	}

	/** Forgets what the runs so far stored: the seed state again (tests start from it). */
	@SuppressWarnings("unchecked")
	public static void reset() {
		Object running = System.getProperties().get(GLOBAL);
		if (running != null) {
			((Runnable) ((Map<String, Object>) running).get("reset")).run();
		}
	}

	/** The SMS code last sent to this phone in this JVM, or null. */
	@SuppressWarnings("unchecked")
	public static String lastSmsCode(String phone) {
		Object running = System.getProperties().get(GLOBAL);
		return running == null ? null : ((Map<String, String>) ((Map<String, Object>) running).get("sms")).get(phone);
	}

	/** The server's threads are made on a daemon thread, so that they are daemons too. */
	private HttpServer listen() throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", this::serve);
		Thread starter = new Thread(server::start, "backend-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return server;
	}

	/** An app endpoint under /mobile, signed with the common keys. */
	void api(String path, Endpoint e) {
		route("/mobile" + path, e, true);
	}

	/** An app endpoint that needs the session's user; without one it answers "log in again". */
	void userApi(String path, UserEndpoint e) {
		api(path, r -> {
			JSONObject user = r.user();
			return user == null ? Reply.relogin() : e.handle(r, user);
		});
	}

	/** A path ending in "/" matches everything below it. */
	void route(String path, Endpoint e, boolean isSigned) {
		routes.put(path, e);
		signed.put(path, isSigned);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			String key = path;
			while (!routes.containsKey(key) && key.length() > 1) {
				key = key.substring(0, key.lastIndexOf('/', key.length() - 2) + 1);
			}
			Endpoint e = routes.get(key);
			if (e == null) {
				reply = Reply.httpError(404, "not found: " + path);
			} else {
				Request r = new Request(ex, path, store);
				if (signed.get(key) && !r.validSign()) {
					reply = Reply.fail(BAD_SIGN, "请求校验失败");
				} else {
					reply = e.handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.httpError(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.data.length == 0 ? -1 : reply.data.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.data);
		out.close();
	}

	/** What an endpoint answers: the JSON envelope, a page or a file. */
	static class Reply {
		final int status;
		final String type;
		final byte[] data;

		Reply(int status, String type, byte[] data) {
			this.status = status;
			this.type = type;
			this.data = data;
		}

		static Reply json(int status, JSONObject json) {
			return new Reply(status, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static JSONObject envelope(int code, String msg, Object body) throws Exception {
			JSONObject json = new JSONObject().put("resCode", code).put("resMsg", msg);
			return body == null ? json : json.put("body", body);
		}

		static Reply packet(int code, String msg, Object body) throws Exception {
			return json(200, envelope(code, msg, body));
		}

		static Reply ok(String msg, Object body) throws Exception {
			return packet(OK, msg, body);
		}

		static Reply fail(int code, String msg) throws Exception {
			return packet(code, msg, null);
		}

		static Reply relogin() throws Exception {
			return fail(RELOGIN, "请重新登录");
		}

		/** The error form that KWHttpRequest reads from a non-200 answer. */
		static Reply httpError(int status, String msg) {
			try {
				return json(status, new JSONObject().put("error", msg).put("error_code", status));
			} catch (Exception e) {
				return new Reply(status, "text/plain", msg.getBytes(StandardCharsets.UTF_8));
			}
		}

		static Reply html(String title, String body) {
			String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
			return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}

		static Reply file(String name, byte[] data) {
			String type = URLConnection.guessContentTypeFromName(name);
			return new Reply(200, type == null ? "application/octet-stream" : type, data);
		}
	}
}
