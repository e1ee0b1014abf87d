/*
 * Tests the actions of the Cordova plugin Shell, called through AppRun.exec as the page would, on
 * a game freshly installed from src/main/assets/client. Each effect is read from the javascript:
 * lines recorded by RecordingWebView, from exec's JSON status answer, or from the GREE stubs,
 * whose static state the tests set up first.
 */
package com.galberix;

import static com.galberix.AppRun.RecordingWebView.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.valvoro.webgame.Utils;

import java.time.Duration;

import net.gree.asdk.api.GreeUser;
import net.gree.asdk.api.auth.Authorizer;
import net.gree.asdk.api.wallet.Payment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class ShellTest {
	private GameActivity activity;

	@Before
	public void startGame() throws Exception {
		activity = AppRun.start("src/main/assets/client");
		loaded.clear();
	}

	@Test
	public void runEncryptFileRunsTheDecodedFileOfTheEncodedName() throws Exception {
		// Flag 1 asks for the encoded file: the file stored under its encoded name in etc is run
		// as decoded text, then the callback gets the plain name.
		AppRun.exec(activity, "runEncryptFile", "['game.js','onLoaded','1']");
		assertEquals("[javascript:window.gameReady=1;, javascript:onLoaded('game.js');]", loaded.toString());
	}

	@Test
	public void runEncryptFileRunsPlainFilesOfEtcOnly() throws Exception {
		// With flag 0, plain files under etc run as they are; a name that climbs out of etc with
		// .. runs nothing, so only plain.js's two lines are recorded.
		AppRun.exec(activity, "runEncryptFile", "['plain.js','onLoaded','0']");
		AppRun.exec(activity, "runEncryptFile", "['../config.cfg','onLoaded','0']");
		assertEquals("[javascript:window.plain=1;, javascript:onLoaded('plain.js');]", loaded.toString());
	}

	@Test
	public void showInfoAndRefreshMemInfoAnswerThePage() throws Exception {
		// showInfo answers OK with an empty message at once, while refreshMemInfo answers through
		// a recorded cordova.callbackSuccess line carrying the callback id cb.
		assertEquals("{\"status\":\"OK\",\"message\":\"\"}", AppRun.exec(activity, "showInfo", "['hello']"));
		AppRun.exec(activity, "refreshMemInfo", "[]");
		assertEquals("[javascript:showInfo('hello');, "
				+ "javascript:cordova.callbackSuccess('cb',{\"status\":\"OK\",\"message\":\"test refreshMemInfo\"});]",
				loaded.toString());
	}

	@Test
	public void makeSignSignsTheDeviceAndTheGivenPartsWithTheSalt() throws Exception {
		AppRun.exec(activity, "makeSign", "['onSign','net','s1','open1','inst1']");
		// Unlike NativeCallTest's makesign, the device id is first hashed and uppercased, the
		// given parts are reordered to net, s1, inst1, open1, then the salt, and the whole is
		// hashed again in lowercase.
		String parts = AppRun.md5(Utils.getDeviceId(activity)).toUpperCase() + ",net,s1,inst1,open1,YOUR_SIGN_SALT";
		assertEquals("javascript:onSign('" + AppRun.md5(parts) + "');", loaded.get(0));
	}

	@Test
	public void tooFewArgumentsAnswerJsonException() throws Exception {
		// Two arguments where five are read give a JSON_EXCEPTION status and run nothing in the
		// page.
		assertEquals("{\"status\":\"JSON_EXCEPTION\",\"message\":\"\"}", AppRun.exec(activity, "makeSign", "['onSign','net']"));
		assertTrue(loaded.isEmpty());
	}

	@Test
	public void greeLoginAnswersTheSignedInUserAndLogoutAnswersOne() throws Exception {
		// allow is what lets the stubbed sign-in succeed instead of cancelling.
		Authorizer.allow(new GreeUser("42", "O'Neil"), "token1", "secret1");
		AppRun.exec(activity, "greeInit", "['onGree']");
		AppRun.exec(activity, "greeLogin", "[]");
		AppRun.exec(activity, "greeLogin", "[]");
		AppRun.exec(activity, "greeLogout", "[]");
		// The nickname's apostrophe is escaped with a backslash so the javascript string stays
		// valid; both logins report the same user, and logout reports only the code 1.
		String login = "javascript:onGree(0,'42','O\\'Neil','token1','secret1');";
		assertEquals("[" + login + ", " + login + ", javascript:onGree(1);]", loaded.toString());
	}

	@Test
	public void userPaymentRequestsTheShopItemFromGree() throws Exception {
		// The shop value is a JSON string nested inside the JSON argument, hence the doubled
		// escaping; it maps the product id to its price.
		AppRun.exec(activity, "setDroidShop", "['{\"shop\":\"{\\\\\"com.galberix.gem100\\\\\":\\\\\"1.99\\\\\"}\","
				+ "\"callbackurl\":\"http://game/cb\",\"itemname\":\"Gems\",\"imgurl\":\"http://game/gem.png\",\"desc\":\"100 gems\"}']");
		AppRun.exec(activity, "userPayment", "['com.galberix.gem100']");
		// The request is made later on the main looper, so 500 ms of it are run before lastRequest
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// endsWith skips the stub's running payment id; the title pairs the product id's last part
		// with the item name, and the result is unpaid because setPaid was never called.
		assertTrue(Payment.lastRequest.endsWith(" GreePayment [com.galberix.gem100 'gem100 Gems' 1.99 x1 http://game/gem.png"
				+ " '100 gems'] callback http://game/cb: unpaid"));
	}

	@Test
	public void greeShowWidgetShowsThenHidesTheWidget() throws Exception {
		// The widget is shown or hidden on the UI thread, so the looper is drained before each
		// check.
		AppRun.exec(activity, "greeShowWidget", "[1]");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.widget.getVisibility());
		AppRun.exec(activity, "greeShowWidget", "[0]");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.widget.getVisibility());
	}
}
