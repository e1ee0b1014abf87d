/*
 * Test helpers that drive the app under Robolectric: start wipes the installed client folder, then
 * restart boots GameActivity while an UpdateServer serves a chosen folder and waits until the web
 * view has loaded a page. RecordingWebView shadows WebView so every loadUrl, javascript: calls
 * included, lands in one shared list; callers clear it before the step they check. exec and droid
 * call the page's two JavaScript bridges directly, and runUntil pumps the main looper until a
 * condition holds.
 */
package com.galberix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cordova.api.PluginManager;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import updateserver.UpdateServer;

/** Runs the app as Android starts it, with the update server stand-in serving a folder. */
public class AppRun {
	/**
	 * The installed client folder, the same path that GameActivity.GAME_URL points into.
	 */
	public static final String CLIENT = "/data/data/com.galberix/files/client/";

	/** Keeps every address and javascript that the app loads into a web view. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so it outlives each activity and holds lines until a caller clears it.
		 */
		public static final List<String> loaded = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			loaded.add(url);
			super.loadUrl(url);
		}
	}

	/**
	 * Deletes depth-first, because File.delete does nothing on a non-empty folder; for a missing
	 * file listFiles gives null and the delete does nothing.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Each pass runs main-looper tasks due within 100 ms of looper time, then sleeps 10 ms of real
	 * time so background threads such as the server can proceed; it fails after 20 s of real time.
	 */
	public static void runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in 20 s");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Starts the app on a clean phone against a server with the version in serverFolder; returns when the game page is loaded. */
	public static GameActivity start(String serverFolder) throws Exception {
		delete(new File(CLIENT));
		return restart(serverFolder);
	}

	/** Starts the app again on the files that the phone holds; returns when the game page is loaded. */
	public static GameActivity restart(String serverFolder) throws Exception {
		RecordingWebView.loaded.clear();
		// The server runs only while the activity starts and is stopped even when the wait fails.
		UpdateServer server = new UpdateServer(new File(serverFolder)).start();
		try {
			final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
			runUntil(new Callable<Boolean>() {
				public Boolean call() {
					// appView stays null until initWebView runs, so it is checked first.
					return activity.appView != null && shadowOf(activity.appView).getLastLoadedUrl() != null;
				}
			});
			return activity;
		} finally {
			server.stop();
		}
	}

	/** The page's startUpdate against a server with the version in serverFolder; returns when the game is loaded again. */
	public static void update(GameActivity activity, String serverFolder) throws Exception {
		UpdateServer server = new UpdateServer(new File(serverFolder)).start();
		try {
			RecordingWebView.loaded.clear();
			// The list was just cleared, so the wait ends only on a fresh load of GAME_URL.
			exec(activity, "startUpdate", "[]");
			runUntil(() -> RecordingWebView.loaded.contains(com.valvoro.webgame.GameActivity.GAME_URL));
		} finally {
			server.stop();
		}
	}

	/** The page's exec of the Cordova plugin Shell. */
	public static String exec(GameActivity activity, String action, String jsonArgs) throws Exception {
		// cb is the callback id; it shows up in the javascript:cordova.callbackSuccess lines that
		// ShellTest expects.
		PluginManager bridge = (PluginManager) shadowOf(activity.appView).getJavascriptInterface("_cordovaNative");
		return bridge.exec("Shell", action, "cb", jsonArgs);
	}

	/** The page's call of a method of the "droid" object. */
	public static Object droid(GameActivity activity, String name, Object... args) throws Exception {
		Object droid = shadowOf(activity.appView).getJavascriptInterface("droid");
		// Takes the first public method with that name and argument count; overloads of equal
		// count are not told apart, and the arguments pass unconverted, so their types must match.
		for (Method method : droid.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(droid, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static String md5(String text) throws Exception {
		// BigInteger with signum 1 reads the digest as positive and %032x puts back the leading
		// zeros it drops, giving 32 lowercase digits; MD5.getMD5 gives the same digits in
		// uppercase.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
