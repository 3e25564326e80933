// Stand-in for the app's backend (the real one can't be had here): the reply envelope.
package com.evrorix.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * {"state":1|0,"message":"text","data":...,"bakCode":"0"}. A failure carries data "" so that
 * callers which read data after a failure get a string, not null.
 */
final class Reply {

	final int state;
	final String message;
	final Object data;
	String bakCode = "0";
	/** Session token to set as the evrorixsid cookie, or null. */
	String cookie;

	private Reply(int state, String message, Object data) {
		this.state = state;
		this.message = message == null ? "" : message;
		this.data = data;
	}

	static Reply ok(String message, Object data) {
		return new Reply(1, message, data);
	}

	static Reply ok(String message) {
		return new Reply(1, message, "");
	}

	static Reply fail(String message) {
		return new Reply(0, message, "");
	}

	/** Reply for a request that needs a session and has none. */
	static Reply timeout() {
		return fail("登录超时");
	}

	/**
	 * One page of a list: message = total row count, data = the page's rows. An empty list is a
	 * failure whose message says nothing was found (the app does not toast that text).
	 */
	static Reply page(List<JSONObject> all, int pageIndex, int pageSize) {
		if (all.isEmpty()) {
			return new Reply(0, "没有找到相关数据", new JSONArray());
		}
		if (pageIndex < 1) pageIndex = 1;
		if (pageSize < 1) pageSize = 10;
		JSONArray a = new JSONArray();
		for (int k = (pageIndex - 1) * pageSize; k < all.size() && k < pageIndex * pageSize; k++)
			a.put(all.get(k));
		return new Reply(1, String.valueOf(all.size()), a);
	}

	/** The whole list as data, message = its size; empty is a failure as in {@link #page}. */
	static Reply list(List<JSONObject> all) {
		return page(all, 1, Math.max(1, all.size()));
	}

	String toJson() {
		try {
			JSONObject o = new JSONObject();
			o.put("state", state);
			o.put("message", message);
			o.put("data", data == null ? JSONObject.NULL : data);
			o.put("bakCode", bakCode);
			return o.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
