// Stand-in for WeChat's OAuth server (api.weixin.qq.com), a sign-in service that is not rebuilt:
// only the two calls that WXEntryActivity makes, over HTTPS on 127.0.0.1:443.
package com.evrorix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * /sns/oauth2/access_token answers openid and unionid derived from the code (the same code is the
 * same WeChat user) and a new access_token; /sns/userinfo answers the nickname and head image of a
 * token it issued. Anything else is an errcode/errmsg answer, as WeChat's. The certificate is the
 * self-signed one in stubs/server/wechat.p12 (password evrorix), which the app's JVM trusts
 * (-Djavax.net.ssl.trustStore in pom.xml); stubs/server/hosts names this machine for the host.
 */
final class WeChatOAuth {

	static final String PASSWORD = "evrorix";

	private final HttpsServer server;
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	private WeChatOAuth(Path keyStore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "evrorix-wechat-443");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Listens on 127.0.0.1:443, or returns null (and says why) when that port can't be had. */
	static WeChatOAuth start(Path keyStore) {
		try {
			return new WeChatOAuth(keyStore);
		} catch (Exception e) {
			System.out.println("[evrorix wechat] port 443 for api.weixin.qq.com: " + e);
			return null;
		}
	}

	void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		List<String[]> q = new ArrayList<>();
		HttpFront.parseForm(x.getRequestURI().getRawQuery(), q);
		JSONObject answer = new JSONObject();
		try {
			String path = x.getRequestURI().getPath();
			if (path.equals("/sns/oauth2/access_token"))
				accessToken(param(q, "code"), answer);
			else if (path.equals("/sns/userinfo"))
				userInfo(param(q, "access_token"), param(q, "openid"), answer);
			else
				answer.put("errcode", 40001).put("errmsg", "invalid request");
			HttpFront.send(x, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
		} finally {
			x.close();
		}
	}

	/**
	 * Unlike WeChat, appid and secret are never checked, and a code can be used again, each use
	 * giving a new token.
	 */
	private void accessToken(String code, JSONObject answer) throws Exception {
		if (!code.matches("[A-Za-z0-9_-]{1,64}")) {
			answer.put("errcode", 40029).put("errmsg", "invalid code");
			return;
		}
		String openId = "o" + hash("openid " + code), token = "t" + Long.toHexString(random.nextLong());
		// Tokens never expire here, although expires_in says 7200 seconds as WeChat's does.
		tokens.put(token, openId);
		answer.put("access_token", token).put("expires_in", 7200).put("openid", openId)
			.put("unionid", "u" + hash("unionid " + code)).put("scope", "snsapi_userinfo");
	}

	private void userInfo(String token, String openId, JSONObject answer) throws Exception {
		if (!openId.equals(tokens.get(token))) {
			answer.put("errcode", 40014).put("errmsg", "invalid access_token");
			return;
		}
		answer.put("openid", openId).put("nickname", "微信用户" + openId.substring(1, 5)).put("headimgurl", "");
	}

	private static String param(List<String[]> q, String name) {
		for (String[] kv : q)
			if (kv[0].equals(name))
				return kv[1];
		return "";
	}

	private static String hash(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.substring(0, 27);
	}
}
