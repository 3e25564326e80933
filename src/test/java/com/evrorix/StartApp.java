package com.evrorix;

import android.app.Activity;

import com.evrorix.ui.CUFirstAdv;
import com.evrorix.ui.CULoginActivity;
import com.evrorix.ui.R;
import com.evrorix.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): launches StartActivity under Robolectric and lets the app run
 * its own start until it settles; with -Daccount and -Dpassword it passes the intro and logs in.
 * It prints the screen it reached with its visible texts and writes that screen as a PNG
 * (-Dscreen, default target/screen.png). The server replacement runs in-process unless
 * -Devrorix.server (and -Devrorix.chat) point at one started by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The driver starts its own server only when -Devrorix.server is not set; otherwise the
		// app keeps that server.
		AppDriver app = new AppDriver(System.getProperty("evrorix.server") == null);
		Activity a = app.launch(StartActivity.class);
		String account = System.getProperty("account");
		if (account != null && !account.isEmpty()) {
			// Each step runs only on the screen it matches, so a start that skips the intro or the
			// login still works.
			if (a instanceof CUFirstAdv) {
				a = app.click(R.id.cancle);
			}
			if (a instanceof CULoginActivity) {
				app.type(R.id.login_layout_username, account);
				// With no -Dpassword, an empty password is typed.
				app.type(R.id.login_layout_password, System.getProperty("password", ""));
				a = app.click(R.id.login_layout_login_btn);
			}
		}
		System.out.println("SCREEN: " + a.getClass().getName());
		for (String text : AppDriver.texts(a.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		String toast = AppDriver.lastToast();
		if (toast != null) {
			System.out.println("LAST TOAST: " + toast);
		}
		File png = new File(System.getProperty("screen", "target/screen.png"));
		// The class's NATIVE graphics mode is what makes the drawing real pixels.
		app.screenshot(png);
		System.out.println("PNG: " + png.getAbsolutePath());
	}
}
