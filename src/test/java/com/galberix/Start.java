/*
 * Boots GameActivity from an empty client folder while UpdateServer serves
 * src/test/resources/update, then follows the start step by step. It lets 1.2 s of looper time
 * pass, checks the logo and draws the window into target/logo.png, waits for the local version to
 * be set and for a page to load, then prints versions, the installed file tree and the javascript
 * lines run when the page finishes.
 */
package com.galberix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.valvoro.webgame.Constance;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.gree.asdk.api.GreePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import updateserver.UpdateServer;

/**
 * The start (not a test): runs the app as Android starts it, under Robolectric as its host, against the update
 * server stand-in serving src/test/resources/update (a newer version), and prints what each step gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppRun.delete(new File(AppRun.CLIENT));
		UpdateServer server = new UpdateServer(new File("src/test/resources/update")).start();
		try {
			final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
			System.out.println("GREE initialised with " + GreePlatform.configuration);
			// Advances the main looper by 1.2 s of looper time before the logo is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			View logo = activity.findViewById(R.id.linearlayout_logo);
			System.out.println("logo visible after 1.2 s: " + (logo.getVisibility() == View.VISIBLE));
			View screen = activity.getWindow().getDecorView();
			// createBitmap throws on a zero width or height, so the window must already be laid
			// out here.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// FileOutputStream fails on a missing folder, so target is made first.
			new File("target").mkdirs();
			FileOutputStream png = new FileOutputStream("target/logo.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			System.out.println("logo screen saved: target/logo.png");

			// What is printed as the version before the update is whatever is set at the moment
			// this wait ends.
			AppRun.runUntil(() -> com.valvoro.webgame.GameActivity.localVerInfoString.length() > 0);
			System.out.println("server address: " + Constance.SERVER_VALUE + " (version file " + Constance.PATH_SERVER_VER + ")");
			System.out.println("local version before the update: " + com.valvoro.webgame.GameActivity.localVerInfoString
					+ "," + com.valvoro.webgame.GameActivity.localVerString);
			AppRun.runUntil(() -> activity.appView != null && shadowOf(activity.appView).getLastLoadedUrl() != null);
			System.out.println("server version: " + com.valvoro.webgame.GameActivity.serverVer + ","
					+ com.valvoro.webgame.GameActivity.serverVerString);
			System.out.println("local version after: " + com.valvoro.webgame.GameActivity.localVerInfoString
					+ "," + com.valvoro.webgame.GameActivity.localVerString);
			System.out.println("files installed:");
			list(new File(AppRun.CLIENT), "  ");
			WebView web = activity.appView;
			System.out.println("page loaded: " + shadowOf(web).getLastLoadedUrl());
			// Gives the web view a history entry named after the game, as StartTest also does
			// before onPageFinished.
			shadowOf(web).pushEntryToHistory(Constance.GAME_NAME);
			// Cleared so that only the lines run by onPageFinished are listed.
			AppRun.RecordingWebView.loaded.clear();
			// Called by hand, because the shadow web view records loads without running pages or
			// firing this callback.
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
			System.out.println("page finished; loaded into the web view:");
			for (String url : AppRun.RecordingWebView.loaded) {
				System.out.println("  " + url);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Prints depth-first with two more spaces per level; files show their size in bytes, folders a
	 * trailing slash.
	 */
	private static void list(File folder, String indent) {
		for (File file : folder.listFiles()) {
			System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : " (" + file.length() + " bytes)"));
			if (file.isDirectory()) {
				list(file, indent + "  ");
			}
		}
	}
}
