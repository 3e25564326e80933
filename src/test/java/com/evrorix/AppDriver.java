package com.evrorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorix.server.EvrorixServer;
import com.evrorix.ui.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric the way Android would join its screens: every activity that a
 * screen starts is created, finished screens are destroyed and hand their result to the screen
 * that asked for it, and the main looper and the app's worker threads run until nothing changes.
 */
public class AppDriver {
	private static EvrorixServer server;

	/**
	 * Starts a fresh server replacement for this test and points the app's settings at it (the
	 * previous test's server is stopped, so each test begins from the data file).
	 */
	public static synchronized EvrorixServer newServer() {
		// One server per JVM: the previous test's server is stopped before a new one starts.
		if (server != null) {
			server.stop();
		}
		server = EvrorixServer.start(0, 0);
		// The base URL and chat port are read back from the running server, not fixed here.
		System.setProperty("evrorix.server", server.getBaseUrl());
		System.setProperty("evrorix.chat", "127.0.0.1:" + server.getChatPort());
		return server;
	}

	/** The server replacement this test runs against. */
	public static EvrorixServer server() {
		return server;
	}

	private static class Screen {
		ActivityController<? extends Activity> controller;
		Screen caller;
		int requestCode;
	}

	/**
	 * Screens in start order. Finishing screens stay in the list until settle closes them.
	 */
	private final List<Screen> screens = new ArrayList<Screen>();
	/** Intents that name no component, which another app would take (browser, installer, dialer). */
	public final List<Intent> otherApps = new ArrayList<Intent>();
	private final Application app = RuntimeEnvironment.getApplication();

	/** A driver with a fresh in-process server replacement. */
	public AppDriver() {
		this(true);
	}

	/** With ownServer false the app keeps the server settings it was given (a server run by itself). */
	public AppDriver(boolean ownServer) {
		if (ownServer) {
			newServer();
		}
		// Frames wait for the clock to reach the next vsync, so endless spinner animations don't
		// keep the looper busy at one instant.
		ShadowChoreographer.setPaused(true);
	}

	/** Starts the app's launcher screen, as the home screen would. */
	public Activity launch(Class<? extends Activity> cls) {
		return start(new Intent(app, cls));
	}

	public Activity start(Intent intent) {
		open(intent, null, -1);
		return settle();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, Screen caller, int requestCode) {
		// An intent without a component would fail here; settle sends those to otherApps instead
		// of calling this.
		String name = intent.getComponent().getClassName();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			Screen s = new Screen();
			s.caller = caller;
			s.requestCode = requestCode;
			s.controller = Robolectric.buildActivity(cls, intent);
			// The screen is listed before setup, so the next settle pass sees it if it finishes or
			// starts another screen while being created.
			screens.add(s);
			s.controller.setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError("started an unknown activity " + name);
		}
	}

	/** The screen on top, ignoring finished ones. */
	public Activity current() {
		// Returns null once every screen is finishing; view() and settle's return then carry that
		// null.
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity a = screens.get(i).controller.get();
			if (!a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Runs the app until it settles: the main looper is drained (its clock moving on, so delays
	 * and animations pass), started activities are opened, finished ones closed, and this goes on
	 * until nothing has changed for a while of real time, which lets the worker threads finish.
	 */
	public Activity settle() {
		return settle(300);
	}

	public Activity settle(long quietMillis) {
		// Hard limit of 30 s of real time: settle then returns whatever is on top, without
		// failing.
		long end = System.currentTimeMillis() + 30000;
		long quietSince = System.currentTimeMillis();
		int quietRounds = 0;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (System.currentTimeMillis() < end) {
			boolean changed = false;
			// Each pass moves the looper clock 100 ms, so delayed messages and the paused
			// choreographer's frames come due.
			looper.idleFor(Duration.ofMillis(100));
			IntentForResult next;
			while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
				// The caller is taken before open adds the new screen, so it is the screen that
				// asked.
				Screen caller = screens.isEmpty() ? null : topScreen();
				if (next.intent.getComponent() == null) {
					otherApps.add(next.intent);
				} else {
					open(next.intent, caller, next.requestCode);
				}
				// The same start is dropped from the plain started-activity queue too, so the two
				// queues stay in step.
				shadowOf(app).getNextStartedActivity();
				changed = true;
			}
			// Walks backwards so remove(i) does not skip the next screen.
			for (int i = screens.size() - 1; i >= 0; i--) {
				Screen s = screens.get(i);
				Activity a = s.controller.get();
				if (a.isFinishing()) {
					screens.remove(i);
					// requestCode -1 (a plain start) gets no result, and neither does a caller
					// that has already been closed.
					if (s.caller != null && s.requestCode >= 0 && screens.contains(s.caller)) {
						Activity c = s.caller.controller.get();
						// The result is read while the finished activity is still alive, before it
						// is destroyed below.
						shadowOf(c).receiveResult(a.getIntent(), shadowOf(a).getResultCode(),
								shadowOf(a).getResultIntent());
					}
					// Only screens not yet destroyed go through pause, stop and destroy.
					if (!a.isDestroyed()) {
						s.controller.pause().stop().destroy();
					}
					changed = true;
				}
			}
			// A worker may post its reply during idleFor, and what a reply runs (a list's new rows)
			// may take longer than quietMillis: quiet means a few idle passes as well as the time.
			if (changed || appBusy() || !looper.isIdle()) {
				quietSince = System.currentTimeMillis();
				quietRounds = 0;
			} else if (++quietRounds > 2 && System.currentTimeMillis() - quietSince > quietMillis) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		// the frame that lays out what the last messages changed
		looper.idleFor(Duration.ofMillis(100));
		return current();
	}

	/**
	 * Whether a worker thread is running the app's code: screens' run() threads and the like. The
	 * long-lived loops of the chat socket and the background service don't count.
	 */
	private static boolean appBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// The test thread is skipped: its own stack is in com.evrorix code and would always
			// count as busy.
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				if (c.startsWith("com.evrorix.") && !c.startsWith("com.evrorix.server.")
						&& !c.startsWith("com.evrorix.socket.") && !c.startsWith("com.evrorix.service.")) {
					return true;
				}
			}
		}
		return false;
	}

	private Screen topScreen() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).controller.get().isFinishing()) {
				return screens.get(i);
			}
		}
		// Falls back to the last screen when all are finishing; it is only called with a non-empty
		// list.
		return screens.get(screens.size() - 1);
	}

	/** Logs in by hand on the app's login screen, as a user would; returns the screen reached. */
	public Activity login(String account, String password) {
		launch(com.evrorix.ui.CULoginActivity.class);
		type(R.id.login_layout_username, account);
		type(R.id.login_layout_password, password);
		return click(R.id.login_layout_login_btn);
	}

	/** The text of a TextView of the current screen. */
	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Taps the main page's tab with the given label (首页, 订单, 信息, 我的). */
	public Activity tab(String label) {
		TabWidget bar = ((TabHost) view(android.R.id.tabhost)).getTabWidget();
		for (int i = 0; i < bar.getTabCount(); i++) {
			View t = bar.getChildTabViewAt(i);
			// Each tab indicator shows its label in R.id.view_text.
			if (label.equals(((TextView) t.findViewById(R.id.view_text)).getText().toString())) {
				t.performClick();
				return settle();
			}
		}
		throw new AssertionError("no tab " + label);
	}

	/** Types into an EditText of the current screen. */
	public void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	public View view(int id) {
		View v = current().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " on " + current());
		}
		return v;
	}

	/** Clicks a view of the current screen and lets the app settle. */
	public Activity click(int id) {
		view(id).performClick();
		return settle();
	}

	/** Clicks the button of the newest dialog that has the given text. */
	public Activity clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = find(d.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no '" + text + "' in the dialog: " + texts(d.getWindow().getDecorView()));
		}
		v.performClick();
		return settle();
	}

	private static View find(View v, String text) {
		// isShown skips hidden views. The first match in depth-first order wins.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Picks the row showing the given text in the list of the newest dialog (the app's choice
	 * dialogs), as a tap would; the caller settles when it wants the app to go on.
	 */
	public static void pick(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		android.widget.ListView list = findList(d.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a new row that is not attached, so shows() checks
			// visibility rather than isShown.
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				// Only the main looper is idled here, not settle, so the caller decides when
				// started screens open.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row '" + text + "' in the dialog");
	}

	/** Whether a row (not yet attached) has a visible TextView with the text. */
	private static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static android.widget.ListView findList(View v) {
		if (v instanceof android.widget.ListView) {
			return (android.widget.ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The text of the newest toast, whether plain or the app's own toast view. */
	public static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// The app's own toast view keeps its text in R.id.mytoast_text; a plain toast falls back
		// to ShadowToast's text.
		if (t.getView() != null) {
			TextView tv = (TextView) t.getView().findViewById(R.id.mytoast_text);
			if (tv != null) {
				return tv.getText().toString();
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts are skipped, and the rest are trimmed.
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Lays the current screen out at a phone's size and writes it as a PNG. */
	public void screenshot(File file) throws Exception {
		View root = current().getWindow().getDecorView();
		// Measured and laid out at exactly this size before drawing, so the PNG is 720x1280
		// whatever size the window had.
		int w = 720, h = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
