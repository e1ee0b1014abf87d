/*
 * Tests the droid JavaScript object and NativeCall's methods on a freshly installed game served
 * from src/main/assets/client, clearing the recorded loads after start-up so only the call under
 * test shows. Results are read as return values, as javascript: lines in RecordingWebView.loaded,
 * as activities and toasts captured by Robolectric, or as the state of the Tapjoy stub.
 */
package com.galberix;

import static com.galberix.AppRun.RecordingWebView.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tapjoy.TapjoyConnect;
import com.valvoro.webgame.BrowActivity;
import com.valvoro.webgame.NativeCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.RecordingWebView.class)
public class NativeCallTest {
	private GameActivity activity;
	private NativeCall nativeCall;

	@Before
	public void startGame() throws Exception {
		activity = AppRun.start("src/main/assets/client");
		nativeCall = activity.nativeCall;
		loaded.clear();
	}

	@Test
	public void nativeLoadFileGivesBootJsHtmlAndDecodedFiles() throws Exception {
		// boot.js comes back with its quotes gone, though StartTest finds quoted values in the
		// file on disk.
		assertEquals("window._l=en;window._p=gree;", AppRun.droid(activity, "nativeLoadFile", "data/boot.js"));
		assertEquals("<p>Galberix</p>\n", AppRun.droid(activity, "nativeLoadFile", "sub.html"));
		assertEquals("window.lang={hello:'Hello'};", AppRun.droid(activity, "nativeLoadFile", "data/lang.js"));
		// A missing file gives null and also makes the page show a failure message, the only load
		// recorded in this test.
		assertNull(AppRun.droid(activity, "nativeLoadFile", "data/missing.js"));
		assertEquals("[javascript:showInfo(' load file failed. ');]", loaded.toString());
	}

	@Test
	public void makesignSignsTheAccountOrSaysTheParametersAreInvalid() throws Exception {
		// Parts split on &: callback, user, password, refer, mail; the expected hash joins the raw
		// device id, user, password, mail, refer and salt with commas, so mail comes before refer.
		nativeCall.setParams("onSign&bob&pw&ref&bob@mail");
		nativeCall.makesign();
		// A single part is too few and gives the Invalid parameter message instead.
		nativeCall.setParams("onSign");
		nativeCall.makesign();
		String sign = AppRun.md5(com.valvoro.webgame.Utils.getDeviceId(activity) + ",bob,pw,bob@mail,ref,YOUR_SIGN_SALT");
		assertEquals("[javascript:onSign('" + sign + "');, javascript:showInfo('Invalid parameter');]", loaded.toString());
	}

	@Test
	public void browOpensTheInAppBrowserOnTheAddress() throws Exception {
		nativeCall.brow("http://game/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records started activities, so the browser is built from the captured
		// intent by hand; its loadUrl passes through the same recording shadow.
		Robolectric.buildActivity(BrowActivity.class, intent).setup();
		assertEquals("http://game/news", loaded.get(0));
	}

	@Test
	public void paymentOpensThePayPageForAUserWithAReferCode() throws Exception {
		// The third argument becomes the refer code r and the fourth the path under the server
		// root; the first &-part of the parameters becomes the item t.
		AppRun.droid(activity, "setPayment", "bob", "1.99", "REF1", "card");
		nativeCall.setParams("gem100&x");
		nativeCall.payment();
		IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
		// The pay page is started with request code 4; address uses 3.
		assertEquals(4, pay.requestCode);
		assertEquals("http://127.0.0.1:8765/card/pay.php?r=REF1&t=gem100&_l=en", pay.intent.getStringExtra("PARAMS"));
		assertEquals(View.GONE, activity.findViewById(R.id.text_progress).getVisibility());
	}

	@Test
	public void paymentWithoutAUserOrReferCodeOnlyHidesTheLoadingView() throws Exception {
		// With no setPayment call there is no user, so nothing opens, yet the loading text is
		// still hidden.
		nativeCall.setParams("gem100");
		nativeCall.payment();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.GONE, activity.findViewById(R.id.text_progress).getVisibility());

		// Shown again so that the second hide can be seen.
		activity.findViewById(R.id.text_progress).setVisibility(View.VISIBLE);
		// AppRun.droid picks the three-argument setPayment here; an empty refer code also opens
		// nothing.
		AppRun.droid(activity, "setPayment", "bob", "1.99", "");
		nativeCall.payment();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.GONE, activity.findViewById(R.id.text_progress).getVisibility());
	}

	@Test
	public void linkIsNotSupported() {
		nativeCall.link();
		assertEquals("NOT Supported in Current Version", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressOpensTheContactPicker() {
		nativeCall.address();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
	}

	@Test
	public void tapjoyShowsOffersForTheCurrentUser() throws Exception {
		AppRun.droid(activity, "setUser", "bob");
		// The stub instance lives for the whole process, so the count is read before and compared
		// after rather than assumed zero.
		int shown = TapjoyConnect.getTapjoyConnectInstance().offersShown;
		nativeCall.tapjoy();
		// The Tapjoy user id is the set user with a leading comma.
		assertEquals(",bob", TapjoyConnect.getTapjoyConnectInstance().userID);
		assertEquals(shown + 1, TapjoyConnect.getTapjoyConnectInstance().offersShown);
	}
}
