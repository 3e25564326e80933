/*
 * Owns the chat TCP connection and its two worker threads. start first tears down any previous
 * connection. It then connects on a helper thread while the caller waits at most twelve seconds,
 * and on success wires a sender and a receiver to the same socket and resets the login flags.
 * close detaches the listeners, stops both threads, closes the socket to unblock the reader and
 * waits briefly for both threads to end. Batches from the receiver go to AcceptListener, which
 * turns a null batch into a disconnected state and dispatches each message by type. Shared
 * connection state lives in MyApplication's static flags and in setClientStart.
 */
package com.evrorix.socket;

import android.content.Intent;

import com.evrorix.bean.ChatMessage;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.LogFile;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 聊天 socket 客户端：连接系统属性 evrorix.chat（host:port，默认 server.example:9090），
 * 用 ClientSendThread 发送、ClientAcceptThread 接收，并处理收到的帧：
 * 登录应答设置登录状态，聊天消息保存并广播 com.cunionuser.message，
 * 联系人搜索结果广播 com.cunionuser.contacts。
 */
public class Client {
	private static final String DEFAULT_CHAT = "server.example:9090";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final String ACTION_MESSAGE = "com.cunionuser.message";
	private static final String ACTION_CONTACTS = "com.cunionuser.contacts";

	private final MyApplication application;
	private Socket socket;
	private ClientSendThread sendThread;
	private ClientAcceptThread acceptThread;

	public Client(MyApplication application) {
		this.application = application;
	}

	/**
	 * 建立连接并启动收发线程；成功返回 true。连接在单独的线程里进行，所以也可以在 UI 线程调用
	 */
	public boolean start() {
		close();
		// The system property overrides the default and must have the form host:port.
		final String setting = System.getProperty("evrorix.chat", DEFAULT_CHAT);
		// A one-element array lets the connector thread hand its socket back to this method.
		final Socket[] result = new Socket[1];
		Thread connector = new Thread("chat-connect") {
			@Override
			public void run() {
				result[0] = connect(setting);
			}
		};
		connector.start();
		try {
			// Waits for the connect timeout plus a 2-second margin. If the wait ends first,
			// result[0] is still null and the start is reported as failed.
			connector.join(CONNECT_TIMEOUT + 2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Socket s = result[0];
		if (s == null) {
			application.setClientStart(false);
			return false;
		}
		// The fields are swapped under the same lock that close and getClientOutputThread use, so
		// readers see either no connection or the complete new set.
		synchronized (this) {
			socket = s;
			sendThread = new ClientSendThread(s, application);
			acceptThread = new ClientAcceptThread(s, application);
			acceptThread.setClient(this);
			acceptThread.setMessageListener(new AcceptListener());
			sendThread.setDaemon(true);
			acceptThread.setDaemon(true);
			// Both flags stay false until the server's userlogin reply arrives.
			MyApplication.isSucSocketSend = false;
			MyApplication.isSucSocketLogin = false;
			application.setClientStart(true);
			acceptThread.start();
			sendThread.start();
		}
		if (MyApplication.outLog)
			LogFile.LogServer(application, "Client: 已连接 " + setting);
		return true;
	}

	/**
	 * 按 "host:port" 连接；失败返回 null
	 */
	private static Socket connect(String setting) {
		// Example: "h:7000" gives host h and port 7000. A value with no colon keeps port 9090. A
		// port text that StringUnit.toInt turns into zero or less makes this return null.
		String host = setting == null ? "" : setting.trim();
		int port = 9090;
		int colon = host.lastIndexOf(':');
		if (colon != -1) {
			port = StringUnit.toInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		if (StringUnit.isEmpty(host) || port <= 0)
			return null;
		Socket s = new Socket();
		try {
			// Bounded by CONNECT_TIMEOUT. Keep-alive and no-delay are set only after a successful
			// connect.
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			s.setKeepAlive(true);
			s.setTcpNoDelay(true);
			return s;
		} catch (Exception e) {
			try {
				s.close();
			} catch (IOException e1) {
			}
			return null;
		}
	}

	/**
	 * 停止收发线程并关闭连接；从未启动过时什么也不做
	 */
	public void close() {
		ClientSendThread out;
		ClientAcceptThread in;
		Socket s;
		// References are detached under the lock first, so when close runs concurrently only one
		// call gets non-null references and performs the teardown.
		synchronized (this) {
			out = sendThread;
			in = acceptThread;
			s = socket;
			sendThread = null;
			acceptThread = null;
			socket = null;
		}
		if (out == null && in == null && s == null)
			return;
		if (in != null) {
			// Listeners are cleared first so that a thread failing during shutdown cannot report
			// back through AcceptListener.
			in.setMessageListener(null);
			in.setStart(false);
		}
		if (out != null) {
			out.setMessageListener(null);
			out.setStart(false);
			// notifyAll wakes any thread waiting on the sender's monitor so it can observe the
			// stopped state.
			synchronized (out) {
				out.notifyAll();
			}
		}
		// 先关连接，阻塞在读取上的接收线程才会退出
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		// The receiver is joined only after the socket close that unblocks it.
		join(in);
		join(out);
		application.setClientStart(false);
		MyApplication.isSucSocketSend = false;
		MyApplication.isSucSocketLogin = false;
	}

	/**
	 * 等旧线程退出（最多 300 毫秒），免得它在新连接建立后再改连接状态
	 */
	private static void join(Thread t) {
		// Skips joining itself, since close may run on one of these threads, and a self-join would
		// wait out the full timeout.
		if (t == null || t == Thread.currentThread() || !t.isAlive())
			return;
		try {
			t.join(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 发送线程；未连接时为 null
	 */
	public synchronized ClientSendThread getClientOutputThread() {
		return sendThread;
	}

	/**
	 * 处理接收线程交来的一批帧
	 */
	private class AcceptListener implements MessageAcceptListener {
		@Override
		public void Message(ArrayList<ChatMessage> arrayList) {
			// A null batch signals that reading failed. The flags are cleared, but the socket is
			// not closed here.
			if (arrayList == null) {
				// 读取失败，连接已断
				application.setClientStart(false);
				MyApplication.isSucSocketLogin = false;
				MyApplication.isSucSocketSend = false;
				return;
			}
			// Iterates over a copy so the receiver can reuse its list. A message that throws is
			// logged and skipped, and the rest are still handled.
			for (ChatMessage msg : new ArrayList<ChatMessage>(arrayList)) {
				try {
					handle(msg);
				} catch (Exception e) {
					if (MyApplication.outLog)
						LogFile.LogServer(application, "Client: 处理消息出错 " + e);
				}
			}
		}

		private void handle(ChatMessage msg) {
			String body = msg.getContent() == null ? "" : msg.getContent();
			switch (msg.getMsgType()) {
			case 0: // 聊天消息
				// A message whose key is already stored is dropped as a duplicate. Messages
				// without a key are always saved and broadcast.
				if (!StringUnit.isEmpty(msg.getKey()) && DBOperation.isChatMsg(application, msg.getKey()))
					return;
				DBOperation.saveChatMsg(application, msg.getMsgType(), msg.getFrom(), msg.getTo(), msg.getKey(),
						msg.getFormat(), msg.getDeviceType(), msg.getContent(), msg.getFromWhere());
				Intent chat = new Intent(ACTION_MESSAGE);
				// setPackage limits delivery to this app's own receivers.
				chat.setPackage(application.getPackageName());
				chat.putExtra("message", msg);
				application.sendBroadcast(chat);
				break;
			case 4: // 命令应答
				if (body.startsWith("userlogin-")) {
					// Example: "userlogin-1" sets both flags to true, while "userlogin-0" or
					// "userlogin-2" sets them to false.
					boolean ok = "1".equals(body.substring("userlogin-".length()).trim());
					MyApplication.isSucSocketLogin = ok;
					MyApplication.isSucSocketSend = ok;
				} else if (body.startsWith("contactselect-")) {
					Intent contacts = new Intent(ACTION_CONTACTS);
					contacts.setPackage(application.getPackageName());
					// The text after the prefix is passed on unparsed for the receiver to
					// interpret.
					contacts.putExtra("message", body.substring("contactselect-".length()));
					application.sendBroadcast(contacts);
				}
				break;
			default: // 回执等不处理
				break;
			}
		}
	}
}
