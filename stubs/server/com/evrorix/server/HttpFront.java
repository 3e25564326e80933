// Stand-in for the app's backend (the real one can't be had here): the HTTP side.
package com.evrorix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP on com.sun.net.httpserver: the six handler paths go to {@link Api} by their "action"
 * parameter, read from the query string (UTF-8 URL-decoded), an x-www-form-urlencoded body and
 * multipart parts; any other GET is a file: uploads, the avatars under
 * /ServicesAdmin/UserImage.ashx?id=, and the fixed-host files /app_Download/evrorix.apk,
 * /app_Download/evrorix.jpg and /app_Download/userimg/N.png (answered whatever the Host).
 * The app fetches those from update.example, downloads.example and images.example with no port:
 * the JVM's hosts file (stubs/server/hosts, -Djdk.net.hosts.file) names this machine for them,
 * and 127.0.0.1:80 answers for the server started last in this process.
 */
final class HttpFront {

	static final String COOKIE = "evrorixsid";
	private static final int MAX_BODY = 32 << 20;
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final ExecutorService pool;
	private final Api api;
	private final Store store;
	private final Media media;

	/** Port 80 on the loopback address, opened once per process; it serves {@link #current}. */
	private static HttpServer fixedHosts;
	private static volatile HttpFront current;

	HttpFront(int port, Store store, Media media) throws IOException {
		this.store = store;
		this.media = media;
		this.api = new Api(store, media);
		server = HttpServer.create(new InetSocketAddress(port), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "evrorix-http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		current = this;
		listenForFixedHosts();
	}

	private static synchronized void listenForFixedHosts() {
		if (fixedHosts != null)
			return;
		try {
			fixedHosts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
		} catch (IOException e) {
			System.out.println("[evrorix http] port 80 for update.example, downloads.example and images.example: " + e);
			return;
		}
		fixedHosts.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "evrorix-http-80");
			t.setDaemon(true);
			return t;
		}));
		fixedHosts.createContext("/", x -> {
			HttpFront f = current;
			if (f != null) {
				f.handle(x);
			} else {
				x.sendResponseHeaders(503, -1);
				x.close();
			}
		});
		fixedHosts.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		if (current == this)
			current = null;
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if (api.serves(path))
				api(x, path);
			else
				file(x, path);
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private void api(HttpExchange x, String path) throws IOException {
		String host = x.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
		List<String[]> query = new ArrayList<>();
		parseForm(x.getRequestURI().getRawQuery(), query);
		String action = "";
		for (String[] kv : query)
			if (kv[0].equals("action") && action.isEmpty())
				action = kv[1];
		Req r = new Req(path, action, base);
		for (String[] kv : query)
			r.add(kv[0], kv[1]);
		byte[] body = readBody(x.getRequestBody());
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && body.length > 0) {
			String t = type.toLowerCase();
			if (t.startsWith("application/x-www-form-urlencoded")) {
				List<String[]> form = new ArrayList<>();
				parseForm(new String(body, StandardCharsets.ISO_8859_1), form);
				for (String[] kv : form)
					r.add(kv[0], kv[1]);
			} else if (t.startsWith("multipart/")) {
				parseMultipart(body, boundary(type), r);
			}
		}
		r.token = token(x.getRequestHeaders().getFirst("Cookie"), r.p(COOKIE));
		Reply reply = action.isEmpty() ? Reply.fail("缺少action参数") : api.handle(r);
		if (reply.cookie != null)
			x.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + reply.cookie + "; Path=/");
		String json = reply.toJson();
		String msg = reply.message.length() > 40 ? reply.message.substring(0, 40) + "…" : reply.message;
		if (!Boolean.getBoolean("evrorix.server.quiet"))
			System.out.println("[evrorix http] " + path + " " + action + (r.user != null ? " (" + r.user.account + ")" : "")
				+ " -> " + reply.state + " " + msg);
		send(x, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The first session token that names a live session: Cookie header first, then the form field. */
	private String token(String cookieHeader, String field) {
		List<String> candidates = new ArrayList<>();
		if (cookieHeader != null)
			for (String c : cookieHeader.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equals(COOKIE))
					candidates.add(c.substring(eq + 1).trim());
			}
		if (!field.isEmpty())
			candidates.add(field);
		for (String c : candidates)
			if (store.session(c) != null)
				return c;
		return candidates.isEmpty() ? null : candidates.get(0);
	}

	private void file(HttpExchange x, String path) throws IOException {
		byte[] bytes = null;
		String type = Media.contentType(path);
		if (path.equalsIgnoreCase("/app_Download/evrorix.apk")) {
			synchronized (store) {
				bytes = Media.apk(store.appVersionCode, store.appVersionName);
			}
		} else if (path.equalsIgnoreCase("/app_Download/evrorix.jpg")) {
			bytes = Media.png(200, 0x202020);
			type = "image/png";
		} else if (path.toLowerCase().startsWith("/app_download/userimg/")) {
			int n = Store.toInt(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
			int max = 0;
			synchronized (store) {
				for (int v : store.helpImages.values())
					max = Math.max(max, v);
			}
			if (n >= 1 && n <= max)
				bytes = Media.png(320, Media.colorOf("help" + n));
		} else if (path.equalsIgnoreCase("/ServicesAdmin/UserImage.ashx")) {
			bytes = userImage(x.getRequestURI().getRawQuery());
			type = bytes != null && bytes.length > 3 && (bytes[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
		} else {
			bytes = media.get(path);
		}
		if (bytes == null) {
			send(x, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (x.getRequestMethod().equalsIgnoreCase("HEAD")) {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(200, -1);
			return;
		}
		send(x, 200, type, bytes);
	}

	/** The user's uploaded avatar when it is stored here, else a picture made from the account. */
	private byte[] userImage(String rawQuery) {
		List<String[]> q = new ArrayList<>();
		parseForm(rawQuery, q);
		String id = "";
		for (String[] kv : q)
			if (kv[0].equalsIgnoreCase("id"))
				id = kv[1];
		String account, avatar;
		synchronized (store) {
			Store.User u = store.byAccountOrId(id);
			if (u == null)
				return null;
			account = u.account;
			avatar = u.avatar;
		}
		int at = avatar.indexOf("/upload/");
		byte[] own = at >= 0 ? media.get(avatar.substring(at)) : null;
		return own != null ? own : Media.png(96, Media.colorOf(account));
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
	}

	private static byte[] readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			if (out.size() > MAX_BODY)
				throw new IOException("request body too large");
		}
		return out.toByteArray();
	}

	/** Splits "k=v&k2=v2" into URL-decoded (UTF-8) pairs. */
	static void parseForm(String raw, List<String[]> out) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.add(new String[] { decode(k), decode(v) });
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
			}
		}
		return "";
	}

	/** Reads multipart parts: those with a filename are uploads, the rest text fields (UTF-8). */
	static void parseMultipart(byte[] body, String boundary, Req r) {
		if (boundary.isEmpty())
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n')
				start += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0)
				break;
			int end = indexOf(body, next, headEnd + 4);
			if (end < 0)
				break;
			String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
			String disposition = "";
			for (String h : headers.split("\r\n"))
				if (h.toLowerCase().startsWith("content-disposition:"))
					disposition = h.substring(20);
			Matcher name = NAME.matcher(disposition), file = FILENAME.matcher(disposition);
			if (name.find()) {
				if (file.find())
					r.files.add(new Req.Upload(name.group(1), file.group(1), data));
				else
					r.add(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
