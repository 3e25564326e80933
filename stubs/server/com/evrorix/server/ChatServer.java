// Stand-in for the app's backend (the real one can't be had here): the chat socket.
package com.evrorix.server;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat server: GBK frames {@code <^>type|TO:|from-to-key|FORMAT:|f|DEVICE|d|BODY:|body<$>}.
 * An image frame's body is "size-_-" followed by that many raw bytes. It logs users in
 * (userlogin-account-md5(password)), routes chat frames to the recipient's connections (kept
 * for later when the recipient is offline), answers contactselect, keeps contacts
 * (contactInsdel-insert/delete) and passes each receipt (type 2, body = the message's key) on to
 * the message's sender as {@code <^>2|TO:|recipientId-senderId-0|...|BODY:|key<$>}. Contacts and
 * senders are named by user id, as the app names them; recipients may be named by id or account.
 */
final class ChatServer {

	private static final Charset GBK = Charset.forName("GBK");
	private static final int MAX_FRAME = 16 << 20;

	private final ServerSocket server;
	private final Store store;
	private final Media media;
	private final int httpPort;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final Map<String, List<byte[]>> offline = new HashMap<>();
	/** Sender account of each message key, for its receipt. */
	private final Map<String, String> senders = new HashMap<>();
	private int nextKey = 1;
	private volatile boolean running = true;

	ChatServer(int port, Store store, Media media, int httpPort) throws IOException {
		this.store = store;
		this.media = media;
		this.httpPort = httpPort;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		Thread t = new Thread(this::accept, "evrorix-chat");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Conn c : conns)
			c.close();
	}

	private void accept() {
		while (running) {
			try {
				Socket s = server.accept();
				Conn c = new Conn(s);
				conns.add(c);
				Thread t = new Thread(c, "evrorix-chat-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	private static String frame(int type, String to, int format, int device, String body) {
		return "<^>" + type + "|TO:|" + to + "|FORMAT:|" + format + "|DEVICE|" + device + "|BODY:|" + body + "<$>";
	}

	/** One client connection and its logged-in user. */
	private final class Conn implements Runnable {
		final Socket socket;
		OutputStream out;
		volatile String account;
		volatile int userId;

		Conn(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try (InputStream in = socket.getInputStream()) {
				out = socket.getOutputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) > 0) {
					buf.write(chunk, 0, n);
					byte[] rest = parse(buf.toByteArray());
					buf.reset();
					buf.write(rest);
					if (buf.size() > MAX_FRAME)
						buf.reset();
				}
			} catch (SocketException ignored) {
				// closed
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}

		/** Handles every complete frame in the buffer; returns the unread rest. */
		private byte[] parse(byte[] b) {
			int pos = 0;
			while (true) {
				int start = indexOf(b, "<^>", pos);
				if (start < 0)
					return Arrays.copyOfRange(b, Math.max(pos, b.length - 2), b.length);
				int bodyAt = indexOf(b, "|BODY:|", start);
				int endAt = indexOf(b, "<$>", start);
				if (bodyAt < 0 || endAt >= 0 && endAt < bodyAt) {
					if (endAt < 0)
						return Arrays.copyOfRange(b, start, b.length);
					pos = endAt + 3; // a frame without a body
					continue;
				}
				String[] head = new String(b, start + 3, bodyAt - start - 3, GBK).split("\\|", -1);
				int bodyStart = bodyAt + 7;
				boolean picture = head.length == 7 && head[4].trim().equals("1");
				int sep = picture ? indexOf(b, "-_-", bodyStart) : -1;
				boolean sized = sep > bodyStart && sep - bodyStart <= 12
						&& new String(b, bodyStart, sep - bodyStart, GBK).matches("\\d+");
				if (picture && sep < 0 && endAt < 0 && b.length - bodyStart < 16)
					return Arrays.copyOfRange(b, start, b.length);
				byte[] image = null;
				String body = "";
				if (sized) {
					int dataEnd = sep + 3 + Store.toInt(new String(b, bodyStart, sep - bodyStart, GBK));
					if (b.length < dataEnd + 3)
						return Arrays.copyOfRange(b, start, b.length);
					image = Arrays.copyOfRange(b, sep + 3, dataEnd);
					int close = indexOf(b, "<$>", dataEnd);
					pos = close < 0 ? dataEnd : close + 3;
				} else {
					if (endAt < 0)
						return Arrays.copyOfRange(b, start, b.length);
					body = new String(b, bodyStart, endAt - bodyStart, GBK);
					pos = endAt + 3;
				}
				try {
					onFrame(head, body, image);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

		private void onFrame(String[] head, String body, byte[] image) {
			if (head.length != 7) {
				System.out.println("[evrorix chat] dropped a malformed frame");
				return;
			}
			int type = Store.toInt(head[0]);
			String[] route = head[2].split("-", -1);
			if (type == 4)
				command(body);
			else if (type == 0)
				chat(route.length > 1 ? route[1] : "", Store.toInt(head[4]), body, image);
			else if (type == 2)
				receipt(body.trim());
		}

		/** The recipient got message {@code key}: tells its sender (if online). */
		private void receipt(String key) {
			String sender;
			synchronized (ChatServer.this) {
				sender = account == null ? null : senders.remove(key);
			}
			Store.User from = null;
			if (sender != null)
				synchronized (store) {
					from = store.byAccount(sender);
				}
			if (from == null)
				return;
			byte[] f = frame(2, userId + "-" + from.id + "-0", 0, 3, key).getBytes(GBK);
			for (Conn c : conns)
				if (sender.equals(c.account))
					c.send(f);
		}

		private void command(String body) {
			if (body.startsWith("userlogin-")) {
				String rest = body.substring(10);
				int dash = rest.lastIndexOf('-');
				Store.User u = dash < 0 ? null : store.chatLogin(rest.substring(0, dash), rest.substring(dash + 1));
				List<byte[]> queued = null;
				synchronized (ChatServer.this) {
					if (u != null) {
						account = u.account;
						userId = u.id;
						queued = offline.remove(account);
					}
				}
				System.out.println("[evrorix chat] login " + (dash < 0 ? body : rest.substring(0, dash)) + (u != null ? " ok" : " refused"));
				send(frame(4, "0-" + (u == null ? 0 : u.id) + "-0", 0, 3, "userlogin-" + (u != null ? 1 : 0)).getBytes(GBK));
				if (queued != null)
					for (byte[] f : queued)
						send(f);
				return;
			}
			if (account == null) {
				System.out.println("[evrorix chat] command before login ignored: " + body);
				return;
			}
			if (body.startsWith("contactselect-")) {
				String key = body.substring(14).trim();
				JSONArray found = new JSONArray();
				synchronized (store) {
					for (Store.User u : store.users)
						if (!key.isEmpty() && !u.account.equals(account)
								&& (u.account.contains(key) || u.displayName().contains(key)) && found.length() < 20)
							found.put(Store.obj("id", u.id, "name", u.displayName().replace("|", "").replace("<$>", "")));
				}
				send(frame(4, "0-" + userId + "-0", 0, 2, "contactselect-" + found).getBytes(GBK));
			} else if (body.startsWith("contactInsdel-")) {
				String[] p = body.split("-", 3);
				boolean ok = false;
				if (p.length == 3) {
					synchronized (store) {
						Store.User me = store.byAccount(account), other = store.byAccountOrId(p[2].trim());
						if (me != null && other != null && other != me) {
							me.contacts.remove(other.account);
							if (p[1].equals("insert"))
								me.contacts.add(other.account);
							ok = p[1].equals("insert") || p[1].equals("delete");
						}
					}
				}
				send(frame(4, "0-" + userId + "-0", 0, 2, "contactInsdel-" + (ok ? 1 : 0)).getBytes(GBK));
			}
		}

		private void chat(String to, int format, String body, byte[] image) {
			if (account == null) {
				System.out.println("[evrorix chat] message before login dropped");
				return;
			}
			Store.User peer;
			synchronized (store) {
				peer = store.byAccountOrId(to);
				Store.User me = store.byAccount(account);
				if (peer != null && me != null && !peer.contacts.contains(account))
					peer.contacts.add(account);
			}
			if (peer == null) {
				System.out.println("[evrorix chat] no recipient " + to + ", message from " + account + " dropped");
				return;
			}
			String content = body;
			if (image != null) {
				String host = socket.getLocalAddress().getHostAddress();
				if (host.contains(":"))
					host = "[" + host + "]";
				content = "http://" + host + ":" + httpPort + media.put("chat", null, image);
			}
			int key;
			synchronized (ChatServer.this) {
				key = nextKey++;
				senders.put(String.valueOf(key), account);
			}
			byte[] f = frame(0, userId + "-" + peer.id + "-" + key, format, 3, content).getBytes(GBK);
			boolean delivered = false;
			for (Conn c : conns)
				if (peer.account.equals(c.account)) {
					c.send(f);
					delivered = true;
				}
			if (!delivered)
				synchronized (ChatServer.this) {
					offline.computeIfAbsent(peer.account, k -> new ArrayList<>()).add(f);
				}
			System.out.println("[evrorix chat] " + account + " -> " + peer.account + (delivered ? "" : " (kept offline)"));
		}

		synchronized void send(byte[] f) {
			try {
				out.write(f);
				out.flush();
			} catch (IOException | RuntimeException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static int indexOf(byte[] hay, String what, int from) {
		return HttpFront.indexOf(hay, what.getBytes(GBK), from);
	}
}
