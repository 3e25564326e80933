package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.AppDriver;
import com.evrorix.bean.ChatMessage;
import com.evrorix.bean.ContactInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.server.Store;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.net.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J18: chat with a master over the chat socket, the chat menu, the consultation list and the contact search. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * The chat socket carries GBK bytes, so Peer encodes and decodes with it for the Chinese
	 * bodies to compare equal.
	 */
	private static final Charset GBK = Charset.forName("GBK");
	private static final String ME = "13800000000", MASTER = "13900000001", ZHAO = "13900000003";

	/** The master on the other side: a plain socket client speaking the chat frames. */
	static class Peer {
		final Socket socket;
		final StringBuilder got = new StringBuilder();

		Peer(String account) throws IOException {
			socket = new Socket("127.0.0.1", AppDriver.server().getChatPort());
			// A 100 ms read timeout lets await check its deadline between reads instead of
			// blocking.
			socket.setSoTimeout(100);
			// The constructor returns only after the server answers userlogin-1, so the peer is
			// logged in before the app sends anything.
			send("<^>4|TO:|0-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-" + account
					+ "-e10adc3949ba59abbe56e057f20f883e<$>");
			await("userlogin-1");
		}

		void send(String frame) throws IOException {
			socket.getOutputStream().write(frame.getBytes(GBK));
			socket.getOutputStream().flush();
		}

		/** Reads until a frame matches the pattern (5 s at most); returns the match. */
		Matcher await(String regex) throws IOException {
			Pattern p = Pattern.compile(regex);
			long end = System.currentTimeMillis() + 20000;
			byte[] b = new byte[8192];
			while (true) {
				Matcher m = p.matcher(got.toString());
				if (m.find()) {
					// Text up to the end of the match is dropped, so a later await sees only later
					// frames and never the same one twice.
					got.delete(0, m.end());
					return m;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no " + regex + " in " + got);
				}
				try {
					int n = socket.getInputStream().read(b);
					if (n > 0) {
						got.append(new String(b, 0, n, GBK));
					}
				} catch (SocketTimeoutException e) {
					// keep waiting
				}
			}
		}
	}

	/** Opens the master's profile and taps 发消息, as from the master list. */
	private static Activity openChat(AppDriver app, int masterId) {
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), CUMasterDetailActivity.class);
		detail.putExtra("id", masterId);
		app.start(detail);
		Activity a = app.click(R.id.top_layout_sure);
		assertTrue(String.valueOf(a), a instanceof ChatLsitActivity);
		return a;
	}

	/** Picks an entry of the newest list dialog (MyDialogSelect). */
	private static void choose(int position) {
		// Uses whichever dialog was shown last, so call it right after opening the menu.
		Dialog d = ShadowDialog.getLatestDialog();
		shadowOf((ListView) d.findViewById(R.id.activity_dialog_single_listview)).performItemClick(position);
	}

	private static ListAdapter rows(Activity a) {
		return ((ListView) a.findViewById(R.id.chat_listview)).getAdapter();
	}

	/** The consultation list's contacts (ChatActivity). */
	private static ListAdapter contacts(Activity a) {
		assertTrue(String.valueOf(a), a instanceof ChatActivity);
		return ((ListView) a.findViewById(R.id.chat_contact)).getAdapter();
	}

	/** Waits until the chat list holds n rows. */
	private static ListAdapter awaitRows(AppDriver app, int n) throws InterruptedException {
		// Messages arrive on another thread; the main looper is run between sleeps until the count
		// is reached or 20 s pass. The exact count is asserted, so extra rows fail too.
		long end = System.currentTimeMillis() + 20000;
		while (rows(app.current()).getCount() < n && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			app.settle(50);
		}
		assertEquals(n, rows(app.current()).getCount());
		return rows(app.current());
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Reads to the end of the stream and then closes it.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void chatWithAMasterFromHisProfile() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int masterId = store.userId(MASTER), myId = store.userId(ME);
		Peer master = new Peer(MASTER);
		app.login(ME, "123456");
		Activity chat = openChat(app, masterId);

		// text: the socket logs in first, then the message reaches the master from my user id
		app.type(R.id.chat_editmessage, "你好师傅");
		app.click(R.id.chat_send);
		// Type 0 carries a message. TO holds sender id, receiver id and a number, and FORMAT 0 is
		// text.
		master.await("<\\^>0\\|TO:\\|" + myId + "-" + masterId + "-\\d+\\|FORMAT:\\|0\\|DEVICE\\|3\\|BODY:\\|你好师傅<\\$>");
		// The input is cleared once the message is sent.
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_editmessage)).getText().toString());
		assertEquals("你好师傅", ((ChatMessage) awaitRows(app, 1).getItem(0)).getContent());

		// the master's answer is shown, and the app's receipt for it gets back to the master
		master.send("<^>0|TO:|" + masterId + "-" + ME + "-(0)|FORMAT:|0|DEVICE|3|BODY:|明天上午到<$>");
		ChatMessage answer = (ChatMessage) awaitRows(app, 2).getItem(1);
		assertEquals("明天上午到", answer.getContent());
		// A fromWhere of 1 marks a received row.
		assertEquals(1, answer.getFromWhere());
		// Type 2 is the receipt, and its body is the key of the received message.
		master.await("<\\^>2\\|TO:\\|" + myId + "-" + masterId + "-0\\|FORMAT:\\|0\\|DEVICE\\|3\\|BODY:\\|"
				+ answer.getKey() + "<\\$>");
		// a long answer comes in more than one read of the socket
		String details = String.join("", Collections.nCopies(900, "带上配件。"));
		master.send("<^>0|TO:|" + masterId + "-" + ME + "-(0)|FORMAT:|0|DEVICE|3|BODY:|" + details + "<$>");
		assertEquals(details, ((ChatMessage) awaitRows(app, 3).getItem(2)).getContent());

		// a picture from the gallery, through the edit screen, reaches the master as a link to it
		File photo = new File(chat.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A 40×30 PNG in the cache dir stands as the picked picture.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		chat.findViewById(R.id.chat_take_picture).performClick();
		// Entry 1 of the picture menu is the gallery.
		choose(1);
		IntentForResult gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The picture goes through the edit screen, and its confirm button sends it.
		assertTrue(app.settle() instanceof RotaPictureActivity);
		app.click(R.id.top_layout_sure);
		Matcher link = master.await("<\\^>0\\|TO:\\|" + myId + "-" + masterId
				+ "-\\d+\\|FORMAT:\\|1\\|DEVICE\\|3\\|BODY:\\|(http://[^<]+)<\\$>");
		ChatMessage picture = (ChatMessage) awaitRows(app, 4).getItem(3);
		assertEquals(1, picture.getFormat());
		// The bytes served at the link must equal the local file the row points to.
		assertTrue(Arrays.equals(FileUnit.SetFileToByte(new File(picture.getContent())),
				read(new URL(link.group(1)).openStream())));
	}

	@Test
	public void chatMenuAndSendChecks() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int masterId = store.userId(MASTER);
		Peer master = new Peer(MASTER);
		app.login(ME, "123456");
		Activity chat = openChat(app, masterId);
		app.click(R.id.chat_send);
		assertEquals(chat.getString(R.string.send_content_null), AppDriver.lastToast());
		app.type(R.id.chat_editmessage, "在吗");
		app.click(R.id.chat_send);
		master.await("BODY:\\|在吗<\\$>");
		awaitRows(app, 1);

		// opened again with the socket logged in, the chat keeps the master as a contact on the server
		app.click(R.id.top_layout_back);
		app.click(R.id.top_layout_back);
		chat = app.click(R.id.top_layout_sure);
		long end = System.currentTimeMillis() + 20000;
		// The server's contact list changes asynchronously, so it is polled for up to 20 s.
		while (!listed(chat, masterId) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(listed(chat, masterId));

		// menu: clearing the history empties the screen and the local table
		chat.findViewById(R.id.top_layout_sure).performClick();
		// Entry 1 of the chat menu clears the history, and entry 0 deletes the contact.
		choose(1);
		app.settle();
		assertEquals(chat.getString(R.string.delete_success), AppDriver.lastToast());
		assertEquals(0, rows(chat).getCount());
		assertEquals(0, DBOperation.getChatMsg(chat, String.valueOf(masterId), String.valueOf(store.userId(ME))).size());

		// menu: deleting the contact asks the server and closes the chat
		chat.findViewById(R.id.top_layout_sure).performClick();
		choose(0);
		app.settle();
		assertTrue(chat.isFinishing());
		end = System.currentTimeMillis() + 20000;
		while (listed(chat, masterId) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertFalse(listed(chat, masterId));

		// without the chat server a message can't go
		chat = app.click(R.id.top_layout_sure);
		AppDriver.server().stop();
		// The pause lets the stop take effect before the send.
		Thread.sleep(300);
		app.type(R.id.chat_editmessage, "还在吗");
		app.click(R.id.chat_send);
		assertEquals(chat.getString(R.string.net_error_later), AppDriver.lastToast());
		// A message that could not go is not added to the list.
		assertEquals(0, rows(chat).getCount());
	}

	@Test
	public void searchAndAddAContact() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		int myId = store.userId(ME), zhaoId = store.userId(ZHAO), wangId = store.userId(MASTER);
		Peer zhao = new Peer(ZHAO), wang = new Peer(MASTER);
		app.login(ME, "123456");
		openChat(app, zhaoId);
		app.type(R.id.chat_editmessage, "在吗");
		app.click(R.id.chat_send);
		zhao.await("BODY:\\|在吗<\\$>");
		zhao.send("<^>0|TO:|" + zhaoId + "-" + myId + "-(0)|FORMAT:|0|DEVICE|3|BODY:|在<$>");
		awaitRows(app, 2);
		// 示例服务 and 赵师傅.
		assertEquals(2, contacts(app.click(R.id.top_layout_back)).getCount());
		Activity a = app.click(R.id.top_layout_sure);
		assertTrue(String.valueOf(a), a instanceof ContactActivity);
		app.click(R.id.contact_layout_sure);
		assertEquals(a.getString(R.string.key_null), AppDriver.lastToast());
		app.type(R.id.contact_layout_key, "没有这个人");
		app.click(R.id.contact_layout_sure);
		assertEquals(a.getString(R.string.no_data), AppDriver.lastToast());

		// 师傅 finds both masters; picking 王师傅 adds him on the server and to the consultation list
		app.type(R.id.contact_layout_key, "师傅");
		app.click(R.id.contact_layout_sure);
		ListView list = (ListView) a.findViewById(R.id.contact_listview);
		assertEquals(2, list.getAdapter().getCount());
		// The order of search results isn't fixed, so 王师傅's row is found by name.
		int wangRow = "王师傅".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("name")) ? 0 : 1;
		shadowOf(list).performItemClick(wangRow);
		app.settle();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.add_contact_sccuees), AppDriver.lastToast());
		assertTrue(DBOperation.isContact(a, String.valueOf(wangId)));
		assertTrue(listed(a, zhaoId) && listed(a, wangId));

		// the list holds 示例服务 and both masters; each row opens the chat with its own history
		ListAdapter contacts = contacts(app.current());
		assertEquals(3, contacts.getCount());
		// Rows 1 and 2 hold the two masters in either order; 3 - zhaoRow gives the other one (1
		// gives 2, 2 gives 1).
		int zhaoRow = "赵师傅".equals(((ContactInfo) contacts.getItem(1)).getName()) ? 1 : 2;
		contacts.getView(zhaoRow, null, null).performClick();
		Activity chat = app.settle();
		assertEquals(2, rows(chat).getCount());
		assertEquals(String.valueOf(zhaoId), ((ChatMessage) rows(chat).getItem(1)).getFrom());
		contacts(app.click(R.id.top_layout_back)).getView(3 - zhaoRow, null, null).performClick();
		assertEquals(0, rows(app.settle()).getCount());
		app.type(R.id.chat_editmessage, "你好");
		app.click(R.id.chat_send);
		wang.await("<\\^>0\\|TO:\\|" + myId + "-" + wangId + "-\\d+\\|FORMAT:\\|0\\|DEVICE\\|3\\|BODY:\\|你好<\\$>");
		app.click(R.id.top_layout_back);

		// the same one again is refused before anything is sent
		a = app.click(R.id.top_layout_sure);
		app.type(R.id.contact_layout_key, "王");
		app.click(R.id.contact_layout_sure);
		shadowOf((ListView) a.findViewById(R.id.contact_listview)).performItemClick(0);
		app.settle();
		assertEquals(a.getString(R.string.contact_exists), AppDriver.lastToast());
		assertFalse(a.isFinishing());

		// without the chat server someone found can't be added, and the screen says so
		app.type(R.id.contact_layout_key, "13800000001");
		app.click(R.id.contact_layout_sure);
		// The search already ran, so only the add meets the stopped server.
		AppDriver.server().stop();
		Thread.sleep(300);
		shadowOf((ListView) a.findViewById(R.id.contact_listview)).performItemClick(0);
		app.settle();
		assertEquals(a.getString(R.string.net_error), AppDriver.lastToast());
		assertFalse(a.isFinishing());
	}

	/** Whether the server's contact list (getContact) names the user id. */
	private static boolean listed(Activity a, int id) {
		// (?s) lets .* cross newlines, and \D after the id keeps id 1 from matching 12.
		return String.valueOf(RequestUrl.getContactList(a).getData()).matches("(?s).*\"id\":" + id + "\\D.*");
	}
}
