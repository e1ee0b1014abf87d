/*
 * End-to-end checks of start-up and update under Robolectric: each test boots the app through
 * AppRun against an UpdateServer serving the base client in src/main/assets/client or the newer
 * version in src/test/resources/update. It then checks the installed files under AppRun.CLIENT,
 * the versions and settings read into static fields, and the javascript lines the page receives.
 * Step order inside a test matters, because restart and update act on the files the previous step
 * left behind.
 */
package com.galberix;

import static com.galberix.AppRun.CLIENT;
import static com.galberix.AppRun.RecordingWebView.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.valvoro.phonegapplugin.MD5;
import com.valvoro.webgame.Constance;
import com.valvoro.webgame.IfreeWebViewClient;
import com.valvoro.webgame.Utils;

import java.io.File;
import java.nio.file.Files;

import net.gree.asdk.api.GreePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class StartTest {
	private static final String GAME_URL = com.valvoro.webgame.GameActivity.GAME_URL;

	@Test
	public void startInstallsTheBaseVersionAndLoadsTheGameWhenThereIsNothingToUpdate() throws Exception {
		GameActivity activity = AppRun.start("src/main/assets/client");

		// Start-up filled this map from the app's GREE XML resource.
		assertEquals("YOUR_APPLICATION_ID", GreePlatform.configuration.get("applicationId"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_logo).getVisibility());
		assertEquals("http://127.0.0.1:8765/", Constance.SERVER_VALUE);
		assertEquals("http://127.0.0.1:8765/filesign.dz", Constance.PATH_SERVER_VER);
		// Base install: plain.js copied as is, boot.js written with quoted values, version 1001,
		// and no update_tmp folder left behind.
		assertEquals("window.plain=1;\n", Utils.readFileData(CLIENT + "etc/plain.js"));
		assertEquals("window._l='en';window._p='gree';", Utils.readFileData(CLIENT + "data/boot.js"));
		assertEquals("1001", com.valvoro.webgame.GameActivity.localVerInfoString);
		assertFalse(new File(CLIENT + "update_tmp").exists());
		assertEquals("Galberix", Constance.GAME_NAME);
		// The loading text still shows once the page has loaded.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_progress).getVisibility());
		assertTrue(shadowOf(activity.appView).getWebViewClient() instanceof IfreeWebViewClient);
		assertEquals(GAME_URL, shadowOf(activity.appView).getLastLoadedUrl());
	}

	@Test
	public void pageFinishedInjectsTheConfigAndRunsTheGame() throws Exception {
		WebView web = AppRun.start("src/main/assets/client").appView;
		// The entry's name matches Constance.GAME_NAME; onPageFinished is then called by hand,
		// since the shadow does not fire it.
		shadowOf(web).pushEntryToHistory("Galberix");
		loaded.clear();
		shadowOf(web).getWebViewClient().onPageFinished(web, GAME_URL);

		String uuid = MD5.getMD5(Utils.getDeviceId(web.getContext()));
		// Exactly four lines in a fixed order: the decoded game file, the pay info, the global
		// config, then startGame.
		assertEquals("javascript:window.gameReady=1;", loaded.get(0));
		assertEquals("javascript: window.pay_Info={\"channel\":\"paypal\",\"currency\":\"USD\"}", loaded.get(1));
		assertTrue(loaded.get(2).startsWith("javascript: window.window.globalCfgJs={\"debug\":false,\"productName\":\"galberix\""));
		// User and code are both the uppercase MD5 of the device id, and the password is the fixed
		// word password.
		assertTrue(loaded.get(2).contains("\"sysuser\":\"" + uuid + "\",\"syspassword\":\"password\",\"syscode\":\"" + uuid));
		// ver is 1-1001, ending in the installed version.
		assertEquals("javascript:startGame({\"Mode\":2,\"ver\":\"1-1001\"});", loaded.get(3));
		assertEquals(4, loaded.size());
	}

	@Test
	public void startUpdateDownloadsWhatTheNewerVersionChangedAndReloadsTheGame() throws Exception {
		// From 1001 to 1002: the changed encoded game file is replaced, plain.js is kept, no
		// escape.js appears in the client folder, and the server's filelist.dz is copied over.
		AppRun.update(AppRun.start("src/main/assets/client"), "src/test/resources/update");
		assertEquals("1002", com.valvoro.webgame.GameActivity.localVerInfoString);
		// Compared as stored text, still encoded.
		assertEquals("d2luZG93LmdhbWVSZWFkeT0yOw==", Utils.readFileData(CLIENT + "etc/Z2FtZS5qc19fX19fX19fXw=="));
		assertEquals("window.plain=1;\n", Utils.readFileData(CLIENT + "etc/plain.js"));
		assertFalse(new File(CLIENT + "escape.js").exists());
		assertEquals(Utils.readFileData("src/test/resources/update/filelist.dz"), Utils.readFileData(CLIENT + "filelist.dz"));
	}

	@Test
	public void startUpdateKeepsTheInstalledVersionWhenTheServerLacksAFile() throws Exception {
		GameActivity activity = AppRun.start("src/main/assets/client");
		// A server folder rebuilt on each run that at first holds only the version file.
		File server = new File("target/lacking");
		AppRun.delete(server);
		server.mkdirs();
		Files.copy(new File("src/test/resources/update/filesign.dz").toPath(), new File(server, "filesign.dz").toPath());
		AppRun.update(activity, server.getPath()); // the server has no file list
		// No staged version file stays in update_tmp after the failed update.
		assertFalse(new File(CLIENT + "update_tmp/filesign.dz").exists());

		Files.copy(new File("src/test/resources/update/filelist.dz").toPath(), new File(server, "filelist.dz").toPath());
		AppRun.update(activity, server.getPath()); // the server lacks the changed game file
		// The failed update leaves version 1001 and the base game file in place.
		assertEquals("1001", com.valvoro.webgame.GameActivity.localVerInfoString);
		assertEquals(Utils.readFileData("src/main/assets/client/etc/Z2FtZS5qc19fX19fX19fXw=="), Utils.readFileData(CLIENT + "etc/Z2FtZS5qc19fX19fX19fXw=="));
	}

	@Test
	public void restartResetsAnOlderInstallAndLoadsTheGameWithoutItsConfig() throws Exception {
		AppRun.start("src/main/assets/client");
		// Writes an older version record and changes plain.js; the restart must bring both back to
		// the base 1001 files.
		Utils.writeFileData(CLIENT + "filesign.dz", "MTAwMCwxLjAuMA==");
		Utils.writeFileData(CLIENT + "etc/plain.js", "window.plain=0;");
		AppRun.restart("src/main/assets/client");
		assertEquals("1001", com.valvoro.webgame.GameActivity.localVerInfoString);
		assertEquals("window.plain=1;\n", Utils.readFileData(CLIENT + "etc/plain.js"));

		// Deleting config.cfg must not stop the start; runUntil would throw after 20 s if no page
		// loaded.
		new File(CLIENT + "config.cfg").delete();
		AppRun.restart("src/main/assets/client"); // returns once the game page is loaded
	}
}
