// Stand-in for the app's backend (the real one can't be had here): start, stop and main.
package com.evrorix.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

/**
 * A small working replacement for the app's backend: the HTTP API and files ({@link HttpFront})
 * and the chat socket ({@link ChatServer}) over one in-memory {@link Store} loaded from
 * stubs/server/data.json. Tests start it in-process and point the app at it with the system
 * properties evrorix.server=http://127.0.0.1:{httpPort} and evrorix.chat=127.0.0.1:{chatPort};
 * {@link #store()} gives the methods that stand for the other side of the service.
 */
public final class EvrorixServer {

	/** System property naming the data file; default stubs/server/data.json found from the working directory up. */
	public static final String DATA_PROPERTY = "evrorix.server.data";

	private final Store store;
	private final HttpFront http;
	private final ChatServer chat;
	private final WeChatOAuth weChat;
	private final CountDownLatch stopped = new CountDownLatch(1);

	private EvrorixServer(Store store, int httpPort, int chatPort) throws IOException {
		this.store = store;
		Media media = new Media();
		this.http = new HttpFront(httpPort, store, media);
		try {
			this.chat = new ChatServer(chatPort, store, media, http.port());
		} catch (IOException e) {
			http.stop();
			throw e;
		}
		this.weChat = WeChatOAuth.start(stubFile("wechat.p12"));
	}

	/** Starts both servers (port 0 = a free port) with the default data file. */
	public static EvrorixServer start(int httpPort, int chatPort) {
		return start(httpPort, chatPort, dataFile());
	}

	/** Starts both servers with the given data file. */
	public static EvrorixServer start(int httpPort, int chatPort, Path dataFile) {
		try {
			return new EvrorixServer(Store.load(dataFile), httpPort, chatPort);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getHttpPort() {
		return http.port();
	}

	public int getChatPort() {
		return chat.port();
	}

	/** The base URL for evrorix.server. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getHttpPort();
	}

	/** The server state and the methods that stand for masters, the platform and the payment gateway. */
	public Store store() {
		return store;
	}

	public void stop() {
		chat.stop();
		http.stop();
		if (weChat != null)
			weChat.stop();
		stopped.countDown();
	}

	/** The data file: the system property, else stubs/server/data.json. */
	static Path dataFile() {
		String p = System.getProperty(DATA_PROPERTY);
		return p != null && !p.isEmpty() ? Paths.get(p) : stubFile("data.json");
	}

	/** A file of stubs/server in the working directory or above it. */
	static Path stubFile(String name) {
		for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
			Path f = d.resolve("stubs/server/" + name);
			if (Files.isRegularFile(f))
				return f;
			f = d.resolve("main/stubs/server/" + name);
			if (Files.isRegularFile(f))
				return f;
		}
		throw new UncheckedIOException(new IOException("stubs/server/" + name + " not found in the working directory or above it"));
	}

	/** Runs the server by itself: args [httpPort [chatPort [dataFile]]], defaults 8080 and 9090. */
	public static void main(String[] args) throws InterruptedException {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int chatPort = args.length > 1 ? Integer.parseInt(args[1]) : 9090;
		Path data = args.length > 2 ? Paths.get(args[2]) : dataFile();
		EvrorixServer s = start(httpPort, chatPort, data);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("evrorix stand-in server: data " + data.toAbsolutePath());
		System.out.println("  HTTP on port " + s.getHttpPort() + "  (-Devrorix.server=" + s.getBaseUrl() + ")");
		System.out.println("  chat on port " + s.getChatPort() + "  (-Devrorix.chat=127.0.0.1:" + s.getChatPort() + ")");
		System.out.println("  update.example, downloads.example and images.example: 127.0.0.1:80 (the app's JVM names them with -Djdk.net.hosts.file=stubs/server/hosts)");
		System.out.println("  api.weixin.qq.com (WeChat OAuth stand-in): 127.0.0.1:443 over HTTPS (the app's JVM trusts stubs/server/wechat.p12)");
		s.stopped.await();
	}
}
