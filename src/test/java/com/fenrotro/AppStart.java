/*
 * Signs in through AppTestBase using the account and password from system properties, both
 * defaulting to demo. It then prints the visible texts of the registration screen, when one was
 * shown, followed by those of the home screen.
 */
package com.fenrotro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenrotro.activity.main.HomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The app's start here (not part of the test run; start.sh runs it): Robolectric is the app's host.
 * Starts the stub server, launches the launcher, signs in with -Daccount / -Dpassword (a new account
 * first saves its personal details on the screen opened after registering) and prints what the
 * screens show; writes target/start-screen.png where native graphics loads.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		HomeActivity home = signIn(System.getProperty("account", "demo"), System.getProperty("password", "demo"));
		// signIn sets registration only when the account was new; otherwise it stays null.
		if (registration != null) {
			System.out.println("=== " + registration.getClass().getSimpleName() + " ===\n" + texts(registration.getWindow().getDecorView()));
		}
		View screen = home.getWindow().getDecorView();
		System.out.println("=== " + home.getClass().getSimpleName() + " ===\n" + texts(screen));
		// Any other graphics mode skips the screenshot.
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			// Needs a laid-out decor view, because a zero width or height makes createBitmap
			// throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to target/start-screen.png");
		}
	}
}
