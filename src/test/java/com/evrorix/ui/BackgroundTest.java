package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrorix.AppDriver;
import com.evrorix.server.Store;
import com.evrorix.service.UserUIService;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.net.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** J27: the background service, the receivers that start it again, and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private static final String ME = "13800000000";
	private final Application context = RuntimeEnvironment.getApplication();

	/** Lets the app run until the condition holds (20 s at most). */
	private static void until(AppDriver app, BooleanSupplier condition) {
		// 20 s of real time in all. Each round settles with only 100 ms of quiet, so the condition
		// is checked often.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			app.settle(100);
		}
	}

	/** Runs the service the app asked Android to start (the last startService). */
	private ServiceController<UserUIService> runStartedService() {
		Intent started = null;
		// Drains the queue and keeps the last intent, since only the newest start counts.
		for (Intent i; (i = shadowOf(context).getNextStartedService()) != null;) {
			started = i;
		}
		assertNotNull("the service was not started", started);
		assertEquals(UserUIService.class.getName(), started.getComponent().getClassName());
		// Runs onStartCommand with flags 0 and start id 1, as a first start would.
		return Robolectric.buildService(UserUIService.class, started).create().startCommand(0, 1);
	}

	/** The app's process state as a new process starts it (statics outlive a test here). */
	private static void newProcess() {
		// MyApplication's statics outlive a test in this JVM, so they are cleared as a fresh
		// process would have them.
		MyApplication.account = "";
		MyApplication.pwdMD5 = "";
		MyApplication.serverRun = MyApplication.serverRuning = false;
	}

	private static int pref(Context c, String name) {
		// Reads the counts from the all_message preferences, defaulting to 0.
		return SharedPreferUnit.getPrefer(c, name, "all_message", 0);
	}

	@Test
	public void servicePollsCountsAndReportsTheLocation() throws Exception {
		AppDriver app = new AppDriver();
		Store store = AppDriver.server().store();
		store.sendNotice(ME, "停电通知", "周五停电", 0);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5431);
		here.setLongitude(113.9502);
		here.setTime(System.currentTimeMillis());
		// The position is simulated before login, so the service has a location to report on its
		// first poll.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		final Activity main = app.login(ME, "123456");
		ServiceController<UserUIService> service = runStartedService();

		// the first poll writes the badge counts and sends the located position
		until(app, () -> pref(main, "handler_message") == 2);
		assertTrue(store.loginData(ME).contains("22.5431"));

		// the user checks for an update while the service polls: both are answered
		store.sendNotice(ME, "停水通知", "周日停水", 0);
		Activity settings = app.click(R.id.btn_set);
		// The store's monitor is held so that both the update check and the poll wait until both
		// have been sent.
		synchronized (store) {
			// the server holds both requests back until both are sent
			settings.findViewById(R.id.setting_layout_new_version).performClick();
			context.sendBroadcast(new Intent("com.cunionuser.reloadmsg"));
			// Idling runs the click and the broadcast; the sleep gives their worker threads time
			// to reach the server.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
		}
		// Each new notice raises handler_message by one.
		until(app, () -> pref(main, "handler_message") == 3);
		app.settle();
		assertEquals(settings.getString(R.string.new_versioned), AppDriver.lastToast());

		// NoticeActivity asks for a poll at once with its reload broadcast
		store.sendNotice(ME, "停气通知", "周六停气", 0);
		app.start(new Intent(context, NoticeActivity.class));
		until(app, () -> pref(main, "handler_message") == 4);
		service.destroy();

		// once destroyed, the service takes no more positions
		here.setLatitude(23.1291);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Six seconds of looper time give the location updates a chance to arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The latitude must still be the first position exactly (delta 0).
		assertEquals(22.5431, MyApplication.lat, 0);
	}

	@Test
	public void serviceStopsWithoutNetworkAndComesBackWithIt() {
		AppDriver app = new AppDriver();
		// Cleared after the driver is made, so no account is known before the first broadcast.
		newProcess();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// a connection before anyone has logged in starts nothing
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.settle();
		// Marks the first connectivity try, which the 5-second limit below is measured from.
		final long firstTry = System.currentTimeMillis();
		assertNull(shadowOf(context).getNextStartedService());

		app.login(ME, "123456");
		// The network is gone when the service starts, so it stops itself.
		shadowOf(cm).setActiveNetworkInfo(null);
		final ServiceController<UserUIService> service = runStartedService();
		until(app, () -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		// the network is back (AutoWIFI tries at most once in 5 seconds): the service starts again
		until(app, () -> System.currentTimeMillis() - firstTry > 5100);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.settle();
		runStartedService().destroy();
	}

	@Test
	public void bootAndStorageStartTheServiceWithTheSavedAccount() {
		AppDriver app = new AppDriver();
		newProcess();
		// nothing saved yet: no start
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.settle();
		assertNull(shadowOf(context).getNextStartedService());

		app.login(ME, "123456");
		// Kept to compare with what AutoBoot reads back after the simulated reboot.
		String md5 = MyApplication.pwdMD5;
		while (shadowOf(context).getNextStartedService() != null) {
			// the login screen's own start
		}
		// as after a reboot: a new process knows nothing until AutoBoot reads the saved account
		newProcess();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.settle();
		assertEquals(ME, MyApplication.account);
		assertEquals(md5, MyApplication.pwdMD5);
		ServiceController<UserUIService> service = runStartedService();
		// storage mounted while the service runs: nothing; once it has ended, AutoBootSD starts it
		// (Robolectric registers manifest receivers by action only, so the intent has no file: data)
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		app.settle();
		// The service is still running, so the mount starts nothing.
		assertNull(shadowOf(context).getNextStartedService());
		service.destroy();
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		app.settle();
		runStartedService().destroy();
	}

	@Test
	public void crashIsLoggedAndUploaded() throws Exception {
		new AppDriver();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		File log = FileUnit.getTxtFilePath(context, "error");
		final AtomicInteger exits = new AtomicInteger();
		// CrashHandler ends the process twice over (after its report and after the upload); here each
		// System.exit only ends the thread that calls it, and later exceptions raise no new report
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
				});
				exits.incrementAndGet();
				throw new SecurityException("exit");
			}
		});
		try {
			// the server can't be reached: the log stays for the next time
			AppDriver.server().stop();
			// Exit counts are cumulative: 2 after the first crash, 4 after the second.
			crash(handler, "第一次崩溃", exits, 2);
			assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("第一次崩溃"));
			// with the server the log goes up (uplog) and is removed
			AppDriver.newServer();
			crash(handler, "第二次崩溃", exits, 4);
			assertFalse(log.exists());
		} finally {
			System.setSecurityManager(null);
			// the report's toast thread loops for good: end it
			for (Looper l : ShadowLooper.getAllLoopers()) {
				// The toast thread is recognised by CrashHandler in its stack.
				if (Arrays.toString(l.getThread().getStackTrace()).contains(CrashHandler.class.getName())) {
					l.quit();
				}
			}
		}
	}

	/** An uncaught exception in a thread of the app; waits until both of CrashHandler's exits came. */
	private static void crash(Thread.UncaughtExceptionHandler handler, final String text, AtomicInteger exits,
			int total) throws InterruptedException {
		// Set again for each crash, since checkExit replaced the default handler.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		new Thread(() -> {
			throw new IllegalStateException(text);
		}).start();
		long end = System.currentTimeMillis() + 20000;
		while (exits.get() < total && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// Exactly total exits: none missing, and none extra from later exceptions.
		assertEquals(total, exits.get());
	}
}
