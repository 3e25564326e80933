package com.evrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.evrorix.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * J26: the update check from the settings: getversion, then for a newer version the dialog, the
 * download from update.example (the server replacement, through the JVM's hosts file) with its
 * progress, and the installer's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		AppDriver app = new AppDriver();
		SettingsTest.openSettings(app, "13800000000");
		app.click(R.id.setting_layout_new_version);
		// The store starts with no newer version, so the first check only reports being up to
		// date.
		assertEquals(app.current().getString(R.string.new_versioned), AppDriver.lastToast());

		// a newer version: the APK goes to the SD card, so without one the app says so
		AppDriver.server().store().setNewestVersion(2, "2.0", "1. 修复下单问题");
		app.click(R.id.setting_layout_new_version);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("1. 修复下单问题"));
		// Confirming while no SD card is mounted must stop at the sdcard_error toast.
		app.clickInDialog(app.current().getString(R.string.sure));
		assertEquals(app.current().getString(R.string.sdcard_error), AppDriver.lastToast());

		// With external storage mounted, the same dialog goes on to the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.click(R.id.setting_layout_new_version);
		app.clickInDialog(app.current().getString(R.string.sure));

		ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.my_progress_update);
		// The progress dialog must have moved past zero, so the download reported its progress.
		assertTrue(progress.getProgress() > 0);
		// The APK is named after the version name 2.0 and kept in the Update folder.
		assertTrue(installedApk(app).getPath().endsWith("/evrorix/Update/evrorix2.0.apk"));
		assertTrue(String.valueOf(app.current()), app.current() instanceof CUMain);
	}

	@Test
	public void aDownloadAfterACancelledOneIsInstalled() throws Exception {
		AppDriver app = new AppDriver();
		SettingsTest.openSettings(app, "13800000000");
		AppDriver.server().store().setNewestVersion(2, "2.0", "1. 修复下单问题");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.click(R.id.setting_layout_new_version);
		// 取消 before the APK comes: the server holds it back while the test holds its store
		synchronized (AppDriver.server().store()) {
			// Confirms the version dialog, then cancels in the progress dialog, both while the
			// store is held so the APK can't arrive first.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.my_progress_cancel).performClick();
		}
		// Once the lock is released the held response ends, but the cancelled download must hand
		// nothing to the installer.
		app.settle();
		assertEquals(0, app.otherApps.size());

		// A second download after the cancel must still reach the installer, and installedApk
		// checks it is the only one.
		app.click(R.id.setting_layout_new_version);
		app.clickInDialog(app.current().getString(R.string.sure));
		installedApk(app);
	}

	@Test
	public void aFailedDownloadClosesItsProgress() {
		AppDriver app = new AppDriver();
		SettingsTest.openSettings(app, "13800000000");
		AppDriver.server().store().setNewestVersion(2, "2.0", "1. 修复下单问题");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.click(R.id.setting_layout_new_version);
		// the server is gone before the APK comes
		AppDriver.server().stop();
		app.clickInDialog(app.current().getString(R.string.sure));
		// A failed download must close its progress dialog and start no installer.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, app.otherApps.size());
	}

	/** The one APK handed to the installer, whole. */
	private static File installedApk(AppDriver app) throws Exception {
		// Exactly one install intent: a second one would mean the cancelled download got through
		// too.
		assertEquals(1, app.otherApps.size());
		Intent install = app.otherApps.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// ZipFile reads the central directory at the end of the file, so a cut-off APK fails to
		// open here.
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(zip.getEntry("version.txt") != null);
		}
		return apk;
	}

	@Test
	public void unreachableServerShowsTheVersionError() {
		AppDriver app = new AppDriver();
		SettingsTest.openSettings(app, "13800000000");
		// With the server stopped, getversion fails and the check shows get_version_error.
		AppDriver.server().stop();
		app.click(R.id.setting_layout_new_version);
		assertEquals(app.current().getString(R.string.get_version_error), AppDriver.lastToast());
	}
}
