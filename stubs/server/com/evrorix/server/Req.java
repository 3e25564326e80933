// Stand-in for the app's backend (the real one can't be had here): one parsed API request.
package com.evrorix.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of one API call, gathered from the query string, a urlencoded body and multipart
 * text parts (first value of a name wins), the uploaded files, the session user and the base URL
 * the client used ("http://host:port"), from which returned file URLs are built.
 */
final class Req {

	/** One uploaded multipart file part. */
	static final class Upload {
		final String field, fileName;
		final byte[] bytes;

		Upload(String field, String fileName, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	final String path, action, base;
	final Map<String, String> params = new LinkedHashMap<>();
	final List<Upload> files = new ArrayList<>();
	String token;
	Store.User user;

	Req(String path, String action, String base) {
		this.path = path;
		this.action = action;
		this.base = base;
	}

	void add(String name, String value) {
		if (name != null && !name.isEmpty() && !params.containsKey(name))
			params.put(name, value == null ? "" : value);
	}

	/** Value of a parameter (exact name first, then ignoring case), trimmed; "" when absent. */
	String p(String name) {
		String v = params.get(name);
		if (v == null)
			for (Map.Entry<String, String> e : params.entrySet())
				if (e.getKey().equalsIgnoreCase(name)) {
					v = e.getValue();
					break;
				}
		return v == null ? "" : v.trim();
	}

	boolean has(String name) {
		return !p(name).isEmpty();
	}

	int i(String name) {
		return Store.toInt(p(name));
	}

	/** Parameter as a number, or NaN when absent or not a number. */
	double d(String name) {
		try {
			return Double.parseDouble(p(name));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Absolute URL under this server for a stored path. */
	String url(String path) {
		return base + path;
	}
}
